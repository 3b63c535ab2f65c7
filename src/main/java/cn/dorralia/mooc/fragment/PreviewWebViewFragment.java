/*
 * Previews the address passed in the arguments under FLAG_DATA, inside a WebView with JavaScript,
 * file access, zoom and a progress bar. initViews configures the view and its clients, and
 * setupView wires the toolbar back arrow and loads the address. The back arrow steps through page
 * history before leaving, and the page title fills the toolbar only while the activity title is
 * blank. onDestroyView stops loading and blanks the page, so playing media ends with the view.
 */
package cn.dorralia.mooc.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cn.dorralia.library.base.BaseActivity;
import cn.dorralia.library.base.ToolbarFragment;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.views.web.PageWebViewClient;

import com.umeng.analytics.MobclickAgent;

/**
 * Description:网页预览（图片、课件、PDF、二维码页等），地址为参数 "flag_data"。
 * 标题为空时用网页的标题；标题栏返回先回到上一页。
 */
public class PreviewWebViewFragment extends JuniorBaseFrag {

    /**
     * Assigned in initViews and read by the back listener and resetWebview, so both need initViews
     * to have run first.
     */
    private WebView mWebView;
    /**
     * Shown while a page loads and hidden once progress reaches 100.
     */
    private ProgressBar mProgressBar;

    @Override
    public int setFragLayoutId() {
        return R.layout.frag_preview_web;
    }

    /**
     * JavaScript is enabled below, so the lint warning is silenced for this method.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initViews(View view) {
        mWebView = (WebView) view.findViewById(R.id.preview_web_view);
        mProgressBar = (ProgressBar) view.findViewById(R.id.preview_web_progress);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        // Wide viewport together with overview mode lays a page out at its declared width and then
        // zooms out so it fits the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        webSettings.setDisplayZoomControls(false);
        // setMixedContentMode exists only from API 21. On those versions, http images and scripts
        // are allowed to load inside https pages.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWebView.setWebViewClient(new PageWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mProgressBar.setProgress(newProgress);
                // Progress 100 hides the bar, and any lower value shows it again, for example when
                // a tapped link starts a new load.
                mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Empty titles are ignored, so a page without a title never blanks the toolbar.
                if (!TextUtils.isEmpty(title)) {
                    setwebTitle(title);
                }
            }
        });
    }

    @Override
    public void setupView(View view) {
        setupTitle();
        Bundle bundle = getArguments();
        // Missing arguments give a null url. initWebView skips a null url, which leaves the view
        // empty.
        initWebView(view, bundle == null ? null : bundle.getString(FLAG_DATA));
    }

    /**
     * 标题栏返回：网页能后退时先后退，否则交给Activity
     */
    protected void setupTitle() {
        // If no toolbar fragment or toolbar is found, no listener is set here.
        ToolbarFragment toolbar = mwf.get().getToolbarFrag();
        if (toolbar != null && toolbar.getToolbar() != null) {
            toolbar.getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back goes through the WebView history first. onBackPressed runs only once
                    // there is no earlier page.
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        mwf.get().onBackPressed();
                    }
                }
            });
        }
    }

    /**
     * 在 view 中的预览WebView里加载 url，url 为空时不加载
     */
    protected void initWebView(View view, String url) {
        // Looks the WebView up again from the passed view instead of using mWebView.
        WebView webView = (WebView) view.findViewById(R.id.preview_web_view);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * 网页标题：打开时没有标题（空白）的页面以网页标题作为标题
     */
    protected void setwebTitle(String data) {
        BaseActivity activity = mwf.get();
        if (activity == null) {
            return;
        }
        CharSequence title = activity.getTitle();
        // Only a null or whitespace-only activity title is replaced. For example, a title of "  "
        // becomes the page title, while a title already set on the activity stays.
        if (title == null || TextUtils.isEmpty(title.toString().trim())) {
            activity.setToolBarTitle(data);
        }
    }

    /**
     * 离开页面时停止加载并清空网页（停止其中的声音和视频）
     */
    protected void resetWebview() {
        mWebView.stopLoading();
        // Loading about:blank replaces the page, which ends any audio or video it was playing.
        // stopLoading alone would leave the page in place.
        mWebView.loadUrl("about:blank");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PreviewWebViewFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PreviewWebViewFragment");
    }

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView, so the WebView is blanked while the view still exists.
        resetWebview();
        super.onDestroyView();
    }
}
