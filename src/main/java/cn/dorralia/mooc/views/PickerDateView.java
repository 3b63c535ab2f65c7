package cn.dorralia.mooc.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import cn.dorralia.library.common.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器: a wheel of texts, the selected one in the middle in a larger dark text and its
 * neighbours above and below in smaller, fainter text. Dragging up or down moves the wheel; when
 * the finger lifts, the text nearest the middle becomes the selection and onSelect gets it. A tap
 * above or below the middle selects that neighbour.
 */
public class PickerDateView extends View {

    /** Texts shown above and below the selected one. */
    private static final int SIDE_COUNT = 2;
    private static final int SELECTED_COLOR = 0xFF333333;
    private static final int SIDE_COLOR = 0xFF999999;

    private List<String> mDataList = new ArrayList<>();
    private int mSelected;

    private Paint mPaint;
    private float mMaxTextSize;
    private float mMinTextSize;

    /** Finger travel since the selection last moved; positive when the wheel is pulled down. */
    private float mMoveLen = 0;
    private float mLastDownY;
    private float mDownY;
    private boolean mDragged;
    private int mTouchSlop;

    private onSelectListener mSelectListener;

    public PickerDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, context.getResources().getDisplayMetrics());
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
        mTouchSlop = DensityUtils.dp2px(context, 4);
    }

    public interface onSelectListener {
        void onSelect(String text);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    /**
     * Shows a copy of datas with the entry at selected (held to the list's range) in the middle.
     * A listener already set hears of the new selection, so what it holds matches what is shown.
     */
    public void setData(List<String> datas, int selected) {
        mDataList = new ArrayList<>(datas);
        mMoveLen = 0;
        if (mDataList.isEmpty()) {
            mSelected = 0;
        } else {
            mSelected = Math.max(0, Math.min(selected, mDataList.size() - 1));
            performSelect();
        }
        invalidate();
    }

    private void performSelect() {
        if (mSelectListener != null && mSelected < mDataList.size()) {
            mSelectListener.onSelect(mDataList.get(mSelected));
        }
    }

    /** Height of one row: the view shows the selection and SIDE_COUNT rows on each side. */
    private float itemHeight() {
        int h = getHeight();
        if (h <= 0) {
            return mMaxTextSize * 2;
        }
        return (float) h / (SIDE_COUNT * 2 + 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wantedHeight = (int) (mMaxTextSize * 2 * (SIDE_COUNT * 2 + 1));
        int height = resolveSize(wantedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int wantedWidth = (int) (mMaxTextSize * 4);
        int width = resolveSize(wantedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDataList.isEmpty()) {
            return;
        }
        float rowH = itemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        for (int offset = -SIDE_COUNT - 1; offset <= SIDE_COUNT + 1; offset++) {
            int index = mSelected + offset;
            if (index < 0 || index >= mDataList.size()) {
                continue;
            }
            float y = centerY + offset * rowH + mMoveLen;
            float distance = Math.abs(y - centerY) / rowH;
            float scale = Math.max(0f, 1f - distance / (SIDE_COUNT + 1));
            mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * scale);
            mPaint.setColor(distance < 0.5f ? SELECTED_COLOR : SIDE_COLOR);
            mPaint.setAlpha((int) (255 * Math.max(0.3f, scale)));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            float baseline = y - (fm.bottom + fm.top) / 2f;
            canvas.drawText(mDataList.get(index), centerX, baseline, mPaint);
        }
        // Two thin lines frame the selected row.
        mPaint.setColor(Color.LTGRAY);
        mPaint.setAlpha(255);
        canvas.drawRect(0, centerY - rowH / 2f, getWidth(), centerY - rowH / 2f + 1, mPaint);
        canvas.drawRect(0, centerY + rowH / 2f - 1, getWidth(), centerY + rowH / 2f, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDataList.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastDownY = event.getY();
                mDownY = event.getY();
                mDragged = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    mDragged = true;
                }
                mMoveLen += event.getY() - mLastDownY;
                mLastDownY = event.getY();
                shiftByMove();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (!mDragged) {
                    // A tap on a neighbour row selects it.
                    float rowH = itemHeight();
                    int rows = Math.round((event.getY() - getHeight() / 2f) / rowH);
                    mSelected = Math.max(0, Math.min(mSelected + rows, mDataList.size() - 1));
                } else {
                    mMoveLen += event.getY() - mLastDownY;
                    shiftByMove();
                    // Snap to the row nearest the middle.
                    if (mMoveLen > itemHeight() / 2f && mSelected > 0) {
                        mSelected--;
                    } else if (mMoveLen < -itemHeight() / 2f && mSelected < mDataList.size() - 1) {
                        mSelected++;
                    }
                }
                mMoveLen = 0;
                invalidate();
                performSelect();
                break;
            case MotionEvent.ACTION_CANCEL:
                mMoveLen = 0;
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Turns whole rows of finger travel into moves of the selection, stopping at either end of
     * the list.
     */
    private void shiftByMove() {
        float rowH = itemHeight();
        while (mMoveLen > rowH) {
            if (mSelected == 0) {
                mMoveLen = Math.min(mMoveLen, rowH / 2f);
                break;
            }
            mSelected--;
            mMoveLen -= rowH;
        }
        while (mMoveLen < -rowH) {
            if (mSelected == mDataList.size() - 1) {
                mMoveLen = Math.max(mMoveLen, -rowH / 2f);
                break;
            }
            mSelected++;
            mMoveLen += rowH;
        }
    }
}
