package cn.dorralia.mooc.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Grid that, once auto-measure is turned off (setAutoMeasureEnabled(false)), measures every item
 * and wraps all of its rows, so a list inside a scrolling page shows in full instead of in a box
 * of its own. Each row is as tall as its tallest cell.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    private final Rect mInsets = new Rect();

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        int spanCount = getSpanCount();
        int cellWidth = (widthSize - getPaddingLeft() - getPaddingRight()) / spanCount;
        int itemCount = state.getItemCount();
        int height = 0;
        int rowHeight = 0;
        for (int i = 0; i < itemCount; i++) {
            int childHeight = measureItemHeight(recycler, i, cellWidth);
            rowHeight = Math.max(rowHeight, childHeight);
            if (i % spanCount == spanCount - 1 || i == itemCount - 1) {
                height += rowHeight;
                rowHeight = 0;
            }
        }
        height += getPaddingTop() + getPaddingBottom();

        int width = widthSize;
        if (heightMode == View.MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == View.MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        if (widthMode == View.MeasureSpec.UNSPECIFIED) {
            width = getMinimumWidth();
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Measures item i in a cell of the given width and returns its height with margins and the
     * item decorations' insets.
     */
    private int measureItemHeight(RecyclerView.Recycler recycler, int position, int cellWidth) {
        View child = recycler.getViewForPosition(position);
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        calculateItemDecorationsForChild(child, mInsets);
        int horizontal = lp.leftMargin + lp.rightMargin + mInsets.left + mInsets.right;
        int vertical = lp.topMargin + lp.bottomMargin + mInsets.top + mInsets.bottom;
        int childWidthSpec = ViewGroup.getChildMeasureSpec(
                View.MeasureSpec.makeMeasureSpec(cellWidth, View.MeasureSpec.EXACTLY), horizontal,
                lp.width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), vertical, lp.height);
        child.measure(childWidthSpec, childHeightSpec);
        int childHeight = child.getMeasuredHeight() + vertical;
        recycler.recycleView(child);
        return childHeight;
    }
}
