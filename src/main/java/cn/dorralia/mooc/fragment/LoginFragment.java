/*
 * Runs the login screen, with two ways in: an account and password, or a WeChat, QQ or Sina
 * identity fetched through the UMeng share SDK. A password login hashes the password and posts it
 * to "/user/login". A third-party login goes through several steps: beginToAuth asks the SDK for
 * the user's profile, and umAuthListener.onComplete copies the id, nickname and avatar into mUid,
 * mName and mIconUrl. checkRegisterState then asks the server whether that id is registered, and
 * the flow goes either to the chooseUserType dialog or straight to a thirdLogin overload. Each
 * successful login saves the returned LoginModule and a login flag in DorraliaPrefs, then sets
 * RESULT_OK on the host activity and goes back.
 */
package cn.dorralia.mooc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorralia.library.base.ToolbarFragment;
import cn.dorralia.library.common.MD5Utils;
import cn.dorralia.mooc.MainActivity;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.LoginModule;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.DialgUtils;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.utils.Toastor;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * @描述: 登录
 */

public class LoginFragment extends JuniorBaseFrag implements View.OnClickListener {

    private ImageView mVisibilityImg;
    private EditText mInputPassword;
    private EditText mInputLoginName;
    /**
     * True while the password field hides its text; setVisibility flips it together with the
     * field's input type.
     */
    private boolean isInvisible = true;

    /**
     * onActivityResult only accepts results with this code; the register jump in onClick passes
     * the same literal value 100.
     */
    public static final int REQUEST_CODE = 100;
    public static final int AUTH_REQ_CODE = 102;
    /**
     * Filled by umAuthListener.onComplete and read later by checkRegisterState and both thirdLogin
     * overloads, so they must be set before any of those requests is built.
     */
    private String mUid, mName, mIconUrl;
    /**
     * Holds "qq", "sina" or "weixin" for the current platform; it is sent to the server and, after
     * a third-party login, saved under "loginType_loginFrag".
     */
    private String loginType = "";

    @Override
    public int setFragLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        // Changes the shared toolbar for this screen: its shadow is hidden and its right-hand
        // title becomes a register button handled by onClick.
        ToolbarFragment tbFrag = mwf.get().getToolbarFrag();
        View shadow = tbFrag.getTitleShadow();
        if (null != shadow) {
            shadow.setVisibility(View.GONE);
        }
        TextView registerTv = (TextView) tbFrag.getView().findViewById(R.id.title_right);
        registerTv.setVisibility(View.VISIBLE);
        registerTv.setText("注 册");
        // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        registerTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_16));
        registerTv.setOnClickListener(this);

        mVisibilityImg = (ImageView) view.findViewById(R.id.img_visibility_login_frag);
        mVisibilityImg.setOnClickListener(this);
        mInputPassword = (EditText) view.findViewById(R.id.edit_pwd_login_frag);
        mInputLoginName = (EditText) view.findViewById(R.id.edit_username_login_frag);

        // Prefills the login name from the last saved login model. The name is used only when it
        // is not exactly 10 characters long and either contains "mooc" or is shorter than 17. For
        // example, an 11-character phone number is filled in, a 10-character name is never filled
        // in, and a 20-character name without "mooc" is skipped.
        LoginModule loginDto = DorraliaPrefs.getPref().getModel("login_model", LoginModule.class);

        if (loginDto != null && ((loginDto.getUserName().contains("mooc")
                || loginDto.getUserName().length() < 17)
                && loginDto.getUserName().length() != 10)) {
            mInputLoginName.setText(loginDto.getUserName());
        }
        view.findViewById(R.id.btn_login_login_frag).setOnClickListener(this);
        view.findViewById(R.id.tv_pwd_forget_login_frag).setOnClickListener(this);
        view.findViewById(R.id.tv_visitor_login).setOnClickListener(this);
        view.findViewById(R.id.rl_clear_login_frag).setOnClickListener(this);
        view.findViewById(R.id.rl_visibility_login_frag).setOnClickListener(this);
        view.findViewById(R.id.img_sina_login_frag).setOnClickListener(this);
        view.findViewById(R.id.img_qq_login_frag).setOnClickListener(this);
        view.findViewById(R.id.img_wechat_login_frag).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches every click registered in initViews; the three social icons share one path
        // through beginToAuth.
        switch (v.getId()) {
            case R.id.title_right:
                JumpUtils.entryJunior(getActivity(), "注册", RegisterFragment.class, new int[]{100});
                break;
            case R.id.rl_clear_login_frag:
                mInputLoginName.setText("");
                break;
            case R.id.img_visibility_login_frag:
                setVisibility();
                break;
            case R.id.btn_login_login_frag:
                String loginName = mInputLoginName.getText().toString().trim();
                String password = mInputPassword.getText().toString().trim();
                // Both fields are checked after trimming. An empty field gives the empty-input
                // toast, and a password shorter than 6 characters, such as "abc12", gives the
                // length toast without sending any request.
                if (!TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(password)) {
                    if (!(password.length() < 6)) {
                        loginApp(loginName, password);
                    } else {
                        Toastor.showToast("密码不能少于6位");
                    }
                } else {
                    Toastor.showToast("用户名和密码不能为空");
                }
                break;
            case R.id.tv_pwd_forget_login_frag:
                Bundle bundle = new Bundle();
                loginName = mInputLoginName.getText().toString().trim();
                // The forgot-password screen gets the login name as "phone", with a leading "mooc"
                // removed. For example, "mooc13800000000" becomes "13800000000", while a name
                // without the prefix is passed unchanged.
                if (!loginName.startsWith("mooc")) {
                    bundle.putString("phone", loginName);
                } else {
                    bundle.putString("phone", loginName.substring(4, loginName.length()));
                }
                JumpUtils.entryJunior(getActivity(), "找回密码", FindPasswordFragment.class, bundle);
                break;
            case R.id.tv_visitor_login:
                // Visitor mode opens MainActivity with the extra "visitor" set to "1" and finishes
                // the current activity, so Back does not return to this login screen.
                Intent localIntent = new Intent(getActivity(), MainActivity.class);
                localIntent.putExtra("visitor", "1");
                startActivity(localIntent);
                getActivity().finish();
                break;
            case R.id.img_sina_login_frag: //新浪登录
                beginToAuth(v);
                break;
            case R.id.img_qq_login_frag:  //QQ登录
                beginToAuth(v);
                break;
            case R.id.img_wechat_login_frag: //微信登录
                beginToAuth(v);
                break;
        }
    }

    /**
     * 用户登录
     */
    private void loginApp(String name, String pwd) {
        // The request carries only the 32-character MD5 hash as "userPass"; the same hash is later
        // stored in the saved module through setPassword.
        final String md5_32Pwd = MD5Utils.Md5_32(pwd);
        HashMap<String, String> loginParams = new HashMap<>();
        loginParams.put("loginName", name);
        loginParams.put("userPass", md5_32Pwd);
        HttpUtils.execPostReq(this, "/user/login", loginParams,
                new JsonCallback<LzyResponse<LoginModule>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<LoginModule>> response) {
                        // Shows the server message, then saves the user type, the model, the login
                        // flag and buyState. It then reports RESULT_OK and calls onBackPressed to
                        // leave the screen.
                        Toastor.showToast(response.body().resMsg);
                        LoginModule module = response.body().rows;
                        module.setPassword(md5_32Pwd);
                        DorraliaPrefs.getPref().setUserType(module.getUserType());
                        DorraliaPrefs.getPref().putModel("login_model", module);
                        DorraliaPrefs.getPref().putBoolean("login_flag", true);
                        DorraliaPrefs.getPref().putInt("buyState", module.getBuyState());
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().onBackPressed();
                    }
                });
    }


    /**
     * 开始授权登录
     */
    private void beginToAuth(View v) {
        UMShareAPI mShareAPI = UMShareAPI.get(getActivity());
        // The platform stays null if the view id matches none of the three icons; only those icons
        // route here from onClick.
        SHARE_MEDIA platform = null;
        if (v.getId() == R.id.img_wechat_login_frag) {
            platform = SHARE_MEDIA.WEIXIN;
        } else if (v.getId() == R.id.img_qq_login_frag) {
            platform = SHARE_MEDIA.QQ;
        } else if (v.getId() == R.id.img_sina_login_frag) {
            platform = SHARE_MEDIA.SINA;
        }
        // The SDK reports start, success, failure or cancellation through umAuthListener.
        mShareAPI.getPlatformInfo(getActivity(), platform, umAuthListener);
    }

    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            OkLogger.e(platform + "授权开始... ");
            // The progress dialog opened here is dismissed in each of the three success branches
            // of onComplete, and in onError and onCancel.
            DialgUtils.getDialg().showDialg(LoginFragment.this);
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Toast.makeText(getActivity(), platform + "授权成功", Toast.LENGTH_SHORT).show();
            OkLogger.d(platform + "授权成功... ");
            // QQ supplies the user id under "openid", while WeChat and Sina use "uid". Whichever
            // is found becomes mUid, which all later server calls send as "userName".
            switch (platform) {
                case WEIXIN:
                    String uid = data.get("uid");
                    String name = data.get("name");
                    String iconurl = data.get("iconurl");
                    OkLogger.d("获得用户信息uid: " + uid + "--name: " + name + "--iconurl: " + iconurl);
                    mUid = data.get("uid");
                    mName = data.get("name");
                    mIconUrl = data.get("iconurl");
                    checkRegisterState(platform);
                    // The dialog is closed right after checkRegisterState is called, so it does
                    // not stay open while the server check runs.
                    DialgUtils.getDialg().dissDialog();
                    break;
                case QQ:
                    String id = data.get("openid");
                    String qqName = data.get("name");
                    String iconUrl_qq = data.get("iconurl");
                    OkLogger.d("获得用户信息openid: " + id + "--name: " + qqName + "--iconurl: " + iconUrl_qq);
                    mUid = data.get("openid");
                    mName = data.get("name");
                    mIconUrl = data.get("iconurl");
                    checkRegisterState(platform);

                    DialgUtils.getDialg().dissDialog();
                    break;

                case SINA:
                    String uid_sina = data.get("uid");
                    String sina_name = data.get("name");
                    String sina_iconUrl = data.get("iconurl");
                    OkLogger.d("获得用户信息uid: " + uid_sina + "--name: " + sina_name + "--iconurl: " + sina_iconUrl);
                    mUid = data.get("uid");
                    mName = data.get("name");
                    mIconUrl = data.get("iconurl");
                    // 调用服务器接口，判断是否注册过
                    checkRegisterState(platform);
                    DialgUtils.getDialg().dissDialog();
                    break;
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getActivity(), platform + "授权失败", Toast.LENGTH_SHORT).show();
            OkLogger.d(platform + "授权失败-->错误日志: " + t.getMessage());
            DialgUtils.getDialg().dissDialog();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getActivity(), "授权取消", Toast.LENGTH_SHORT).show();
            OkLogger.e(platform + "授权失败... ");
            DialgUtils.getDialg().dissDialog();
        }
    };

    /**
     * 用户选择身份类型【1老师、2学生】
     */
    private void chooseUserType(final SHARE_MEDIA platform) {
        // The authorization state is read once, when the dialog is built. The teacher button uses
        // it to decide whether to delete the platform's OAuth record before logging in.
        final boolean isauth = UMShareAPI.get(getActivity()).isAuthorize(getActivity(), platform);

        // Not cancelable, so the user must pick a role. The cancel button is labelled teacher and
        // the confirm button student, and thirdLogin tells them apart by view id.
        CommDialog dialog = new CommDialog();
        dialog.setCancelable(false);
        dialog.setDialogLayout(R.layout.common_dialog_layout)
                .setItemText(R.id.tvPrompt, "请选择您的身份类型")
                .setClickListener(R.id.btCancel, "老师", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isauth) { // 如果当前是授权的
                            //取消对应平台的授权状态
                            UMShareAPI.get(getActivity()).deleteOauth(getActivity(), platform, authListener);
                            // Both branches call thirdLogin; the only difference is the
                            // deleteOauth call, whose result goes only to authListener's log.
                            thirdLogin(platform, v);
                        } else {
                            thirdLogin(platform, v);
                        }
                    }
                })
                .setClickListener(R.id.btSure, "学生", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        thirdLogin(platform, v);
                    }
                })
                .show(getFragmentManager(), "tag");
    }

    private void thirdLogin(SHARE_MEDIA platform, View v) {
        // The role is taken from the button that was pressed: btCancel (teacher) sends "1", and
        // anything else, here btSure (student), sends "2".
        String userType = "2";
        if (v.getId() == R.id.btCancel) { //老师
            userType = "1";
        }
        if (platform == SHARE_MEDIA.QQ) {
            loginType = "qq";
        } else if (platform == SHARE_MEDIA.SINA) {
            loginType = "sina";
        } else if (platform == SHARE_MEDIA.WEIXIN) {
            loginType = "weixin";
        }
        // 去服务器登陆
        HashMap<String, String> params1 = new HashMap<>();
        params1.put("loginType", loginType);
        params1.put("userName", mUid);
        params1.put("nickName", mName);
        params1.put("headImgUrl", mIconUrl);
        params1.put("userType", userType);
        // On success it saves the same values as the single-argument overload, including mUid and
        // loginType, then returns RESULT_OK and closes the screen.
        HttpUtils.execPostReq(this, "/user/login_third", params1, new JsonCallback<LzyResponse<LoginModule>>(this) {

            @Override
            public void onSuccess(Response<LzyResponse<LoginModule>> response) {
                DorraliaPrefs.getPref().setUserType(response.body().rows.getUserType());
                DorraliaPrefs.getPref().putModel("login_model", response.body().rows);
                DorraliaPrefs.getPref().putBoolean("login_flag", true);
                DorraliaPrefs.getPref().putString("uid", mUid);
                DorraliaPrefs.getPref().putString("loginType_loginFrag", loginType);
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * 检测是否已经注册
     */
    private void checkRegisterState(final SHARE_MEDIA platform) {
        // Captured before the request starts, so the callback decides with the authorization state
        // as it was when the check began.
        final boolean isauth = UMShareAPI.get(getActivity()).isAuthorize(getActivity(), platform);

        if (platform == SHARE_MEDIA.QQ) {
            loginType = "qq";
        } else if (platform == SHARE_MEDIA.SINA) {
            loginType = "sina";
        } else if (platform == SHARE_MEDIA.WEIXIN) {
            loginType = "weixin";
        }

        HashMap<String, String> checkParams = new HashMap<>();
        checkParams.put("loginType", loginType);
        checkParams.put("userName", mUid);
        HttpUtils.execPostReq(this, "/user/check_user_register_state", checkParams, new JsonCallback<LzyResponse<Void>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                OkLogger.d("---是否已经注册成功 total值:0未注册1注册过->--total: " + response.body().total);
                // A total of 0 means the id is not registered, and the user is asked for a role.
                // Any other value logs in directly through thirdLogin(platform), which always
                // sends userType "1".
                if (response.body().total == 0) { // 未注册则选择身份类型
                    chooseUserType(platform);
                } else {  // 注册过直接登录
                    if (isauth) { // 如果当前是授权的
                        //取消对应平台的授权状态
                        UMShareAPI.get(getActivity()).deleteOauth(getActivity(), platform, authListener);
                        // 去服务器登陆
                        thirdLogin(platform);
                    } else {
                        thirdLogin(platform);
                    }
                }
            }
        });
    }

    /**
     * 第三方登录
     */
    private void thirdLogin(SHARE_MEDIA platform) {
        // Sets loginType again from the platform, so this request does not depend on an earlier
        // call having set it.
        if (platform == SHARE_MEDIA.QQ) {
            this.loginType = "qq";

        } else if (platform == SHARE_MEDIA.SINA) {
            this.loginType = "sina";
        } else if (platform == SHARE_MEDIA.WEIXIN) {
            this.loginType = "weixin";
        }
        // 去服务器登陆
        HashMap<String, String> params1 = new HashMap<>();
        params1.put("loginType", loginType);
        params1.put("userName", mUid);
        params1.put("nickName", mName);
        params1.put("headImgUrl", mIconUrl);
        // The role is fixed at "1" here; this overload is reached only for ids the server already
        // reports as registered.
        params1.put("userType", "1");
        HttpUtils.execPostReq(this, "/user/login_third", params1, new JsonCallback<LzyResponse<LoginModule>>(this) {

            @Override
            public void onSuccess(Response<LzyResponse<LoginModule>> response) {
                DorraliaPrefs.getPref().setUserType(response.body().rows.getUserType());
                DorraliaPrefs.getPref().putModel("login_model", response.body().rows);
                DorraliaPrefs.getPref().putBoolean("login_flag", true);
                DorraliaPrefs.getPref().putString("uid", mUid);
                DorraliaPrefs.getPref().putString("loginType_loginFrag", loginType);
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Receives the result of deleteOauth; only completion is handled, and it just writes a log
     * line.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            OkLogger.d(platform + " 删除了授权...现在开始重新授权");
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {

        }
    };

    /**
     * 设置明文还是暗文显示
     */
    private void setVisibility() {
        // When the text is visible, it is hidden again with the password variation. In both
        // directions the cursor is moved to the end after the input type changes.
        if (!isInvisible) { //明文
            mVisibilityImg.setBackgroundResource(R.mipmap.invisible);
            //暗文
            mInputPassword.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD
            );
            isInvisible = true;
            mInputPassword.setSelection(mInputPassword.getText().length());
        } else { //暗文
            mVisibilityImg.setBackgroundResource(R.mipmap.visible);
            // The text is trimmed before being shown in plain form, so any leading or trailing
            // spaces typed into the field are removed at that point.
            mInputPassword.setText(mInputPassword.getText().toString().trim());
            //明文
            mInputPassword.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            );
            isInvisible = false;
            mInputPassword.setSelection(mInputPassword.getText().length());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts page tracking under "LoginFragment"; it is paired with onPageEnd under the same
        // name in onPause.
        MobclickAgent.onPageStart("LoginFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LoginFragment");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the share SDK when the fragment is destroyed.
        UMShareAPI.get(getActivity()).release();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result from the register screen puts its "phone" extra into the login name
        // field; a null intent leaves the field unchanged.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (null != data) {
                mInputLoginName.setText(data.getStringExtra("phone"));
            }
        }
    }
}
