/*
 * Part of the stub server (stubs/server), the stand-in for the app's backend, which can't be had.
 * Account endpoints (/user/..., /register/..., /department/...): one handler per endpoint over the "users" table
 * (and "orgs", "departments", "majors", "smsCodes"). Passwords are stored as the 32-char MD5 hex that
 * /user/login sends; endpoints that get a plain password store its MD5. No SMS goes out: /register/sendCode and
 * /register/sendMobileCode issue a new random 6-digit code for the number, keep it in "smsCodes" and print it on
 * standard output ("SMS to <mobile>: <code>"); the endpoints that take a code check it.
 * A user's qq / weixin / sina field holds the third-party uid bound to it (empty: not bound).
 */
package cn.dorralia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class UserApi {

    private static final SecureRandom RANDOM = new SecureRandom();

    private static final List<String> THIRD_TYPES = Arrays.asList("qq", "weixin", "sina");

    void register(StubServer server) {
        server.route("/user/login", this::login);
        server.route("/user/get_user_info", this::getUserInfo);
        server.route("/user/updateUserInfo", this::updateUserInfo);
        server.route("/user/updateHeadImg", this::updateHeadImg);
        server.route("/user/get_user_safe_info", this::getUserSafeInfo);
        server.route("/user/outthird", this::outThird);
        server.route("/user/checkMobileBindThirdState", this::checkMobileBindThirdState);
        server.route("/user/mobileBindThird", this::mobileBindThird);
        server.route("/user/resetPwd", this::resetPwd);
        server.route("/user/getMajorList", this::getMajorList);
        server.route("/user/checkMobileState", this::checkMobileState);
        server.route("/user/mobileRegister", this::mobileRegister);
        server.route("/user/check_user_register_state", this::checkUserRegisterState);
        server.route("/user/login_third", this::loginThird);
        server.route("/user/resetPassWord", this::resetPassWord);
        server.route("/user/updatePwdWithMobile", this::updatePwdWithMobile);
        server.route("/user/checkMobile", this::checkMobile);
        server.route("/user/updateMobile", this::updateMobile);
        server.route("/user/thirdBindmobile", this::thirdBindMobile);
        server.route("/register/sendCode", this::sendCode);
        server.route("/register/sendMobileCode", this::sendMobileCode);
        server.route("/register/register", this::registerUser);
        server.route("/register/getOrgList", this::getOrgList);
        server.route("/department/get_department_list_by_orgid", this::getDepartmentList);
        server.route("/department/find_org_by_userId", this::findOrgByUserId);
    }

    /** loginName (user name or mobile) + userPass (MD5 hex): the user with a new token. */
    Reply login(Call call) {
        String loginName = call.required("loginName", "请输入账号");
        String userPass = call.required("userPass", "请输入密码");
        JsonObject user = findByLoginName(call.store, loginName);
        if (user == null || !userPass.equalsIgnoreCase(Store.str(user, "password"))) {
            throw new Fail("用户名或密码错误");
        }
        return Reply.ok("登录成功").rows(loginModule(call.store, user));
    }

    /** The user the token names, as UserInfoModel reads it. */
    Reply getUserInfo(Call call) {
        JsonObject user = call.requireUser();
        Store store = call.store;
        JsonObject info = new JsonObject();
        info.addProperty("id", Store.integer(user, "userId", 0));
        info.addProperty("userName", Store.str(user, "userName"));
        info.addProperty("nickName", Store.str(user, "nickName"));
        info.addProperty("chineseName", Store.str(user, "chineseName"));
        info.addProperty("birthday", Store.str(user, "birthday"));
        info.addProperty("schoolId", schoolId(store, user));
        info.addProperty("orgId", Store.integer(user, "orgId", 0));
        info.addProperty("orgName", orgName(store, Store.str(user, "orgId")));
        info.addProperty("major", Store.str(user, "major"));
        JsonObject major = store.find("majors", "majorId", Store.str(user, "major"));
        info.addProperty("majorName", major == null ? "" : Store.str(major, "majorName"));
        info.addProperty("userType", Store.integer(user, "userType", 2));
        info.addProperty("headImgUrl", Store.str(user, "headImgUrl"));
        return Reply.ok("查询成功").rows(info);
    }

    /** nickName, chineseName, birthday, orgId (faculty or school), major, userType: the ones sent are stored. */
    Reply updateUserInfo(Call call) {
        JsonObject user = call.requireUser();
        for (String field : new String[]{"nickName", "chineseName", "birthday", "orgId", "major"}) {
            String value = call.param(field);
            if (value != null) user.addProperty(field, value.trim());
        }
        int userType = call.intParam("userType", 0);
        if (userType == 1 || userType == 2) user.addProperty("userType", userType);
        return Reply.ok("资料修改成功").rows(new JsonObject());
    }

    /** cutHeadImgUrl (thumbnail, what the app shows) and headImgUrl (full image), both already uploaded. */
    Reply updateHeadImg(Call call) {
        JsonObject user = call.requireUser();
        String thumbnail = call.required("cutHeadImgUrl", "请选择头像");
        user.addProperty("headImgUrl", thumbnail);
        user.addProperty("bigHeadImgUrl", call.param("headImgUrl", thumbnail));
        return Reply.ok("头像修改成功").rows(new JsonObject());
    }

    Reply getUserSafeInfo(Call call) {
        JsonObject user = call.requireUser();
        JsonObject safe = new JsonObject();
        for (String field : new String[]{"mobile", "email", "qq", "weixin", "sina"}) {
            safe.addProperty(field, Store.str(user, field) == null ? "" : Store.str(user, field));
        }
        return Reply.ok("查询成功").rows(safe);
    }

    /** loginType: unbinds that third-party account from the current user. */
    Reply outThird(Call call) {
        JsonObject user = call.requireUser();
        user.addProperty(thirdType(call), "");
        return Reply.ok("解绑成功").rows(new JsonObject());
    }

    /**
     * mobileNum, loginType, userName (uid). total: 0 free (or already this user's), 1 the uid has an app account
     * of its own (no mobile), 2 the uid is bound to another user with a mobile.
     */
    Reply checkMobileBindThirdState(Call call) {
        JsonObject user = call.requireUser();
        String type = thirdType(call);
        String uid = call.required("userName", "第三方账号信息有误");
        JsonObject holder = call.store.find("users", type, uid);
        int state;
        if (holder == null || holder == user) state = 0;
        else if (isEmpty(Store.str(holder, "mobile"))) state = 1;
        else state = 2;
        return Reply.ok("查询成功").total(state);
    }

    /** Binds the uid to the current user; any other account loses it. */
    Reply mobileBindThird(Call call) {
        JsonObject user = call.requireUser();
        String type = thirdType(call);
        String uid = call.required("userName", "第三方账号信息有误");
        for (JsonObject other : call.store.where("users", type, uid)) other.addProperty(type, "");
        user.addProperty(type, uid);
        return Reply.ok("绑定成功").rows(new JsonObject());
    }

    /** mobile, code, userPass (plain): new password for the account of that mobile. */
    Reply resetPwd(Call call) {
        return resetByMobile(call, "请输入手机号", "userPass");
    }

    Reply getMajorList(Call call) {
        return Reply.ok("查询成功").rows(Store.copyAll(call.store.table("majors"), "majorId", "majorName"));
    }

    /** mobile, dynamicCode: total is the number of accounts with that mobile (0: the app asks the user type). */
    Reply checkMobileState(Call call) {
        String mobile = call.required("mobile", "请输入手机号");
        checkCode(call.store, mobile, call.param("dynamicCode"));
        return Reply.ok("验证成功").total(call.store.where("users", "mobile", mobile).size());
    }

    /** mobile, dynamicCode (+ type 1/2 for a new number): logs in by SMS, creating the account when needed. */
    Reply mobileRegister(Call call) {
        String mobile = call.required("mobile", "请输入手机号");
        checkCode(call.store, mobile, call.param("dynamicCode"));
        JsonObject user = call.store.find("users", "mobile", mobile);
        if (user == null) {
            int userType = call.intParam("type", 0);
            if (userType != 1 && userType != 2) throw new Fail("请选择身份类型");
            user = newUser(call.store, "mooc" + mobile, mobile, "", userType);
            user.addProperty("chineseName", "mooc" + mobile);
        }
        return Reply.ok("登录成功").rows(loginModule(call.store, user));
    }

    /** loginType, userName (uid): total 1 when an account holds that uid, else 0. */
    Reply checkUserRegisterState(Call call) {
        String type = thirdType(call);
        String uid = call.required("userName", "第三方账号信息有误");
        return Reply.ok("查询成功").total(call.store.find("users", type, uid) == null ? 0 : 1);
    }

    /** loginType, userName (uid), nickName, headImgUrl, userType: logs in the account of the uid, creating it. */
    Reply loginThird(Call call) {
        String type = thirdType(call);
        String uid = call.required("userName", "第三方账号信息有误");
        JsonObject user = call.store.find("users", type, uid);
        if (user == null) {
            int userType = call.intParam("userType", 2) == 1 ? 1 : 2;
            user = newUser(call.store, type + "_" + uid, "", "", userType);
            user.addProperty(type, uid);
            user.addProperty("nickName", call.param("nickName", ""));
            user.addProperty("headImgUrl", call.param("headImgUrl", ""));
        }
        return Reply.ok("登录成功").rows(loginModule(call.store, user));
    }

    /** oldPassWord, newPassWord (plain) for the current user. */
    Reply resetPassWord(Call call) {
        JsonObject user = call.requireUser();
        String oldPass = call.required("oldPassWord", "请输入原密码");
        String newPass = call.required("newPassWord", "请输入新密码");
        if (!md5(oldPass).equalsIgnoreCase(Store.str(user, "password"))) throw new Fail("原密码错误");
        user.addProperty("password", md5(newPass));
        return Reply.ok("密码修改成功").rows(new JsonObject());
    }

    /** mobile, code, newPassWord (plain): new password for the account of that mobile. */
    Reply updatePwdWithMobile(Call call) {
        return resetByMobile(call, "请先绑定手机号", "newPassWord");
    }

    /** mobile (the current one), code: checks the code before the number is changed. */
    Reply checkMobile(Call call) {
        JsonObject user = call.requireUser();
        String mobile = call.required("mobile", "请先绑定手机号");
        if (!mobile.equals(Store.str(user, "mobile"))) throw new Fail("手机号与当前账号不符");
        checkCode(call.store, mobile, call.param("code"));
        return Reply.ok("验证成功").rows(new JsonObject());
    }

    /**
     * code, newMobile, and mobile (the old number) in update mode: the current user gets newMobile. A number
     * another account has fails; in bind mode (no mobile) with resCode 2, which the app offers to merge.
     */
    Reply updateMobile(Call call) {
        JsonObject user = call.requireUser();
        String newMobile = call.required("newMobile", "请输入手机号");
        checkCode(call.store, newMobile, call.param("code"));
        JsonObject owner = call.store.find("users", "mobile", newMobile);
        boolean updateMode = call.param("mobile") != null;
        if (owner != null && owner != user) {
            if (updateMode) throw new Fail("该手机号已被其他账号使用");
            throw new Fail(2, "该手机号已注册");
        }
        user.addProperty("mobile", newMobile);
        return Reply.ok(updateMode ? "手机号修改成功" : "手机号绑定成功").rows(new JsonObject());
    }

    /**
     * loginType, userName (uid, may be absent), mobileNum: moves the third-party identity onto the account of the
     * mobile, drops the current third-party-only account, and logs in the mobile account.
     */
    Reply thirdBindMobile(Call call) {
        JsonObject current = call.requireUser();
        String mobileNum = call.required("mobileNum", "请输入手机号");
        JsonObject target = requireByMobile(call.store, mobileNum);
        String type = call.param("loginType", "");
        String uid = call.param("userName");
        if (THIRD_TYPES.contains(type) && !isEmpty(uid)) {
            for (JsonObject other : call.store.where("users", type, uid)) other.addProperty(type, "");
            target.addProperty(type, uid);
        }
        if (current != target && isEmpty(Store.str(current, "mobile"))) {
            for (Iterator<JsonObject> it = call.store.table("users").iterator(); it.hasNext(); ) {
                if (it.next() == current) it.remove();
            }
        }
        return Reply.ok("绑定成功").rows(loginModule(call.store, target));
    }

    /**
     * mobile, type: none (SMS login, binding a number), "2"/"5" (password reset) or "3" (checking the current
     * number). A reset or check needs an account with that number.
     */
    Reply sendCode(Call call) {
        String mobile = call.required("mobile", "请先绑定手机号");
        String type = call.param("type", "");
        if (("2".equals(type) || "3".equals(type) || "5".equals(type))
                && call.store.find("users", "mobile", mobile) == null) {
            throw new Fail("该手机号未注册");
        }
        return issueCode(call.store, mobile);
    }

    /** mobile (a new number, for registration with type 1 or for changing the number): fails when it has an account. */
    Reply sendMobileCode(Call call) {
        String mobile = call.required("mobile", "请输入手机号");
        if (call.store.find("users", "mobile", mobile) != null) throw new Fail(2, null);
        return issueCode(call.store, mobile);
    }

    /** userName, mobile, code, chineseName, userPass (plain), orgId, userType. */
    Reply registerUser(Call call) {
        String mobile = call.required("mobile", "请输入手机号");
        checkCode(call.store, mobile, call.param("code"));
        String userName = call.param("userName", "mooc" + mobile);
        if (call.store.find("users", "mobile", mobile) != null || findByLoginName(call.store, userName) != null) {
            throw new Fail(2, null);
        }
        int userType = call.intParam("userType", 0);
        if (userType != 1 && userType != 2) throw new Fail("请选择身份");
        JsonObject user = newUser(call.store, userName, mobile, md5(call.required("userPass", "请填写密码")), userType);
        user.addProperty("chineseName", call.param("chineseName", userName));
        user.addProperty("orgId", call.param("orgId", ""));
        return Reply.ok("注册成功").rows(new JsonObject());
    }

    Reply getOrgList(Call call) {
        return Reply.ok("查询成功").rows(call.store.table("orgs"));
    }

    /** orgId: the faculties of that school. */
    Reply getDepartmentList(Call call) {
        JsonArray rows = new JsonArray();
        for (JsonObject department : call.store.where("departments", "orgId", call.param("orgId"))) {
            JsonObject row = new JsonObject();
            row.addProperty("id", Store.integer(department, "id", 0));
            row.addProperty("departmentName", Store.str(department, "departmentName"));
            rows.add(row);
        }
        return Reply.ok("查询成功").rows(rows);
    }

    /** The school of the current user. */
    Reply findOrgByUserId(Call call) {
        JsonObject user = call.requireUser();
        JsonObject school = call.store.find("orgs", "id", schoolId(call.store, user));
        if (school == null) throw new Fail("请先选择院校");
        return Reply.ok("查询成功").rows(school);
    }

    static JsonObject findByLoginName(Store store, String loginName) {
        JsonObject user = store.find("users", "userName", loginName);
        return user != null ? user : store.find("users", "mobile", loginName);
    }

    /** The LoginModule the app stores after a login, with a new token. */
    static JsonObject loginModule(Store store, JsonObject user) {
        JsonObject module = new JsonObject();
        module.addProperty("token", store.issueToken(user));
        module.addProperty("userId", Store.integer(user, "userId", 0));
        module.addProperty("oldUserId", Store.str(user, "oldUserId"));
        module.addProperty("userType", Store.integer(user, "userType", 2));
        module.addProperty("buyState", Store.integer(user, "buyState", 1));
        module.addProperty("orgId", Store.str(user, "orgId"));
        module.addProperty("chineseName", Store.str(user, "chineseName"));
        module.addProperty("nickName", Store.str(user, "nickName"));
        module.addProperty("userName", Store.str(user, "userName"));
        module.addProperty("headImgUrl", Store.str(user, "headImgUrl"));
        return module;
    }

    /** The school of a user: its orgId is a faculty (departments) or a school (orgs). */
    static String schoolId(Store store, JsonObject user) {
        String orgId = Store.str(user, "orgId");
        JsonObject department = store.find("departments", "id", orgId);
        return department != null ? Store.str(department, "orgId") : orgId;
    }

    /** "School-Faculty" for a faculty id, "School" for a school id. */
    static String orgName(Store store, String orgId) {
        JsonObject department = store.find("departments", "id", orgId);
        if (department != null) {
            JsonObject school = store.find("orgs", "id", Store.str(department, "orgId"));
            String schoolName = school == null ? "" : Store.str(school, "orgName");
            return schoolName + "-" + Store.str(department, "departmentName");
        }
        JsonObject school = store.find("orgs", "id", orgId);
        return school == null ? "" : Store.str(school, "orgName");
    }

    private static JsonObject newUser(Store store, String userName, String mobile, String password, int userType) {
        JsonObject user = new JsonObject();
        int userId = store.nextId("users", "userId");
        user.addProperty("userId", userId);
        user.addProperty("oldUserId", String.valueOf(1000 + userId));
        user.addProperty("userName", userName);
        user.addProperty("mobile", mobile);
        user.addProperty("email", "");
        user.addProperty("password", password);
        user.addProperty("userType", userType);
        user.addProperty("buyState", 1);
        user.addProperty("chineseName", "");
        user.addProperty("nickName", "");
        user.addProperty("birthday", "");
        user.addProperty("orgId", "");
        user.addProperty("major", "");
        user.addProperty("headImgUrl", "");
        for (String type : THIRD_TYPES) user.addProperty(type, "");
        return store.insert("users", "userId", user);
    }

    /** mobile, code and the new plain password in passwordParam: the password of the account of that mobile. */
    private static Reply resetByMobile(Call call, String noMobile, String passwordParam) {
        String mobile = call.required("mobile", noMobile);
        checkCode(call.store, mobile, call.param("code"));
        JsonObject user = requireByMobile(call.store, mobile);
        user.addProperty("password", md5(call.required(passwordParam, "请输入新密码")));
        return Reply.ok("密码重置成功").rows(new JsonObject());
    }

    private static JsonObject requireByMobile(Store store, String mobile) {
        JsonObject user = store.find("users", "mobile", mobile);
        if (user == null) throw new Fail("该手机号未注册");
        return user;
    }

    private static String thirdType(Call call) {
        String type = call.param("loginType");
        if (!THIRD_TYPES.contains(type)) throw new Fail("不支持的登录方式");
        return type;
    }

    private static Reply issueCode(Store store, String mobile) {
        JsonObject row = store.find("smsCodes", "mobile", mobile);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("mobile", mobile);
            store.table("smsCodes").add(row);
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        row.addProperty("code", code);
        System.out.println("SMS to " + mobile + ": " + code);
        return Reply.ok("验证码已发送").rows(new JsonObject());
    }

    private static void checkCode(Store store, String mobile, String code) {
        JsonObject row = store.find("smsCodes", "mobile", mobile);
        if (code == null || row == null || !code.trim().equals(Store.str(row, "code"))) throw new Fail("验证码错误");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static String md5(String plain) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
