// stubs/libs: replacement for ConvenientBanner's pager (library served by no registry), written
// from this app's callers only.
package com.bigkoo.convenientbanner.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.bigkoo.convenientbanner.adapter.CBPageAdapter;

/**
 * The banner's ViewPager: looping over a CBPageAdapter, and swiping that can be switched off.
 */
public class CBLoopViewPager extends ViewPager {
    private boolean canScroll = true;
    private boolean canLoop = true;

    public CBLoopViewPager(Context context) {
        super(context);
    }

    public void setAdapter(PagerAdapter adapter, boolean canLoop) {
        this.canLoop = canLoop;
        if (adapter instanceof CBPageAdapter) {
            ((CBPageAdapter) adapter).setCanLoop(canLoop);
        }
        super.setAdapter(adapter);
        setCurrentItem(getFirstItem(), false);
    }

    public boolean isCanLoop() {
        return canLoop;
    }

    /** Switches looping, staying on the same entry of the list. */
    public void setCanLoop(boolean canLoop) {
        PagerAdapter adapter = getAdapter();
        if (!(adapter instanceof CBPageAdapter)) {
            this.canLoop = canLoop;
            return;
        }
        if (this.canLoop == canLoop) return;
        int realItem = getRealItem();
        this.canLoop = canLoop;
        CBPageAdapter pageAdapter = (CBPageAdapter) adapter;
        pageAdapter.setCanLoop(canLoop);
        super.setAdapter(pageAdapter);
        setCurrentItem(pageAdapter.getStartPosition() + realItem, false);
    }

    public int getFirstItem() {
        PagerAdapter adapter = getAdapter();
        return adapter instanceof CBPageAdapter ? ((CBPageAdapter) adapter).getStartPosition() : 0;
    }

    public int getRealItem() {
        PagerAdapter adapter = getAdapter();
        return adapter instanceof CBPageAdapter ? ((CBPageAdapter) adapter).toRealPosition(getCurrentItem()) : getCurrentItem();
    }

    /**
     * After the list changed size: a looping pager near either end of its rounds goes back to the
     * same entry in the middle round.
     */
    public void recenter() {
        PagerAdapter adapter = getAdapter();
        if (!(adapter instanceof CBPageAdapter)) return;
        CBPageAdapter pageAdapter = (CBPageAdapter) adapter;
        if (!pageAdapter.isLooping()) return;
        int current = getCurrentItem();
        int realCount = pageAdapter.getRealCount();
        if (current < realCount || current >= pageAdapter.getCount() - realCount) {
            setCurrentItem(pageAdapter.getStartPosition() + pageAdapter.toRealPosition(current), false);
        }
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canScroll && super.onInterceptTouchEvent(ev);
    }
}
