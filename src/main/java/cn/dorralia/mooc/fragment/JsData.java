/*
 * Bridge object exposed to a WebView's JavaScript. Both goBack overloads post their work to the UI
 * thread, because JavaScript interface methods are not called on it. The page then steps back in
 * the WebView history, or the activity finishes when there is no history left. The JSON overload
 * first broadcasts a non-empty payload on EventBus as "testDataRefresh", so subscribers receive it
 * before the page closes.
 */
package cn.dorralia.mooc.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.dorralia.mooc.entities.EventMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * Description:提供的js交互方法
 */

public class JsData {
    private Activity context;
    private final WebView webView;

    public JsData(Activity context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    @JavascriptInterface
    public void goBack() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    context.finish();
                }
            }
        });
    }

    @JavascriptInterface
    public void goBack(final String json) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(json)) {
                    EventBus.getDefault().post(new EventMessage("testDataRefresh", json));
                }
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    context.finish();
                }
            }
        });
    }
}
