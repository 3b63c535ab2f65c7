/*
 * Opens JuniorPortActivity or JuniorLdpActivity with a fragment class to show, plus an optional
 * title (a string or a title fragment class) and an argument Bundle, all under fixed extra keys.
 * Variants that take a FragmentActivity start for a result with an optional request code; the rest
 * just start the activity. entryJuniorWeb builds a web address with query parameters, including
 * the stored login token, and opens it in FragVideoFull. The two check methods ask the server
 * whether a task or test can still be answered, then go through entryJuniorWeb to the answering
 * page or the view page.
 */
package cn.dorralia.mooc.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.dorralia.library.base.BaseFragment;
import cn.dorralia.mooc.activity.JuniorLdpActivity;
import cn.dorralia.mooc.activity.JuniorPortActivity;
import cn.dorralia.mooc.fragment.FragVideoFull;
import cn.dorralia.mooc.fragment.ToolbarRightDoFragment;
import cn.dorralia.mooc.model.LoginModule;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.net.DorraliaPrefs;

import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

public class JumpUtils {

    /**
     * Only the first value of req is used as the request code and extra values are ignored. With
     * none, the code is 0, so the result comes back to the caller's onActivityResult with
     * requestCode 0.
     */
    public static void entryJunior(FragmentActivity context, String title, Class frag, int... req) {
        Intent intent = new Intent(context, JuniorPortActivity.class);
        intent.putExtra("title_flag", title);
        intent.putExtra("frag_content", frag);
        int reqcode = 0;
        if (req != null && req.length > 0) {
            reqcode = req[0];
        }
        context.startActivityForResult(intent, reqcode);
    }


    /**
     * Same as the variant above, but it also carries bundle under bundle_flag for the hosted
     * fragment.
     */
    public static void entryJunior(FragmentActivity context, String title, Class frag, Bundle bundle, int... req) {
        Intent intent = new Intent(context, JuniorPortActivity.class);
        intent.putExtra("title_flag", title);
        intent.putExtra("frag_content", frag);
        intent.putExtra("bundle_flag", bundle);
        int reqcode = 0;
        if (req != null && req.length > 0) {
            reqcode = req[0];
        }
        context.startActivityForResult(intent, reqcode);

    }


    /**
     * Starts without expecting a result, so any Context works. Unlike the Bundle overload below,
     * it does not check context for null.
     */
    public static void entryJunior(Context context, String title, Class frag) {
        Intent intent = new Intent(context, JuniorPortActivity.class);
        intent.putExtra("title_flag", title);
        intent.putExtra("frag_content", frag);
        context.startActivity(intent);
    }

    public static void entryJunior(Context context, String title, Class frag, Bundle bundle) {
        // With a null context nothing is started and no error is raised.
        if (context != null) {
            Intent intent = new Intent(context, JuniorPortActivity.class);
            intent.putExtra("title_flag", title);
            intent.putExtra("frag_content", frag);
            intent.putExtra("bundle_flag", bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Carries the same extras as the Bundle overload of entryJuniorWeb's portrait host, but
     * targets JuniorLdpActivity.
     */
    public static void entryLandJunior(Context context, String title, Class frag, Bundle bundle) {
        Intent intent = new Intent(context, JuniorLdpActivity.class);
        intent.putExtra("title_flag", title);
        intent.putExtra("frag_content", frag);
        intent.putExtra("bundle_flag", bundle);
        context.startActivity(intent);
    }


    /**
     * Sends the title as a fragment class under frag_title, not as text under title_flag, so the
     * host receives a title fragment class instead of a string.
     */
    public static void entryJunior(Context context, Class<? extends BaseFragment> titleFrag, Class<? extends BaseFragment> contentFrag, Bundle bundle) {
        Intent intent = new Intent(context, JuniorPortActivity.class);
        intent.putExtra("frag_title", titleFrag);
        intent.putExtra("frag_content", contentFrag);
        intent.putExtra("bundle_flag", bundle);
        context.startActivity(intent);
    }


    public static void entryContentJunior(Context context, Class<? extends BaseFragment> contentFrag, Bundle bundle) {
        // Fixes the title fragment to ToolbarRightDoFragment and forwards bundle unchanged.
        entryJunior(context, ToolbarRightDoFragment.class, contentFrag, bundle);
    }

    public static void entryContentJunior(Context context, String title, Class<? extends BaseFragment> contentFrag, Bundle bundle) {
        // Requires a non-null bundle. The title is written into the caller's own Bundle under
        // tbTitle before it travels with the intent.
        bundle.putString("tbTitle", title);
        entryJunior(context, ToolbarRightDoFragment.class, contentFrag, bundle);
    }

    public static void entryJuniorWeb(Context context, String url, Map<String, String> params) {
        // When a saved login model exists and params is non-null, the token goes into the caller's
        // own map, so the map still holds it after the call.
        LoginModule model = DorraliaPrefs.getPref().getModel("login_model", LoginModule.class);
        if (model != null && params != null) {
            params.put("token", model.getToken());
        }
        String netUrl;
        // Any url that contains "http" anywhere is taken as complete. Anything else is treated as
        // a relative path and appended to the fixed base address.
        if (url.contains("http")) {
            netUrl = url;
        } else {
            netUrl = "https://www.learning.example/" + url;
        }

        // Parameters are appended in the map's iteration order: the first with "?" unless the
        // address already has one, the rest with "&". For example, url "a/b" with {id=7, token=t}
        // gives the base plus "a/b?id=7&token=t", possibly in another order for a HashMap. With a
        // null params map no activity is started.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String paramsAppend = entry.getKey() + "=" + entry.getValue();
                if (!netUrl.contains("?")) {
                    netUrl += ("?" + paramsAppend);
                } else {
                    netUrl += ("&" + paramsAppend);
                }
            }

            // Opens FragVideoFull with an empty title; the assembled address travels in the bundle
            // under flag_data.
            Intent intent = new Intent(context, JuniorPortActivity.class);
            intent.putExtra("title_flag", "");
            intent.putExtra("frag_content", FragVideoFull.class);
            Bundle bundle = new Bundle();
            bundle.putString("flag_data", netUrl);
            intent.putExtra("bundle_flag", bundle);
            context.startActivity(intent);
        }
    }

    /**
     * 检查作业是否能作答
     */
    public static void checkWorkCanAnswers(final Fragment fragment, int userStatus,
                                           String reqTaskInfoId, final String skipDoUrl,
                                           final String skipViewUrl, final Map<String, String> skipParams) {
        // Only userStatus 1 goes on to the server check. Any other value just shows the
        // already-answered toast.
        if (userStatus != 1) {
            Toastor.showToast("作业已作答");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("taskInfoId", reqTaskInfoId);

            // The request is asynchronous. The callback reads the captured fragment's activity
            // when the response arrives, not when the request is made.
            HttpUtils.execGetTwoReq(fragment, "stuPaperTask/isAnswers", map, new JsonCallback<LzyResponse<Object>>(fragment, true) {
                @Override
                public void onSuccess(Response<LzyResponse<Object>> response) {
                    // resCode 1 opens skipDoUrl and resCode 4 opens skipViewUrl, both with the
                    // same skipParams. Any other code shows the server's resMsg.
                    if (response.body().resCode == 1) {
                        JumpUtils.entryJuniorWeb(fragment.getActivity(), skipDoUrl, skipParams);
                    } else if (response.body().resCode == 4) {
                        JumpUtils.entryJuniorWeb(fragment.getActivity(), skipViewUrl, skipParams);
                    } else {
                        Toastor.showToast(response.body().resMsg);
                    }
                }
            });
        }
    }

    /**
     * 检查考试是否能作答
     */
    public static void checkTestCanAnswers(final Fragment fragment, int userStatus,
                                           String reqTaskInfoId, final String skipUrl,
                                           final String skipViewUrl, final Map<String, String> skipParams) {
        // Mirrors checkWorkCanAnswers for tests: the id goes to the test endpoint as testInfoId,
        // and a userStatus other than 1 shows the test-answered toast.
        if (userStatus != 1) {
            Toastor.showToast("考试已作答");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("testInfoId", reqTaskInfoId);

            HttpUtils.execGetTwoReq(fragment, "stuPaperTest/isAnswers", map, new JsonCallback<LzyResponse<Object>>(fragment, true) {
                @Override
                public void onSuccess(Response<LzyResponse<Object>> response) {
                    // Same branching as for tasks: 1 goes to skipUrl, 4 to skipViewUrl, anything
                    // else shows the server message.
                    if (response.body().resCode == 1) {
                        JumpUtils.entryJuniorWeb(fragment.getActivity(), skipUrl, skipParams);
                    } else if (response.body().resCode == 4) {
                        JumpUtils.entryJuniorWeb(fragment.getActivity(), skipViewUrl, skipParams);
                    } else {
                        Toastor.showToast(response.body().resMsg);
                    }
                }
            });
        }
    }
}
