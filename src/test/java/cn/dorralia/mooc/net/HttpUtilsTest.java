/*
 * Checks that failed requests made with HttpUtils.execPostReq end in the app's error toasts and
 * never reach onSuccess. setUp hosts a bare Fragment in a FragmentActivity, and post() makes an
 * empty form request bound to it. post() then waits through AppDriver.waitUntil until onFinish
 * flips a flag, and returns whether success was seen.
 */
package cn.dorralia.mooc.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.dorralia.mooc.AppDriver;
import cn.dorralia.mooc.model.LzyResponse;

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
 * HttpUtils and JsonCallback (okgo stand-in over OkHttp) against the stub server, with the app's Application
 * (HttpUtils.init, Toastor): the network failures that no job meets reach the user as the app's toasts.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    /**
     * The fragment serves both as the request's host and as the callback's owner; commitNow
     * attaches it before any test posts.
     */
    private Fragment fragment;

    @Before
    public void setUp() {
        AppDriver.server();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();
    }

    @Test
    public void unreachableServerShowsNetworkToast() throws Exception {
        int freePort;
        // Binding port 0 lets the OS pick a free port; closing the socket leaves nothing listening
        // there, so the request cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        assertFalse(post("http://127.0.0.1:" + freePort + "/user/login").success);
        assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownPathShowsTheConnectionErrorToast() throws Exception {
        // A reachable server with an unknown path gives a different toast from an unreachable
        // host.
        assertFalse(post(HttpUtils.baseUrl + "/user/no_such_endpoint").success);
        assertEquals("网络连接异常,稍后再试吧", ShadowToast.getTextOfLatestToast());
    }

    /** A form POST as the screens make it. */
    private Result post(String url) throws Exception {
        final Result result = new Result();
        HttpUtils.execPostReq(fragment, url, new HashMap<String, String>(), new JsonCallback<LzyResponse<Object>>(fragment, false) {
            @Override
            public void onSuccess(Response<LzyResponse<Object>> response) {
                result.success = true;
            }

            @Override
            public void onFinish() {
                // super.onFinish() runs the callback's own finish handling before the flag that
                // releases the wait is set.
                super.onFinish();
                result.finished = true;
            }
        });
        // If the wait ends without onFinish having run, the test fails with "no reply".
        assertTrue("no reply", AppDriver.waitUntil(() -> result.finished));
        return result;
    }

    private static class Result {
        /**
         * finished is volatile because the callback writes it and the waiting test reads it;
         * success is set before onFinish writes finished, so reading finished first also makes
         * success visible.
         */
        volatile boolean finished;
        boolean success;
    }
}
