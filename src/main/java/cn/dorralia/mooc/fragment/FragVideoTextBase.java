/*
 * Base class for pages with a video WebView above a collapsing toolbar and tabbed pages.
 * Subclasses call setWebviewUrl to load the video and setWebviewListener so that taps on the blank
 * or error page reload the last remote URL. setupTitle installs the page's own toolbar and sends
 * like and share taps to operateCollect. setupViewPager returns the tab adapter already bound to
 * the tab layout. The WebView is resumed on resume, stopped and paused on stop, and blanked on
 * destroy.
 */
package cn.dorralia.mooc.fragment;

import android.content.Context;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.adapter.TabFragmentPagerAdapter;
import cn.dorralia.mooc.utils.Toastor;
import cn.dorralia.mooc.views.web.VideoEnabledWebView;

/**
 * Description:课程、教材、产品入口页的基类：顶部播放视频的WebView，折叠标题栏上的喜欢/分享，
 * 下方为标签页。子类在 initData/setupView 中用 setupViewPager 填充标签页，
 * 用 setWebviewUrl 播放视频，在 operateCollect 中处理喜欢(0)和分享(1)。
 */
public abstract class FragVideoTextBase extends JuniorBaseFrag {

    protected VideoEnabledWebView mWebview;
    protected CollapsingToolbarLayout collapsingToolbar;
    protected NoScrollViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * 最近一次设置的非本地页地址；空白页或错误页上点击时重新加载它
     */
    private String mSrcUrl = "about:blank";

    @Override
    public int setFragLayoutId() {
        return R.layout.frag_video_text;
    }

    @Override
    public void initViews(View view) {
        mWebview = (VideoEnabledWebView) view.findViewById(R.id.video_text_webview);
        collapsingToolbar = (CollapsingToolbarLayout) view.findViewById(R.id.video_text_collapsing);
        viewPager = (NoScrollViewPager) view.findViewById(R.id.video_text_pager);
        tabLayout = (TabLayout) view.findViewById(R.id.video_text_tabs);
        // 视频全屏时隐藏整页，视频放入 video_text_full
        mWebview.setupVideoPage(view.findViewById(R.id.video_text_content),
                (ViewGroup) view.findViewById(R.id.video_text_full));
    }

    /**
     * 播放地址；本地占位页和错误页不记为播放地址
     */
    protected void setWebviewUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Empty input is ignored entirely. The asset check runs before loadUrl, so mSrcUrl
            // never points at a local asset page.
            if (!url.startsWith("file:///android_asset"))
                mSrcUrl = url;
            mWebview.loadUrl(url);
        }
    }

    protected void setWebviewListener() {
        mWebview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                String url = mWebview.getUrl();
                // Acts only on finger-up. The matching uses contains, so any URL containing these
                // substrings counts.
                if (event.getAction() == MotionEvent.ACTION_UP && url != null) {
                    // 空白页、错误页上抬起手指时重新加载视频；占位页提示无视频
                    if (url.contains("about:blank") || url.contains("web_error.html")) {
                        mWebview.loadUrl(mSrcUrl);
                    } else if (url.contains("video_bg.html")) {
                        Toastor.showToast("暂无视频");
                    }
                }
                // Returning false lets the WebView still handle the touch as usual.
                return false;
            }
        });
    }

    /**
     * 使用本页自己的标题栏：隐藏Activity的标题栏，返回箭头交给Activity的返回处理
     */
    protected void initToolbar(View view) {
        mwf.get().hideToolbarFragment();
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.video_text_toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mwf.get().onBackPressed();
            }
        });
    }

    /**
     * 标题栏及喜欢/分享：collectId 为 "1" 时喜欢为选中状态；点击喜欢为 operateCollect(0)，分享为 operateCollect(1)
     */
    protected void setupTitle(View view, String collectId) {
        initToolbar(view);
        CheckBox like = (CheckBox) view.findViewById(R.id.course_like);
        // Any collectId other than "1", including null, leaves the box unchecked. The CheckBox
        // toggles itself before its click listener runs, so operateCollect(0) sees the new checked
        // state.
        like.setChecked("1".equals(collectId));
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operateCollect(0);
            }
        });
        view.findViewById(R.id.course_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operateCollect(1);
            }
        });
    }

    /**
     * 喜欢(0)、分享(1)
     */
    protected void operateCollect(int position) {
    }

    /**
     * 标签页的适配器，子类依次加入页面后调用 setPagerAdaterTitle
     */
    protected TabFragmentPagerAdapter setupViewPager(View view) {
        TabFragmentPagerAdapter adapter = new TabFragmentPagerAdapter(getChildFragmentManager());
        // The adapter is attached before setupWithViewPager so the tab layout builds its tabs from
        // this adapter.
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        return adapter;
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebview.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // 不可见时停止加载并暂停播放
        mWebview.stopLoading();
        mWebview.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 离开时停止播放
        if (mWebview != null) {
            mWebview.loadUrl("about:blank");
        }
    }

    /**
     * 可禁止手势滑动的 ViewPager（setNoScroll(true) 后只能通过标签切换）
     */
    public static class NoScrollViewPager extends ViewPager {
        /**
         * False by default, so the pager swipes like a normal ViewPager until setNoScroll(true) is
         * called.
         */
        private boolean noScroll = false;

        public NoScrollViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setNoScroll(boolean noScroll) {
            this.noScroll = noScroll;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // When noScroll is set, the superclass is never consulted, so swipes are neither
            // handled nor intercepted and touches stay with the child views.
            return !noScroll && super.onTouchEvent(ev);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return !noScroll && super.onInterceptTouchEvent(ev);
        }
    }
}
