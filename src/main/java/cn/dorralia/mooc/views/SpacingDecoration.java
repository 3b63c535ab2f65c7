package cn.dorralia.mooc.views;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.dorralia.library.common.DensityUtils;

/**
 * Even gaps between the cells of a grid: hSpacing between columns and vSpacing between rows, in
 * dp. With includeEdge the same gaps also run along the list's outer edges; without it the cells
 * touch the edges and only the inner gaps are left. Each column gets the same share of the gaps,
 * so all cells keep one width.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private final float mHorizontalSpacing;
    private final float mVerticalSpacing;
    private final boolean mIncludeEdge;

    public SpacingDecoration(float hSpacing, float vSpacing, boolean includeEdge) {
        mHorizontalSpacing = hSpacing;
        mVerticalSpacing = vSpacing;
        mIncludeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = 1;
        int column = 0;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            column = position % spanCount;
        }
        int h = DensityUtils.dp2px(parent.getContext(), mHorizontalSpacing);
        int v = DensityUtils.dp2px(parent.getContext(), mVerticalSpacing);

        if (mIncludeEdge) {
            outRect.left = h - column * h / spanCount;
            outRect.right = (column + 1) * h / spanCount;
            if (position < spanCount) {
                outRect.top = v;
            }
            outRect.bottom = v;
        } else {
            outRect.left = column * h / spanCount;
            outRect.right = h - (column + 1) * h / spanCount;
            if (position >= spanCount) {
                outRect.top = v;
            }
        }
    }
}
