package cn.dorralia.mooc.fragment;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.views.web.VideoEnabledWebChromeClient;
import cn.dorralia.mooc.views.web.VideoEnabledWebView;

import com.umeng.analytics.MobclickAgent;

/**
 * Description:整屏显示一个网页或视频，地址为参数 "flag_data"，标题由宿主Activity显示。
 * 网页可通过 JS 对象 "android"（JsData）返回上一页或关闭页面。
 */
public class FragVideoFull extends JuniorBaseFrag {

    private VideoEnabledWebView mWebview;

    @Override
    public int setFragLayoutId() {
        return R.layout.frag_video_full;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void initViews(View view) {
        mWebview = (VideoEnabledWebView) view.findViewById(R.id.video_full_webview);
        WebSettings webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 视频全屏时隐藏网页，视频放入 video_full_video
        View nonVideoLayout = view.findViewById(R.id.video_full_content);
        ViewGroup videoLayout = (ViewGroup) view.findViewById(R.id.video_full_video);
        mWebview.setWebChromeClient(new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, mWebview));
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 链接都在本WebView中打开
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (Build.VERSION.SDK_INT < 21 || request.isForMainFrame()) {
                    view.loadUrl("file:///android_asset/web_error.html");
                }
            }
        });
        // 答题等页面完成后调用 android.goBack(json)
        mWebview.addJavascriptInterface(new JsData(getActivity(), mWebview), "android");
    }

    @Override
    public void setupView(View view) {
        Bundle bundle = getArguments();
        String url = bundle == null ? null : bundle.getString(FLAG_DATA);
        if (!TextUtils.isEmpty(url)) {
            mWebview.loadUrl(url);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebview.onResume();
        MobclickAgent.onPageStart("FragVideoFull");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FragVideoFull");
    }

    @Override
    public void onStop() {
        super.onStop();
        // 不可见时暂停播放
        mWebview.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebview != null) {
            mWebview.loadUrl("about:blank");
        }
    }
}
