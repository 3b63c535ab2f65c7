package cn.dorralia.mooc.views.web;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * WebChromeClient that shows an HTML5 video full screen. Built with a non-video layout (the page
 * content holding the web view) and a video layout (an empty container over the screen), it hides
 * the first and shows the video's view in the second; the back key or the page leaving full screen
 * brings the page back. Built with the web view alone it has no place for a full-screen video and
 * turns the request down, so the video keeps playing in the page.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    private View activityNonVideoView;
    private ViewGroup activityVideoView;
    private VideoEnabledWebView webView;

    private boolean isVideoFullscreen;
    private View videoViewContainer;
    private CustomViewCallback videoViewCallback;

    public VideoEnabledWebChromeClient(VideoEnabledWebView webView) {
        this.webView = webView;
    }

    /**
     * @param activityNonVideoView the layout that holds the web view; hidden while a video is
     *                             full screen
     * @param activityVideoView    an empty container that takes the full-screen video view; it
     *                             stays hidden otherwise
     */
    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, VideoEnabledWebView webView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.webView = webView;
        if (activityVideoView != null) {
            activityVideoView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (activityVideoView == null || activityNonVideoView == null || isVideoFullscreen) {
            callback.onCustomViewHidden();
            return;
        }
        isVideoFullscreen = true;
        videoViewContainer = view;
        videoViewCallback = callback;

        activityNonVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.setBackgroundColor(Color.BLACK);
        activityVideoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activityVideoView.setVisibility(View.VISIBLE);

        // The back key leaves full screen instead of leaving the page.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    onHideCustomView();
                    return true;
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        view.requestFocus();
    }

    @Override
    public void onHideCustomView() {
        if (!isVideoFullscreen) {
            return;
        }
        isVideoFullscreen = false;
        activityVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.removeView(videoViewContainer);
        activityNonVideoView.setVisibility(View.VISIBLE);
        CustomViewCallback callback = videoViewCallback;
        videoViewContainer = null;
        videoViewCallback = null;
        if (callback != null) {
            callback.onCustomViewHidden();
        }
        if (webView != null) {
            webView.requestFocus();
        }
    }
}
