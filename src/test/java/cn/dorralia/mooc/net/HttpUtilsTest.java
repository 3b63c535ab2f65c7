package cn.dorralia.mooc.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.dorralia.library.common.MD5Utils;
import cn.dorralia.mooc.AppDriver;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.stubserver.StubServer;

import com.lzy.okgo.model.Response;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * HttpUtils and JsonCallback (okgo stand-in over OkHttp) against the stub server, with the app's Application
 * (HttpUtils.init, DorraliaPrefs, Toastor): failures reach the user as the app's toasts, the token goes with the
 * calls once logged in, and the host names the code writes out reach this machine. Logging in itself: AccountJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    private Fragment fragment;

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();
    }

    @Test
    public void unreachableServerShowsNetworkToast() throws Exception {
        int freePort;
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        assertFalse(post("http://127.0.0.1:" + freePort + "/user/login", login()).success);
        assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void namedHostsReachServer() {
        // stubs/hosts maps the host names the code writes out to this machine; the HTTPS one trusts stubs/server.p12
        assertTrue(post("https://exam.example/user/login", login()).success);
        assertTrue(post("http://exam-server.example:9090/user/login", login()).success);
    }

    @Test
    public void unknownPathIsHttpException() {
        Result result = post(HttpUtils.baseUrl + "/user/no_such_endpoint", new HashMap<String, String>());

        assertFalse(result.success);
        assertTrue(result.error.startsWith("com.lzy.okgo.exception.HttpException"));
        assertEquals("网络连接异常,稍后再试吧", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userInfoNeedsToken() {
        assertFalse(post(HttpUtils.baseUrl + "/user/get_user_info", new HashMap<String, String>()).success);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());

        AppDriver.login(AppDriver.TEACHER);
        Result loggedIn = post(HttpUtils.baseUrl + "/user/get_user_info", new HashMap<String, String>());
        assertTrue(loggedIn.success);
        assertEquals("王老师", ((Map<?, ?>) loggedIn.body).get("chineseName"));
    }

    private static HashMap<String, String> login() {
        HashMap<String, String> params = new HashMap<>();
        params.put("loginName", AppDriver.STUDENT);
        params.put("userPass", MD5Utils.Md5_32("123456"));
        return params;
    }

    /** A form POST as the screens make it; the reply's rows stay plain JSON. */
    private Result post(String url, HashMap<String, String> params) {
        final Result result = new Result();
        HttpUtils.execPostReq(fragment, url, params, new JsonCallback<LzyResponse<Object>>(fragment, false) {
            @Override
            public void onSuccess(Response<LzyResponse<Object>> response) {
                result.success = true;
                result.body = response.body().rows;
            }

            @Override
            public void onError(Response<LzyResponse<Object>> response) {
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

    private static class Result {
        volatile boolean finished;
        boolean success;
        Object body;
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
