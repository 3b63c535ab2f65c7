/*
 * Draws 1px light-gray separators for a RecyclerView. getItemOffsets reserves one pixel below each
 * row (vertical) or to the right of each column, and onDraw paints into that gap, placed from each
 * child's bottom or right edge plus margin and translation so lines follow animating items. Any
 * orientation other than VERTICAL is treated as horizontal.
 */
package cn.dorralia.mooc.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表分割线: a 1px light-gray line after every row. With LinearLayoutManager.VERTICAL (1) the
 * lines run across below each row; with HORIZONTAL (0) they stand to the right of each column.
 */
public class DivisionItemLine extends RecyclerView.ItemDecoration {

    private static final int LINE_COLOR = 0xFFE5E5E5;

    private final int mOrientation;
    private final int mLineSize;
    private final Paint mPaint;

    /**
     * The context is not used; the line width is a fixed single pixel, not scaled by screen
     * density.
     */
    public DivisionItemLine(Context context, int orientation) {
        mOrientation = orientation;
        mLineSize = 1;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(LINE_COLOR);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // Reserving the gap matters because onDraw paints before the children, so a line
            // without its own space would be covered by the next item.
            outRect.set(0, 0, 0, mLineSize);
        } else {
            outRect.set(0, 0, mLineSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            drawHorizontalLines(c, parent);
        } else {
            drawVerticalLines(c, parent);
        }
    }

    private void drawHorizontalLines(Canvas canvas, RecyclerView parent) {
        // Lines span the list's width inside its padding, not each child's width.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // Only attached children are counted, so only items currently laid out get a line.
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding translationY keeps the line with its row during animations; for example
            // bottom 200, margin 8 and translation -10.4 give top 198.
            int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
            canvas.drawRect(left, top, right, top + mLineSize, mPaint);
        }
    }

    private void drawVerticalLines(Canvas canvas, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Same placement as the rows, on the x axis: right edge plus right margin plus rounded
            // translationX.
            int left = child.getRight() + lp.rightMargin + Math.round(child.getTranslationX());
            canvas.drawRect(left, top, left + mLineSize, bottom, mPaint);
        }
    }
}
