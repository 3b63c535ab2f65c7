package cn.dorralia.mooc.views.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView of the course pages (video, PPT and help pages). Its HTML5 videos go full screen through
 * the VideoEnabledWebChromeClient that the page sets on it, which moves the video's full-screen
 * view into the page's video layout and back.
 */
public class VideoEnabledWebView extends WebView {

    public VideoEnabledWebView(Context context) {
        super(context);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
