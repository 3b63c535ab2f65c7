/*
 * Shows one web page full-screen. initViews wires the video container and a JavaScript bridge, and
 * setupView loads the URL argument when it is not empty. The WebView is resumed on resume, paused
 * on stop and switched to a blank page on destroy.
 */
package cn.dorralia.mooc.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.dorralia.mooc.R;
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

    @SuppressLint("AddJavascriptInterface")
    @Override
    public void initViews(View view) {
        mWebview = (VideoEnabledWebView) view.findViewById(R.id.video_full_webview);
        // 视频全屏时隐藏网页，视频放入 video_full_video
        mWebview.setupVideoPage(view.findViewById(R.id.video_full_content),
                (ViewGroup) view.findViewById(R.id.video_full_video));
        // 答题等页面完成后调用 android.goBack(json)
        mWebview.addJavascriptInterface(new JsData(getActivity(), mWebview), "android");
    }

    @Override
    public void setupView(View view) {
        Bundle bundle = getArguments();
        // Missing arguments or an empty URL leave the WebView with nothing loaded.
        String url = bundle == null ? null : bundle.getString(FLAG_DATA);
        if (!TextUtils.isEmpty(url)) {
            mWebview.loadUrl(url);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The WebView is paused only in onStop, not in onPause, so playback continues while the
        // fragment is paused but still visible.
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
            // Loading a blank page ends whatever the page was playing. The null check covers a
            // destroy that happens without a created view.
            mWebview.loadUrl("about:blank");
        }
    }
}
