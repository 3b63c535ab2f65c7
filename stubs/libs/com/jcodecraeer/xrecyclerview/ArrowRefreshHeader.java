// stubs/libs: replacement for XRecyclerView's ArrowRefreshHeader (library served by no registry),
// written from this app's callers only.
package com.jcodecraeer.xrecyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.progressindicator.AVLoadingIndicatorView;

/**
 * The pull-to-refresh row (row 0 of an XRecyclerView). Its visible height follows the pull; past
 * mMeasuredHeight a release starts refreshing.
 */
public class ArrowRefreshHeader extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_RELEASE_TO_REFRESH = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_DONE = 3;

    private static final int CONTENT_HEIGHT_DP = 60;
    private static final int ANIM_DURATION = 300;

    /** Height of the fully shown header; pulling past it arms the refresh. */
    public int mMeasuredHeight;

    private final LinearLayout mContainer;
    private final ImageView mArrowImageView;
    private final SimpleViewSwitcher mProgressBar;
    private final TextView mStatusTextView;
    private int mState = STATE_NORMAL;
    private ValueAnimator mAnimator;
    /** Told about every height change (XRecyclerView forwards it to onRefreshHeaderMove). */
    XRecyclerView mOwner;

    public ArrowRefreshHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mMeasuredHeight = (int) (CONTENT_HEIGHT_DP * getResources().getDisplayMetrics().density);

        // The container is the part whose height changes; its content sticks to the bottom.
        mContainer = new LinearLayout(context);
        mContainer.setGravity(Gravity.BOTTOM);
        addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        mContainer.addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mMeasuredHeight));

        mArrowImageView = new ImageView(context);
        content.addView(mArrowImageView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mProgressBar = new SimpleViewSwitcher(context);
        mProgressBar.setView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        mProgressBar.setVisibility(GONE);
        content.addView(mProgressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mStatusTextView = new TextView(context);
        mStatusTextView.setTextColor(Color.GRAY);
        LayoutParams textLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLp.leftMargin = mMeasuredHeight / 6;
        content.addView(mStatusTextView, textLp);
        showState(STATE_NORMAL);
    }

    public void setArrowImageView(int resid) {
        mArrowImageView.setImageResource(resid);
    }

    public void setProgressStyle(int style) {
        // Every style, including the system one, gets an AVLoadingIndicatorView here. The library
        // sets a plain small ProgressBar for ProgressStyle.SysProgress and uses this view only for
        // the other styles.
        AVLoadingIndicatorView progressView = new AVLoadingIndicatorView(getContext());
        progressView.setIndicatorColor(0xffB5B5B5);
        progressView.setIndicatorId(style);
        mProgressBar.setView(progressView);
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        if (state == mState) return;
        showState(state);
    }

    private void showState(int state) {
        mState = state;
        switch (state) {
            case STATE_NORMAL:
                mArrowImageView.setVisibility(VISIBLE);
                // The arrow is set straight to its angle. The library turns it with a short rotate
                // animation.
                mArrowImageView.setRotation(0);
                mProgressBar.setVisibility(GONE);
                mStatusTextView.setText("下拉刷新");
                break;
            case STATE_RELEASE_TO_REFRESH:
                mArrowImageView.setVisibility(VISIBLE);
                // The turn to 180 degrees happens at once, where the library animates it.
                mArrowImageView.setRotation(180);
                mProgressBar.setVisibility(GONE);
                mStatusTextView.setText("释放立即刷新");
                break;
            case STATE_REFRESHING:
                mArrowImageView.setVisibility(GONE);
                mProgressBar.setVisibility(VISIBLE);
                mStatusTextView.setText("正在刷新...");
                break;
            case STATE_DONE:
                mArrowImageView.setVisibility(GONE);
                mProgressBar.setVisibility(GONE);
                mStatusTextView.setText("刷新完成");
                break;
        }
    }

    public int getVisibleHeight() {
        return mContainer.getLayoutParams().height;
    }

    public void setVisibleHeight(int height) {
        if (height < 0) height = 0;
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        if (lp.height == height) return;
        lp.height = height;
        mContainer.setLayoutParams(lp);
        if (mOwner != null) mOwner.onRefreshHeaderMove(height);
    }

    /** A pull of delta pixels (positive = down). */
    public void onMove(float delta) {
        if (getVisibleHeight() > 0 || delta > 0) {
            stopAnimation();
            setVisibleHeight((int) delta + getVisibleHeight());
            if (mState <= STATE_RELEASE_TO_REFRESH) {
                setState(getVisibleHeight() > mMeasuredHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
            }
        }
    }

    /**
     * The finger was lifted. Returns true when this starts a refresh.
     */
    public boolean releaseAction() {
        boolean isOnRefresh = false;
        int height = getVisibleHeight();
        if (height > mMeasuredHeight && mState < STATE_REFRESHING) {
            setState(STATE_REFRESHING);
            isOnRefresh = true;
        }
        if (mState == STATE_REFRESHING) {
            smoothScrollTo(mMeasuredHeight);
        } else {
            smoothScrollTo(0);
        }
        return isOnRefresh;
    }

    public void refreshComplete() {
        if (mState != STATE_REFRESHING && getVisibleHeight() == 0) {
            setState(STATE_NORMAL);
            return;
        }
        setState(STATE_DONE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                reset();
            }
        }, 200);
    }

    public void reset() {
        smoothScrollTo(0);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState == STATE_DONE) setState(STATE_NORMAL);
            }
        }, ANIM_DURATION + 200);
    }

    private void smoothScrollTo(int destHeight) {
        stopAnimation();
        mAnimator = ValueAnimator.ofInt(getVisibleHeight(), destHeight);
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void stopAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A header scrolled away mid-animation is left at its target height.
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.end();
        }
        super.onDetachedFromWindow();
    }
}
