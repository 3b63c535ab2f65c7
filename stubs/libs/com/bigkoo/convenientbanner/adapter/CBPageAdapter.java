// stubs/libs: replacement for ConvenientBanner's page adapter (library served by no registry),
// written from this app's callers only.
package com.bigkoo.convenientbanner.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.List;

/**
 * Pages over the caller's list (the same list object, so changes to it show after
 * notifyDataSetChanged). Each page gets a new Holder from the creator. When looping, the pager
 * holds many rounds of the list and positions are mapped back with toRealPosition.
 */
public class CBPageAdapter<T> extends PagerAdapter {
    /** Rounds of the list a looping pager holds; it starts in the middle one. */
    private static final int LOOP_ROUNDS = 300;

    protected List<T> mDatas;
    protected CBViewHolderCreator holderCreator;
    private boolean canLoop = true;
    private OnItemClickListener onItemClickListener;

    public CBPageAdapter(CBViewHolderCreator holderCreator, List<T> datas) {
        this.holderCreator = holderCreator;
        this.mDatas = datas;
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public boolean isLooping() {
        return canLoop && getRealCount() > 1;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public int getRealCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public int toRealPosition(int position) {
        int realCount = getRealCount();
        if (realCount == 0) return 0;
        return position % realCount;
    }

    /** The pager position of the list's first entry in the middle round (0 when not looping). */
    public int getStartPosition() {
        return isLooping() ? getRealCount() * (LOOP_ROUNDS / 2) : 0;
    }

    @Override
    public int getCount() {
        return isLooping() ? getRealCount() * LOOP_ROUNDS : getRealCount();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object instantiateItem(ViewGroup container, int position) {
        final int realPosition = toRealPosition(position);
        Holder<T> holder = (Holder<T>) holderCreator.createHolder();
        View view = holder.createView(container.getContext());
        // A holder may hand back a view from inside its inflated layout.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (mDatas != null && realPosition < mDatas.size()) {
            holder.UpdateUI(container.getContext(), realPosition, mDatas.get(realPosition));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(realPosition);
                }
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
