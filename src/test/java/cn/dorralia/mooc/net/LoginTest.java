package cn.dorralia.mooc.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.dorralia.library.common.MD5Utils;
import cn.dorralia.mooc.model.LoginModule;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.model.UserInfoModel;
import cn.dorralia.mooc.utils.Toastor;
import cn.dorralia.stubserver.StubServer;

import com.lzy.okgo.model.Response;

import java.net.ServerSocket;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Login and a token-protected call through HttpUtils and JsonCallback (okgo stand-in over OkHttp) against the
 * stub server, with the app's Application (HttpUtils.init, DorraliaPrefs, Toastor).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Fragment fragment;

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();
    }

    @Test
    public void rightPasswordStoresLoginModule() {
        Result<LoginModule> result = login(HttpUtils.baseUrl + "/user/login", "13800000002", "123456");

        assertTrue(result.success);
        LoginModule module = DorraliaPrefs.getPref().getModel("login_model", LoginModule.class);
        assertNotNull(module);
        assertEquals("mooc13800000002", module.getUserName());
        assertEquals(2, module.getUserType());
        assertEquals(2, DorraliaPrefs.getPref().getUserType());
        assertEquals(MD5Utils.Md5_32("123456"), module.getPassword());
        assertFalse(TextUtils.isEmpty(module.getToken()));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        Result<LoginModule> result = login(HttpUtils.baseUrl + "/user/login", "13800000002", "654321");

        assertFalse(result.success);
        assertNull(DorraliaPrefs.getPref().getModel("login_model", LoginModule.class));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerShowsNetworkToast() throws Exception {
        int freePort;
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        Result<LoginModule> result = login("http://127.0.0.1:" + freePort + "/user/login", "13800000002", "123456");

        assertFalse(result.success);
        assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void namedHostsReachServer() {
        // stubs/hosts maps the host names the code writes out to this machine; the HTTPS one trusts stubs/server.p12
        assertTrue(login("https://exam.example/user/login", "13800000002", "123456").success);
        assertTrue(login("http://exam-server.example:9090/user/login", "13800000002", "123456").success);
    }

    @Test
    public void unknownPathIsHttpException() {
        Result<UserInfoModel> result = userInfo("/user/no_such_endpoint");

        assertFalse(result.success);
        assertTrue(result.error.startsWith("com.lzy.okgo.exception.HttpException"));
        assertEquals("网络连接异常,稍后再试吧", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userInfoNeedsToken() {
        Result<UserInfoModel> anonymous = userInfo("/user/get_user_info");
        assertFalse(anonymous.success);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());

        assertTrue(login(HttpUtils.baseUrl + "/user/login", "mooc13800000001", "123456").success);
        Result<UserInfoModel> loggedIn = userInfo("/user/get_user_info");

        assertTrue(loggedIn.success);
        assertEquals("mooc13800000001", loggedIn.body.getUserName());
        assertEquals("王老师", loggedIn.body.getChineseName());
        assertEquals(1, loggedIn.body.getUserType());
        assertEquals("多拉利亚大学-信息工程学院", loggedIn.body.getOrgName());
        assertEquals("计算机科学与技术", loggedIn.body.getMajorName());
    }

    /** What LoginFragment.loginApp does, on the given URL. */
    private Result<LoginModule> login(String url, String loginName, String password) {
        final String md5_32Pwd = MD5Utils.Md5_32(password);
        HashMap<String, String> loginParams = new HashMap<>();
        loginParams.put("loginName", loginName);
        loginParams.put("userPass", md5_32Pwd);
        final Result<LoginModule> result = new Result<>();
        HttpUtils.execPostReq(fragment, url, loginParams, new JsonCallback<LzyResponse<LoginModule>>(fragment) {
            @Override
            public void onSuccess(Response<LzyResponse<LoginModule>> response) {
                Toastor.showToast(response.body().resMsg);
                LoginModule module = response.body().rows;
                module.setPassword(md5_32Pwd);
                DorraliaPrefs.getPref().setUserType(module.getUserType());
                DorraliaPrefs.getPref().putModel("login_model", module);
                DorraliaPrefs.getPref().putBoolean("login_flag", true);
                DorraliaPrefs.getPref().putInt("buyState", module.getBuyState());
                result.success = true;
                result.body = module;
            }

            @Override
            public void onError(Response<LzyResponse<LoginModule>> response) {
                result.error = response.getException().toString();
                super.onError(response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                result.finished = true;
            }
        });
        result.await();
        return result;
    }

    /** What AccountFragment does to show the user (POST, no params; the token comes from JsonCallback.onStart). */
    private Result<UserInfoModel> userInfo(String path) {
        final Result<UserInfoModel> result = new Result<>();
        HttpUtils.execPostReq(fragment, path, new HashMap<String, String>(), new JsonCallback<LzyResponse<UserInfoModel>>(fragment, false) {
            @Override
            public void onSuccess(Response<LzyResponse<UserInfoModel>> response) {
                result.success = true;
                result.body = response.body().rows;
            }

            @Override
            public void onError(Response<LzyResponse<UserInfoModel>> response) {
                result.error = response.getException().toString();
                super.onError(response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                result.finished = true;
            }
        });
        result.await();
        return result;
    }

    private static class Result<T> {
        volatile boolean finished;
        boolean success;
        T body;
        String error;

        void await() {
            long deadline = System.currentTimeMillis() + 30000;
            while (!finished && System.currentTimeMillis() < deadline) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("no reply within 30 s", finished);
        }
    }
}
