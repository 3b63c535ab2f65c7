// stubs/libs: replacement for ConvenientBanner (library served by no registry), written from this
// app's callers only.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.adapter.CBPageAdapter;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bigkoo.convenientbanner.view.CBLoopViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A page banner: a pager over the caller's list (pages made by a holder creator), an optional row
 * of indicator dots, page callbacks and clicks with positions in the caller's list, looping and
 * timed turning.
 */
public class ConvenientBanner<T> extends RelativeLayout {
    public enum PageIndicatorAlign {
        CENTER_HORIZONTAL
    }

    private final CBLoopViewPager viewPager;
    private final LinearLayout loPageTurningPoint;
    private final List<ImageView> mPointViews = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private List<T> mDatas;
    private int[] page_indicatorId;
    private CBPageAdapter pageAdapter;
    private ViewPager.OnPageChangeListener onPageChangeListener;
    private OnItemClickListener onItemClickListener;
    private long autoTurningTime;
    /** Turning was asked for (it pauses while a finger is down). */
    private boolean canTurn;

    private final Runnable adSwitchTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                int next = viewPager.getCurrentItem() + 1;
                if (next >= adapter.getCount()) {
                    next = viewPager.getFirstItem();
                }
                viewPager.setCurrentItem(next);
            }
            handler.postDelayed(this, autoTurningTime);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        // The attributes reach only RelativeLayout, so a canLoop set in the layout XML has no
        // effect and looping starts on. The library reads that attribute here.
        super(context, attrs);
        viewPager = new CBLoopViewPager(context);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        loPageTurningPoint = new LinearLayout(context);
        loPageTurningPoint.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams pointLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pointLp.addRule(ALIGN_PARENT_BOTTOM);
        pointLp.addRule(ALIGN_PARENT_RIGHT);
        int margin = dp(10);
        pointLp.setMargins(margin, margin, margin, margin);
        addView(loPageTurningPoint, pointLp);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrolled(toReal(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                int real = toReal(position);
                showPoint(real);
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageSelected(real);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private int toReal(int position) {
        PagerAdapter adapter = viewPager.getAdapter();
        return adapter instanceof CBPageAdapter ? ((CBPageAdapter) adapter).toRealPosition(position) : position;
    }

    public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List<T> datas) {
        this.mDatas = datas;
        pageAdapter = new CBPageAdapter<>(holderCreator, mDatas);
        pageAdapter.setOnItemClickListener(onItemClickListener);
        viewPager.setAdapter(pageAdapter, viewPager.isCanLoop());
        if (page_indicatorId != null) {
            setPageIndicator(page_indicatorId);
        }
        return this;
    }

    /** Rebuilds the pages and dots from the list given to setPages (or the pager's own adapter). */
    public void notifyDataSetChanged() {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) return;
        adapter.notifyDataSetChanged();
        viewPager.recenter();
        if (page_indicatorId != null) {
            setPageIndicator(page_indicatorId);
        }
    }

    /** Dots, one per entry: ids[0] for the others, ids[1] for the current one. */
    public ConvenientBanner setPageIndicator(int[] page_indicatorId) {
        this.page_indicatorId = page_indicatorId;
        loPageTurningPoint.removeAllViews();
        mPointViews.clear();
        if (mDatas == null) return this;
        int padding = dp(5);
        for (int i = 0; i < mDatas.size(); i++) {
            ImageView pointView = new ImageView(getContext());
            pointView.setPadding(padding, 0, padding, 0);
            pointView.setImageResource(page_indicatorId[0]);
            mPointViews.add(pointView);
            loPageTurningPoint.addView(pointView);
        }
        showPoint(viewPager.getRealItem());
        return this;
    }

    private void showPoint(int realPosition) {
        if (page_indicatorId == null) return;
        for (int i = 0; i < mPointViews.size(); i++) {
            mPointViews.get(i).setImageResource(page_indicatorId[i == realPosition ? 1 : 0]);
        }
    }

    /** Moves the dots from the right edge to the centre (the one place the app asks for). */
    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        // The align argument is never read, so the dots always move to the centre. The library's
        // setPageIndicatorAlign places them at the left, right or centre, as asked.
        LayoutParams lp = (LayoutParams) loPageTurningPoint.getLayoutParams();
        lp.addRule(ALIGN_PARENT_RIGHT, 0);
        lp.addRule(CENTER_HORIZONTAL);
        loPageTurningPoint.setLayoutParams(lp);
        return this;
    }

    public ConvenientBanner setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
        return this;
    }

    public ConvenientBanner setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        if (pageAdapter != null) {
            pageAdapter.setOnItemClickListener(onItemClickListener);
        }
        return this;
    }

    public void setCanLoop(boolean canLoop) {
        viewPager.setCanLoop(canLoop);
    }

    /** false keeps the pages from being swiped by hand. */
    public void setManualPageable(boolean manualPageable) {
        viewPager.setCanScroll(manualPageable);
    }

    public CBLoopViewPager getViewPager() {
        return viewPager;
    }

    /** Turns to the next page every autoTurningTime ms until stopTurning. */
    public ConvenientBanner startTurning(long autoTurningTime) {
        canTurn = true;
        this.autoTurningTime = autoTurningTime;
        handler.removeCallbacks(adSwitchTask);
        handler.postDelayed(adSwitchTask, autoTurningTime);
        return this;
    }

    public void stopTurning() {
        canTurn = false;
        handler.removeCallbacks(adSwitchTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
            // The finger is lifted: turning goes on.
            if (canTurn) {
                startTurning(autoTurningTime);
            }
        } else if (action == MotionEvent.ACTION_DOWN) {
            // A finger on the banner pauses turning.
            handler.removeCallbacks(adSwitchTask);
        }
        return super.dispatchTouchEvent(ev);
    }
}
