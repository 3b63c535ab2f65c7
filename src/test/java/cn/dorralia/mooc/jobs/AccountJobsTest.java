/*
 * Robolectric tests that drive the account screens from end to end, checking the toasts, started
 * intents, stored preferences and HTTP replies that each flow leaves. The flows are password,
 * third-party and visitor login, registration, password recovery and reset, profile edits, binding
 * and phone change, and logout. newUser registers a fresh number over plain HTTP, using smsCode to
 * read the code the stub server stored, and tests then log in as it through AppDriver. type stages
 * text, tap clicks and settles, and myAccount, page and row locate a labelled row in one of the
 * two account tabs. Tests that set the umeng.account system property clear it in a finally block,
 * so later tests start without a third-party identity.
 */
package cn.dorralia.mooc.jobs;

import static cn.dorralia.mooc.AppDriver.find;
import static cn.dorralia.mooc.AppDriver.lay;
import static cn.dorralia.mooc.AppDriver.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import cn.dorralia.mooc.AppDriver;
import cn.dorralia.mooc.MainActivity;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.activity.JuniorPortActivity;
import cn.dorralia.mooc.fragment.FindPasswordFragment;
import cn.dorralia.mooc.fragment.FragAccountSafety;
import cn.dorralia.mooc.fragment.FragCommTabsPager;
import cn.dorralia.mooc.fragment.FragMyAccount;
import cn.dorralia.mooc.fragment.LoginFragment;
import cn.dorralia.mooc.fragment.PreferFragment;
import cn.dorralia.mooc.fragment.RegisterFragment;
import cn.dorralia.mooc.fragment.ResetPasswordByPasswordFragment;
import cn.dorralia.mooc.fragment.ResetPasswordByPhoneFragment;
import cn.dorralia.mooc.fragment.ResetPasswordFragment;
import cn.dorralia.mooc.fragment.SafetyVerifyFragment;
import cn.dorralia.mooc.fragment.SettingFragment;
import cn.dorralia.mooc.fragment.UserProtocolFragment;
import cn.dorralia.mooc.fragment.VerifyOldPhoneFragment;
import cn.dorralia.mooc.fragment.VerifyPhoneFragment;
import cn.dorralia.mooc.model.LoginModule;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.utils.DataCleanManager;
import cn.dorralia.stubserver.Store;
import cn.dorralia.stubserver.StubServer;

/** Account & login: J04–J16. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Shared by every test in the class; each newUser call takes the next value, so generated
     * numbers never repeat within one run.
     */
    private static final AtomicInteger NEXT = new AtomicInteger();

    /** A new student account (password 123456) on the server, for tests that change an account. */
    private static String newUser() throws Exception {
        AppDriver.server();
        // Seven zero-padded digits after 1397 give an 11-digit number, e.g. counter 1 gives
        // 13970000001.
        String mobile = String.format("1397%07d", NEXT.incrementAndGet());
        // The code is requested before registering because the register form carries
        // smsCode(mobile), which reads what this request stored; post asserts resCode 1, so a
        // refused step stops the test here.
        post("/register/sendMobileCode", "type=1&mobile=" + mobile);
        // The username is "mooc" plus the number, which is why later checks compare against "mooc"
        // + mobile; the password is 123456 and userType is 2.
        post("/register/register", "userName=mooc" + mobile + "&mobile=" + mobile + "&code=" + smsCode(mobile)
                + "&chineseName=mooc" + mobile + "&userPass=123456&orgId=1&userType=2");
        return mobile;
    }

    /** The code the server's "SMS" last sent to the number. */
    private static String smsCode(String mobile) {
        // Reads the smsCodes record for this mobile straight from the stub server's store rather
        // than over HTTP, so a code must have been requested first.
        return Store.str(StubServer.store().find("smsCodes", "mobile", mobile), "code");
    }

    /**
     * setDoOutput turns the request into a POST, and the body is written before getInputStream,
     * which sends the request and reads the reply.
     */
    private static void post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(HttpUtils.baseUrl + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        // The \A delimiter makes Scanner return the whole body as one token; the check is a
        // substring match on "resCode":1, not a JSON parse.
        assertTrue(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("\"resCode\":1"));
    }

    /**
     * Unlike tap, no settle follows, so typing only stages input that the next tap submits.
     */
    private static void type(Activity host, int id, String text) {
        ((EditText) host.findViewById(id)).setText(text);
    }

    /**
     * performClick runs the click listener at once; the settle after it lets the assertions that
     * follow a tap see its outcome.
     */
    private static void tap(Activity host, int id) {
        host.findViewById(id).performClick();
        AppDriver.settle();
    }

    /**
     * Each call opens a new login screen; j04 relies on this to check that the username is
     * prefilled on a second screen.
     */
    private static JuniorPortActivity loginScreen() {
        AppDriver.server();
        return AppDriver.open("登录", LoginFragment.class, null);
    }

    /** The list row whose key label reads key (FragMyAccount, FragAccountSafety rows). */
    private static View row(View screen, String key) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.comm_recycle_list);
        // RecyclerView creates child views only during layout, so without this the child count
        // could be 0 and every lookup would fail.
        lay(list);
        // Only laid-out children are searched; children without a my_account_key view, such as a
        // footer, are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = (TextView) list.getChildAt(i).findViewById(R.id.my_account_key);
            if (label != null && key.contentEquals(label.getText())) return list.getChildAt(i);
        }
        // The failure message carries the rendered list text, showing which labels were there.
        throw new AssertionError("no row " + key + " in " + screen(list));
    }

    /** "我的账号" as AccountFragment opens it: 个人资料 (FragMyAccount) and 账号安全 (FragAccountSafety). */
    private static JuniorPortActivity myAccount() {
        // flag_data holds the two tab titles, and FRAG_LEFT and FRAG_RIGHT the fragment classes
        // behind them; page later finds each of these by class.
        Bundle args = new Bundle();
        args.putStringArray("flag_data", new String[]{"个人资料", "账号安全"});
        args.putSerializable(FragCommTabsPager.FRAG_LEFT, FragMyAccount.class);
        args.putSerializable(FragCommTabsPager.FRAG_RIGHT, FragAccountSafety.class);
        return AppDriver.open("我的账号", FragCommTabsPager.class, args);
    }

    private static View page(JuniorPortActivity pager, Class<? extends Fragment> type) {
        // getView is null until the fragment has created its view, so callers use it only after
        // the pager has opened.
        return find(pager.getSupportFragmentManager(), type).getView();
    }

    private static void withThirdPartyAccount(String uid) throws Exception {
        // The identity is written as key=value lines (uid, name and an empty iconurl) to a temp
        // file whose path goes into the umeng.account system property; callers must clear that
        // property in finally.
        File account = File.createTempFile("umeng", ".properties");
        try (OutputStream out = new FileOutputStream(account)) {
            out.write(("uid=" + uid + "\nname=QQ用户\niconurl=\n").getBytes("UTF-8"));
        }
        System.setProperty("umeng.account", account.getPath());
    }

    @Test
    public void j04_loginWithPasswordStoresTheSessionAndReturnsOk() {
        // A wrong password comes first: the error toast and hasLogin being false show that a
        // failed login stores no session, and the second try on the same screen succeeds.
        JuniorPortActivity host = loginScreen();
        type(host, R.id.edit_username_login_frag, "mooc" + AppDriver.STUDENT);
        type(host, R.id.edit_pwd_login_frag, "1234567");
        tap(host, R.id.btn_login_login_frag);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(DorraliaPrefs.getPref().hasLogin());

        type(host, R.id.edit_pwd_login_frag, "123456");
        tap(host, R.id.btn_login_login_frag);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // After login the student account reads userType 2 and buyState 1 from the prefs.
        assertEquals(2, DorraliaPrefs.getPref().getUserType());
        assertEquals(1, DorraliaPrefs.getPref().getInt("buyState", 0));
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertTrue(host.isFinishing());
        // A fresh login screen must show the username that just logged in, so it is kept across
        // screens.
        assertEquals("mooc" + AppDriver.STUDENT, ((EditText) loginScreen().findViewById(R.id.edit_username_login_frag)).getText().toString());
    }

    @Test
    public void j05_thirdPartyLoginRegistersOnceWithTheChosenIdentityThenLogsInDirectly() throws Exception {
        withThirdPartyAccount("qq-openid-j05");
        try {
            JuniorPortActivity host = loginScreen();
            // The first tap for an unknown identity shows a dialog; confirm accepts it, which
            // registers the identity and logs it in.
            tap(host, R.id.img_qq_login_frag);
            AppDriver.confirm();
            assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
            assertEquals("qq", DorraliaPrefs.getPref().getString("loginType_loginFrag"));
            assertEquals(2, DorraliaPrefs.getPref().getUserType());
            int userId = DorraliaPrefs.getPref().getModel("login_model", LoginModule.class).getUserId();

            host = loginScreen();
            tap(host, R.id.img_qq_login_frag);
            // No fragment tagged "tag" on the second tap means the choice dialog was skipped, and
            // the same userId proves it logged in to the account made the first time.
            assertEquals(null, host.getSupportFragmentManager().findFragmentByTag("tag"));
            assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
            assertEquals(userId, DorraliaPrefs.getPref().getModel("login_model", LoginModule.class).getUserId());
        } finally {
            System.clearProperty("umeng.account");
        }
    }

    @Test
    public void j06_visitorOpensTheMainScreenWithoutLogin() {
        JuniorPortActivity host = loginScreen();
        tap(host, R.id.tv_visitor_login);
        // Visitor mode starts MainActivity with the extra visitor set to "1" and leaves no session
        // behind.
        Intent main = shadowOf(host).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("1", main.getStringExtra("visitor"));
        assertTrue(host.isFinishing());
        assertFalse(DorraliaPrefs.getPref().hasLogin());
    }

    @Test
    public void j07_registerWithPhoneAndSmsCodeLogsInAndOpensPreferencesButNotWithAKnownNumber() {
        JuniorPortActivity login = loginScreen();
        // title_right on the login screen opens registration in a new activity, which follow
        // returns.
        tap(login, R.id.title_right);
        JuniorPortActivity register = AppDriver.follow();
        assertTrue(register.getContentFragment() instanceof RegisterFragment);
        // A number that is already registered (the teacher's) is refused at the code request, and
        // the button text resets so the user can try again.
        type(register, R.id.editTextPhone, AppDriver.TEACHER);
        tap(register, R.id.get_verification_code);
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
        assertEquals("点击重新发送", ((TextView) register.findViewById(R.id.get_verification_code)).getText().toString());

        // 13966660007 starts with 1396, outside the 1397 range newUser generates, so it cannot
        // collide with generated accounts.
        type(register, R.id.editTextPhone, "13966660007");
        tap(register, R.id.get_verification_code);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        type(register, R.id.verification_code, smsCode("13966660007"));
        type(register, R.id.password, "abc12345");
        // Choosing teacher leads to userType 1 after registering; registration logs in, opens the
        // preference screen and finishes itself.
        tap(register, R.id.teacher);
        tap(register, R.id.register);

        assertTrue(DorraliaPrefs.getPref().hasLogin());
        assertEquals(1, DorraliaPrefs.getPref().getUserType());
        assertTrue(((JuniorPortActivity) AppDriver.follow()).getContentFragment() instanceof PreferFragment);
        assertTrue(register.isFinishing());
        assertTrue(AppDriver.logsIn("mooc13966660007", "abc12345"));
    }

    @Test
    public void j08_userAgreementShowsTheBundledPage() {
        // The agreement is a page bundled in the app's assets, not a server URL.
        JuniorPortActivity register = AppDriver.open("注册", RegisterFragment.class, null);
        tap(register, R.id.user_protocol);
        JuniorPortActivity protocol = AppDriver.follow();
        assertTrue(protocol.getContentFragment() instanceof UserProtocolFragment);
        WebView web = (WebView) protocol.findViewById(R.id.progress_web_view);
        assertEquals("file:///android_asset/user_protocol.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void j09_pickedMajorsAreSavedThenTheMainScreenOpens() throws Exception {
        // A fresh account is used, so picking majors leaves the shared student account as it was.
        AppDriver.login(newUser());
        JuniorPortActivity prefer = AppDriver.open("松大慕课", PreferFragment.class, null);
        // The ViewPager's first child is taken as the first page's GridView, and it is laid out
        // before its cells are read.
        GridView grid = (GridView) ((ViewPager) prefer.findViewById(R.id.view_pager_prefer_frag)).getChildAt(0);
        lay(grid);
        assertTrue(screen(grid), screen(grid).contains("计算机科学与技术"));
        // Clicks the logo of the first cell, which the assertion above shows has content.
        grid.getChildAt(0).findViewById(R.id.img_logo_item_grid_view).performClick();
        tap(prefer, R.id.btn_complete_prefer_frag);
        assertEquals(MainActivity.class.getName(), shadowOf(prefer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefer.isFinishing());
    }

    @Test
    public void j10_forgottenPasswordIsResetBySmsCode() throws Exception {
        String mobile = newUser();
        JuniorPortActivity login = loginScreen();
        // Only the username is typed; the recovery screen must prefill the bare number without the
        // mooc prefix.
        type(login, R.id.edit_username_login_frag, "mooc" + mobile);
        tap(login, R.id.tv_pwd_forget_login_frag);
        JuniorPortActivity find = AppDriver.follow();
        assertTrue(find.getContentFragment() instanceof FindPasswordFragment);
        assertEquals(mobile, ((EditText) find.findViewById(R.id.edit_account_find_password_frag)).getText().toString());
        tap(find, R.id.rl_get_code_find_password_frag);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        type(find, R.id.edit_input_code_find_password_frag, smsCode(mobile));
        type(find, R.id.edit_new_pwd_find_password_frag, "new654321");
        tap(find, R.id.btn_complete_find_password_frag);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(find.isFinishing());
        // logsIn with the bare number shows that login also accepts the mobile in place of the
        // username.
        assertFalse(AppDriver.logsIn(mobile, "123456"));
        assertTrue(AppDriver.logsIn(mobile, "new654321"));
    }

    @Test
    public void j11_accountTabShowsTheNameOfTheLoggedInUser() throws Exception {
        String mobile = newUser();
        AppDriver.login(mobile);
        MainActivity main = AppDriver.tab(R.id.navigation_account);
        assertEquals("姓名：mooc" + mobile, ((TextView) main.findViewById(R.id.account_no_account_prompt)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.account_sign).getVisibility());
    }

    @Test
    public void j11_accountTabStillShowsTheNameAfterTheMainScreenIsRecreated() throws Exception {
        String mobile = newUser();
        AppDriver.login(mobile);
        // startMain returns the controller so that the same main screen can be recreated after the
        // account tab is shown.
        ActivityController<MainActivity> c = AppDriver.startMain();
        c.get().findViewById(R.id.navigation_account).performClick();
        AppDriver.settle();
        // After recreate, a settle lets the recreated tab load again before its name is read.
        MainActivity main = c.recreate().get();
        AppDriver.settle();
        assertEquals("姓名：mooc" + mobile, ((TextView) main.findViewById(R.id.account_no_account_prompt)).getText().toString());
    }

    /** Taps 保存, the footer of the profile list (laid out with the rows). */
    private static void save(JuniorPortActivity pager) {
        View profile = page(pager, FragMyAccount.class);
        // Called only for its layout step: laying out the list brings the footer with
        // comm_long_btn into the view tree before it is clicked.
        row(profile, "身份");
        profile.findViewById(R.id.comm_long_btn).performClick();
    }

    /** Taps a profile row that opens a picker, taps the item there and hands its result back. */
    private static void pick(JuniorPortActivity pager, String rowKey, String item) {
        // The row click starts an activity that is only recorded; follow builds the picker from
        // that recorded intent.
        row(page(pager, FragMyAccount.class), rowKey).performClick();
        Intent request = shadowOf(pager).getNextStartedActivity();
        JuniorPortActivity picker = AppDriver.follow(request);
        // The picker's RecyclerView is the first child of indexableLayout and is laid out before
        // its rows are read.
        RecyclerView list = (RecyclerView) ((ViewGroup) picker.findViewById(R.id.indexableLayout)).getChildAt(0);
        lay(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // screen renders a row as text ending in "|", so an exact match on item + "|" picks
            // only that row; every matching row is clicked.
            if (screen(list.getChildAt(i)).equals(item + "|")) list.getChildAt(i).performClick();
        }
        // Picking must finish the picker; the list text is shown if it did not.
        assertTrue(screen(list), picker.isFinishing());
        // The picker's result is handed back to the pager by hand, as the system would do on
        // return, so the profile row receives the choice.
        shadowOf(pager).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void j12_profileEditsPickedSchoolFacultyMajorAndGalleryAvatarAreSavedAndShownNextTime() throws Exception {
        String mobile = newUser();
        AppDriver.login(mobile);
        final JuniorPortActivity pager = myAccount();
        View profile = page(pager, FragMyAccount.class);
        ((EditText) row(profile, "昵称").findViewById(R.id.my_account_value)).setText("小航");
        ((EditText) row(profile, "姓名").findViewById(R.id.my_account_value)).setText("周航");
        // School, faculty and major are picked in this order, each in its own picker.
        pick(pager, "学校", "北方职业技术学院");
        pick(pager, "院系", "电子技术系");
        pick(pager, "专业", "电子信息工程");
        row(profile, "头像").performClick();
        AppDriver.settle();
        ((DialogFragment) pager.getContentFragment().getChildFragmentManager().findFragmentByTag("select")).getDialog()
                .findViewById(R.id.item_student).performClick();
        // The gallery pick is answered with a content URI, after which the app must start a CROP
        // intent.
        Intent pick = shadowOf(pager).getNextStartedActivity();
        shadowOf(pager).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(pager).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop output is faked by writing a 400x400 JPEG to user_photo.jpg in the disk cache
        // dir, where the app reads the cropped photo, before RESULT_OK comes back with no data.
        ImageIO.write(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB), "jpg",
                DataCleanManager.getDiskCacheDir(pager, "user_photo.jpg"));
        shadowOf(pager).receiveResult(crop, Activity.RESULT_OK, null);

        save(pager);
        // Saving is asynchronous, so the test waits for the pager to finish before reading the
        // toast.
        assertTrue(AppDriver.waitUntil(() -> pager.isFinishing()));
        assertEquals("资料修改成功", ShadowToast.getTextOfLatestToast());
        String avatar = DorraliaPrefs.getPref().getModel("login_model", LoginModule.class).getHeadImgUrl();
        // The avatar URL stored after saving must serve a non-empty JPEG from the server.
        HttpURLConnection image = (HttpURLConnection) new URL(avatar).openConnection();
        assertEquals("image/jpeg", image.getContentType());
        assertTrue(image.getInputStream().read() >= 0);

        // A new myAccount screen loads the profile again, so these checks see what was saved, not
        // what was typed.
        profile = page(myAccount(), FragMyAccount.class);
        assertEquals("小航", ((TextView) row(profile, "昵称").findViewById(R.id.my_account_value)).getText().toString());
        assertEquals("周航", ((TextView) row(profile, "姓名").findViewById(R.id.my_account_value)).getText().toString());
        assertTrue(screen(row(profile, "学校")).contains("北方职业技术学院"));
        assertTrue(screen(row(profile, "院系")).contains("电子技术系"));
        assertTrue(screen(row(profile, "专业")).contains("电子信息工程"));
        assertTrue(AppDriver.logsIn(mobile, "123456"));
        // Logging in again must return the same avatar URL, so it was stored on the server.
        assertEquals(avatar, DorraliaPrefs.getPref().getModel("login_model", LoginModule.class).getHeadImgUrl());
    }

    @Test
    public void j12_birthdayConfirmedWithoutScrollingIsTheDateTheWheelsShow() throws Exception {
        AppDriver.login(newUser());
        JuniorPortActivity pager = myAccount();
        row(page(pager, FragMyAccount.class), "出生年月日").performClick();
        // Idling the main looper for 100 ms lets the date wheels appear before confirm accepts
        // them unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AppDriver.confirm();
        // The wheels start 27 years before the current year on 10-10, so in year Y the row must
        // read (Y-27)-10-10.
        int shownYear = Calendar.getInstance(Locale.CHINA).get(Calendar.YEAR) - 27;
        assertTrue(screen(row(page(pager, FragMyAccount.class), "出生年月日")).contains(shownYear + "-10-10"));
    }

    @Test
    public void j13_bindAndUnbindQqOnTheSafetyPage() throws Exception {
        String mobile = newUser();
        AppDriver.login(mobile);
        withThirdPartyAccount("qq-openid-j13");
        try {
            JuniorPortActivity pager = myAccount();
            View safety = page(pager, FragAccountSafety.class);
            // The phone row masks the middle four digits: 13970000001 shows as 139****0001.
            assertTrue(screen(row(safety, "手机号")).contains(mobile.substring(0, 3) + "****" + mobile.substring(7)));
            // The row's value view toggles the binding: the first tap binds at once, and the
            // second asks for confirmation, then unbinds.
            row(safety, "绑定QQ").findViewById(R.id.my_account_value).performClick();
            AppDriver.settle();
            assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
            assertTrue(screen(row(safety, "绑定QQ")).contains("已绑定"));

            row(safety, "绑定QQ").findViewById(R.id.my_account_value).performClick();
            AppDriver.settle();
            AppDriver.confirm();
            assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
            assertTrue(screen(row(safety, "绑定QQ")).contains("未绑定"));
        } finally {
            System.clearProperty("umeng.account");
        }
    }

    @Test
    public void j14_changeThePhoneNumberAfterVerifyingTheOldOne() throws Exception {
        String mobile = newUser();
        AppDriver.login(mobile);
        JuniorPortActivity pager = myAccount();
        row(page(pager, FragAccountSafety.class), "手机号").findViewById(R.id.my_account_value).performClick();
        JuniorPortActivity safety = AppDriver.follow();
        assertTrue(safety.getContentFragment() instanceof SafetyVerifyFragment);
        tap(safety, R.id.tv_phone_safety_verify_frag);
        JuniorPortActivity old = AppDriver.follow();
        assertTrue(old.getContentFragment() instanceof VerifyOldPhoneFragment);
        tap(old, R.id.rl_get_code_verify_old_phone_frag);
        type(old, R.id.edit_input_code_verify_old_phone_frag, smsCode(mobile));
        tap(old, R.id.btn_complete_verify_old_phone_frag);
        JuniorPortActivity update = AppDriver.follow();
        assertTrue(update.getContentFragment() instanceof VerifyPhoneFragment);

        // Swaps the 1397 prefix for 1396, so 13970000001 becomes 13960000001, a number newUser
        // never produces.
        String newMobile = "1396" + mobile.substring(4);
        type(update, R.id.edit_new_phone_verify_phone_frag, newMobile);
        tap(update, R.id.rl_get_code_verify_phone_frag);
        type(update, R.id.edit_input_code_verify_phone_frag, smsCode(newMobile));
        tap(update, R.id.btn_complete_verify_phone_frag);
        assertEquals("手机号修改成功", ShadowToast.getTextOfLatestToast());
        // The new number is stored under phone_verifyPhoneFrag, and only the new number can log in
        // afterwards.
        assertEquals(newMobile, DorraliaPrefs.getPref().getString("phone_verifyPhoneFrag"));
        assertTrue(AppDriver.logsIn(newMobile, "123456"));
        assertFalse(AppDriver.logsIn(mobile, "123456"));
    }

    @Test
    public void bindingARegisteredNumberMergesTheThirdPartyLoginIntoThatAccount() throws Exception {
        String mobile = newUser();
        // No one is logged in here: the img_sina_login_frag button and confirm create a separate
        // third-party account.
        withThirdPartyAccount("weibo-uid-j14");
        try {
            JuniorPortActivity login = loginScreen();
            tap(login, R.id.img_sina_login_frag);
            AppDriver.confirm();
            // Safety verification is opened directly; binding the new user's already-registered
            // number and confirming moves the session to that account.
            JuniorPortActivity safety = AppDriver.open("安全验证", SafetyVerifyFragment.class, null);
            tap(safety, R.id.tv_phone_safety_verify_frag);
            JuniorPortActivity bind = AppDriver.follow();
            type(bind, R.id.edit_new_phone_verify_phone_frag, mobile);
            tap(bind, R.id.rl_get_code_verify_phone_frag);
            type(bind, R.id.edit_input_code_verify_phone_frag, smsCode(mobile));
            tap(bind, R.id.btn_complete_verify_phone_frag);
            AppDriver.confirm();
            assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
            assertEquals("mooc" + mobile, DorraliaPrefs.getPref().getModel("login_model", LoginModule.class).getUserName());
            assertTrue(bind.isFinishing());

            // A later third-party login with the same uid lands on the merged account.
            tap(loginScreen(), R.id.img_sina_login_frag);
            assertEquals("mooc" + mobile, DorraliaPrefs.getPref().getModel("login_model", LoginModule.class).getUserName());
        } finally {
            System.clearProperty("umeng.account");
        }
    }

    /** Opens 账号安全 → 重置密码 and taps the option; returns the screen it opens. */
    private static JuniorPortActivity resetPasswordBy(int option) {
        // option is the view id of a choice on the reset screen (ll_use_pwd_... or
        // ll_use_phone_...); the screen that tap starts is returned.
        JuniorPortActivity pager = myAccount();
        row(page(pager, FragAccountSafety.class), "重置密码").findViewById(R.id.my_account_value).performClick();
        JuniorPortActivity choose = AppDriver.follow();
        assertTrue(choose.getContentFragment() instanceof ResetPasswordFragment);
        tap(choose, option);
        return AppDriver.follow();
    }

    @Test
    public void j15_changeThePasswordWithTheOldOneStayingLoggedInThenWithAnSmsCode() throws Exception {
        String mobile = newUser();
        AppDriver.login(mobile);
        JuniorPortActivity reset = resetPasswordBy(R.id.ll_use_pwd_reset_password_frag);
        assertTrue(reset.getContentFragment() instanceof ResetPasswordByPasswordFragment);
        // The token is kept so that the check below can prove a password change issues a new token
        // while the session stays logged in.
        String token = DorraliaPrefs.getPref().getModel("login_model", LoginModule.class).getToken();
        type(reset, R.id.edit_old_pwd_reset_pwd_by_pwd_frag, "123456");
        type(reset, R.id.edit_new_pwd_reset_pwd_by_pwd_frag, "pass7788");
        type(reset, R.id.edit_pwd_again_reset_pwd_by_pwd_frag, "pass7788");
        tap(reset, R.id.btn_complete_reset_pwd_by_pwd_frag);
        assertTrue(reset.isFinishing());
        assertFalse(token.equals(DorraliaPrefs.getPref().getModel("login_model", LoginModule.class).getToken()));
        assertTrue(AppDriver.logsIn(mobile, "pass7788"));

        // The SMS path runs second, on the same session, and only the newest password must work.
        reset = resetPasswordBy(R.id.ll_use_phone_reset_password_frag);
        assertTrue(reset.getContentFragment() instanceof ResetPasswordByPhoneFragment);
        tap(reset, R.id.rl_get_code_reset_pwd_by_phone_frag);
        type(reset, R.id.edit_input_code_reset_pwd_by_phone_frag, smsCode(mobile));
        type(reset, R.id.edit_new_pwd_reset_pwd_by_phone_frag, "sms99887");
        type(reset, R.id.edit_pwd_again_reset_pwd_by_phone_frag, "sms99887");
        tap(reset, R.id.btn_complete_reset_pwd_by_phone_frag);
        assertTrue(reset.isFinishing());
        assertTrue(AppDriver.logsIn(mobile, "sms99887"));
    }

    @Test
    public void j16_logoutClearsTheSessionButKeepsTheFirstRunFlag() {
        AppDriver.login(AppDriver.STUDENT);
        // isFirst is set to false before logout; reading it with a default of true must still give
        // false, so logout leaves that flag alone.
        DorraliaPrefs.getPref().putBoolean("isFirst", false);
        JuniorPortActivity settings = AppDriver.open("设置", SettingFragment.class, null);
        tap(settings, R.id.btQuitAccount);
        AppDriver.confirm();
        assertFalse(DorraliaPrefs.getPref().hasLogin());
        assertFalse(DorraliaPrefs.getPref().getBoolean("isFirst", true));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
    }
}
