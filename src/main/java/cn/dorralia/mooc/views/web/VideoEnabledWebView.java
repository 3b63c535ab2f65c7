package cn.dorralia.mooc.views.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView of the course pages (video, PPT and help pages). Its HTML5 videos go full screen through
 * the VideoEnabledWebChromeClient that the page sets on it, which moves the video's full-screen
 * view into the page's video layout and back.
 */
public class VideoEnabledWebView extends WebView {

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Settings of the video pages (scripts, fitted to the width, zoom without buttons, no cache),
     * full-screen video moved between nonVideoLayout and videoLayout, links kept in this view.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void setupVideoPage(View nonVideoLayout, ViewGroup videoLayout) {
        WebSettings webSettings = getSettings();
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
        setWebChromeClient(new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, this));
        setWebViewClient(new PageWebViewClient());
    }
}
