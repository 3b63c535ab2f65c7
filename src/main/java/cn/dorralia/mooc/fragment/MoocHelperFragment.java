/*
 * Shows two HTML pages bundled in the app assets in a non-looping banner, with doclass.html first
 * and study.html second, each rendered by its own WebView holder. Every WebView runs JavaScript
 * and exposes this fragment to the page under the name android, so page script can reach the
 * annotated login method. That method opens the login screen on the UI thread. Each finished page
 * load shows a help tip overlay until the user closes it once, and that choice is remembered in
 * preferences under not_help.
 */
package cn.dorralia.mooc.fragment;

import android.content.Context;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorralia.library.base.BaseFragment;
import cn.dorralia.mooc.MainActivity;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.views.web.VideoEnabledWebChromeClient;
import cn.dorralia.mooc.views.web.VideoEnabledWebView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 慕课帮助
 *
 **/
@SuppressWarnings("unchecked")
public class MoocHelperFragment extends BaseFragment {
    /**
     * Tip overlay and its close button, found in onViewCreated and used by the WebView client once
     * a page finishes loading.
     */
    private RelativeLayout tipHelp;
    private TextView closeTv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_mooc_help, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tipHelp = (RelativeLayout) view.findViewById(R.id.mooc_help_tip_lyt);
        closeTv = (TextView) view.findViewById(R.id.help_mooc_close);

        // The tip views are looked up before the banner and its WebViews are set up.
        setupRecyWeb(view);
    }

    private void setupRecyWeb(final View view) {
        final List<String> bannerLists = new ArrayList<>();
        String studerUrl = "file:///android_asset/study.html";
        String teacherUrl = "file:///android_asset/doclass.html";
        // The order here is the banner page order: doclass.html is page 0 and study.html is page
        // 1.
        bannerLists.add(teacherUrl);
        bannerLists.add(studerUrl);
        ConvenientBanner convenientBanner = (ConvenientBanner) view.findViewById(R.id.convenientBanner);
        // Each page gets a fresh LocalWebHolderView, so every page owns its WebView, and
        // setCanLoop(false) stops the banner from wrapping from the last page back to the first.
        convenientBanner.setPages(new CBViewHolderCreator<LocalWebHolderView>() {
                    @Override
                    public LocalWebHolderView createHolder() {
                        return new LocalWebHolderView();
                    }
                }, bannerLists)
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        BaseFragment fragment = (BaseFragment) getParentFragment();
                        if (fragment instanceof MoocFragment) {
                        }
                    }
                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                })
                .setCanLoop(false);

    }

    /**
     * Reached from page script through the android bridge registered in initWebView. JavaScript
     * interface calls do not arrive on the UI thread, so the work is posted with runOnUiThread.
     */
    @JavascriptInterface
    public void login() {
        FragmentActivity host = getActivity();
        // A detached fragment has no activity, so the call is dropped.
        if (host == null) {
            return;
        }
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity is fetched again inside the runnable because the fragment may have
                // detached between posting and running.
                FragmentActivity activity = MoocHelperFragment.this.getActivity();
                if (activity != null) {
                    JumpUtils.entryJunior(activity, " ", LoginFragment.class);
                    // The login screen opens in every case, and the host activity is also finished
                    // unless it is MainActivity.
                    boolean isMain = activity instanceof MainActivity;
                    if (!isMain) {
                        activity.finish();
                    }

                }
            }
        });
    }


    /**
     * Banner holder for one page: createView builds and configures the WebView once, and UpdateUI
     * loads the page URL into that same WebView.
     */
    public class LocalWebHolderView implements Holder<String> {
        private VideoEnabledWebView webView;

        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_comm_webview, null);
            webView = (VideoEnabledWebView) view.findViewById(R.id.video_webview);
            initWebView();
            return view;
        }

        public void initWebView() {
            VideoEnabledWebChromeClient wvcc = new VideoEnabledWebChromeClient(webView);
            WebSettings webSettings = webView.getSettings();
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            // JavaScript has to be enabled for the pages to reach the android bridge added below.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setSupportZoom(false);
            // Registers the fragment itself under the name android; login carries the
            // @JavascriptInterface annotation that exposes it to page script.
            webView.addJavascriptInterface(MoocHelperFragment.this, "android");
            WebViewClient wvc = new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Once not_help is true the tip stays hidden. Until then every finished load
                    // shows the tip again and re-attaches the close listener, which stores the
                    // flag and hides the tip.
                    if (DorraliaPrefs.getPref().getBoolean("not_help")) {
                    } else {
                        tipHelp.setVisibility(View.VISIBLE);
                        closeTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DorraliaPrefs.getPref().putBoolean("not_help", true);
                                tipHelp.setVisibility(View.INVISIBLE);
                            }
                        });
                    }

                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // An SSL error cancels the load instead of proceeding with it.
                    handler.cancel();
                }
            };
            webView.setWebViewClient(wvc);
            webView.setWebChromeClient(wvcc);
        }

        @Override
        public void UpdateUI(Context context, int position, String url) {
            // Called with the banner URL for this position, which the holder's WebView loads.
            webView.loadUrl(url);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported in onResume and onPause under the same name, so each
        // visit is paired.
        MobclickAgent.onPageStart("MoocHelperFragment"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MoocHelperFragment");
    }
}
