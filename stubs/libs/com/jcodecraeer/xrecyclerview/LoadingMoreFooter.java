// stubs/libs: replacement for XRecyclerView's LoadingMoreFooter (library served by no registry),
// written from this app's callers only.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.progressindicator.AVLoadingIndicatorView;

/**
 * The list's last row while loading more is enabled: a progress view and a line of text that
 * follow the loading state. Subclasses may replace the children and override setProgressStyle /
 * setState; the constructor calls neither.
 */
public class LoadingMoreFooter extends LinearLayout {
    public static final int STATE_LOADING = 0;
    public static final int STATE_COMPLETE = 1;
    public static final int STATE_NOMORE = 2;

    /**
     * The three texts are fixed here, whereas the library reads its defaults from string resources
     * and lets callers change them with hint setters.
     */
    private static final String TEXT_LOADING = "正在加载...";
    private static final String TEXT_DONE = "加载完成";
    private static final String TEXT_NOMORE = "没有更多了";

    private SimpleViewSwitcher mProgressBar;
    private TextView mText;

    public LoadingMoreFooter(Context context) {
        super(context);
        initDefaultViews();
    }

    public LoadingMoreFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaultViews();
    }

    private void initDefaultViews() {
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = dp(10);
        setPadding(0, padding, 0, padding);

        mProgressBar = new SimpleViewSwitcher(getContext());
        mProgressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mProgressBar.setView(new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall));
        addView(mProgressBar);

        mText = new TextView(getContext());
        mText.setText(TEXT_LOADING);
        mText.setTextColor(Color.GRAY);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(dp(10), 0, 0, 0);
        mText.setLayoutParams(lp);
        addView(mText);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public void setProgressStyle(int style) {
        // This stub always installs an indicator view, whereas the library switches back to a
        // small system ProgressBar for its system-progress style.
        AVLoadingIndicatorView progressView = new AVLoadingIndicatorView(getContext());
        progressView.setIndicatorColor(0xffB5B5B5);
        progressView.setIndicatorId(style);
        mProgressBar.setView(progressView);
    }

    public void setState(int state) {
        switch (state) {
            case STATE_LOADING:
                mProgressBar.setVisibility(View.VISIBLE);
                mText.setText(TEXT_LOADING);
                setVisibility(View.VISIBLE);
                break;
            case STATE_COMPLETE:
                mText.setText(TEXT_DONE);
                setVisibility(View.GONE);
                break;
            case STATE_NOMORE:
                mText.setText(TEXT_NOMORE);
                mProgressBar.setVisibility(View.GONE);
                setVisibility(View.VISIBLE);
                break;
        }
    }
}
