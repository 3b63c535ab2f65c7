/*
 * Turns the adapter's entities into a scrolling list grouped by index letter, with a touchable
 * letter bar along the right edge. setAdapter and setDatas or notifyDataSetChanged all lead to
 * onDataChanged. onDataChanged builds the rows with getIndex, sorts them, inserts a title before
 * each letter's group, and hands the rows both to the RealAdapter and to the IndexBar. Touching
 * the bar maps the finger's height to a letter, and scrollToIndex moves that letter's title row to
 * the top. The RealAdapter builds and binds every row through the current IndexableAdapter, so
 * mAdapter must be set before any rows exist.
 */
package cn.dorralia.mooc.views.city;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.dorralia.library.common.DensityUtils;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 索引列表: a list of entities filed under their index letter (the pinyin initial of a Chinese
 * name, the first letter of a Latin one, "#" for anything else), with a title row before each
 * letter's group and a bar of the letters along the right edge. Touching the bar jumps to that
 * letter's group; with setOverlayStyle_Center the touched letter also shows large in the middle.
 */
public class IndexableLayout extends FrameLayout {

    /** Groups by index letter only; inside a group the entities keep the order of the list. */
    public static final int MODE_FAST = 0;
    /** Groups by index letter, and inside a group sorts by the whole index field. */
    public static final int MODE_ALL_LETTERS = 1;

    /**
     * Index of entities whose field is null, blank, or starts with neither a Latin letter nor a
     * common Chinese character; compareIndex sorts it after every letter.
     */
    private static final String OTHER_INDEX = "#";
    /**
     * The first character of each pinyin initial in the Chinese collation order, with the letters
     * they start.
     */
    private static final String INITIAL_BOUNDS = "阿芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
    /**
     * Matched to INITIAL_BOUNDS by position: the bound at position i starts the letter at position
     * i. Both strings hold 23 characters and must keep one length, since getIndex reads one with
     * the other's loop index.
     */
    private static final String INITIAL_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    /**
     * Used both to place a Chinese character between the bounds and to order whole fields in
     * MODE_ALL_LETTERS.
     */
    private final Collator mCollator = Collator.getInstance(Locale.CHINA);
    /**
     * Posts the IndexCallback so it runs on the main thread after the current pass has finished,
     * even when indexing was started from the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private RecyclerView mRecy;
    private IndexBar mIndexBar;
    private TextView mCenterOverlay;

    private IndexableAdapter mAdapter;
    private final RealAdapter mRealAdapter = new RealAdapter();
    private int mCompareMode = MODE_FAST;

    /**
     * Registered with the current adapter by setAdapter; a first setDatas and any later change
     * both lead to a full re-index.
     */
    private final DataObserver mDataObserver = new DataObserver() {
        @Override
        public void onInited() {
            onDataChanged();
        }

        @Override
        public void onChanged() {
            onDataChanged();
        }
    };

    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The list is added first and the bar second, so the FrameLayout draws the bar over the list's
     * right edge. The bar's height comes from its own onMeasure, 18dp for each letter.
     */
    private void init(Context context) {
        mRecy = new RecyclerView(context);
        mRecy.setVerticalScrollBarEnabled(false);
        mRecy.setOverScrollMode(View.OVER_SCROLL_NEVER);
        addView(mRecy, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mIndexBar = new IndexBar(context);
        LayoutParams barParams = new LayoutParams(DensityUtils.dp2px(context, 24), ViewGroup.LayoutParams.WRAP_CONTENT);
        barParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        addView(mIndexBar, barParams);
    }

    /**
     * The list lays out nothing until it is given a layout manager here; scrollToIndex works with
     * whichever one is set.
     */
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecy.setLayoutManager(layoutManager);
    }

    /**
     * Unregistering from the old adapter stops its changes from re-indexing this layout. When the
     * new adapter has no list yet, indexing waits for its setDatas, which reaches the observer's
     * onInited.
     */
    public <T extends IndexableEntity> void setAdapter(IndexableAdapter<T> adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataObserver(mDataObserver);
        }
        mAdapter = adapter;
        adapter.registerDataObserver(mDataObserver);
        mRecy.setAdapter(mRealAdapter);
        if (adapter.getItems() != null) {
            onDataChanged();
        }
    }

    /**
     * @param mode MODE_FAST or MODE_ALL_LETTERS
     */
    public void setCompareMode(int mode) {
        // Setting the mode it already has skips a needless re-index of every entity.
        if (mCompareMode == mode) {
            return;
        }
        mCompareMode = mode;
        if (mAdapter != null && mAdapter.getItems() != null) {
            onDataChanged();
        }
    }

    /**
     * While the index bar is touched, the touched letter shows large in the middle of the list.
     */
    public void setOverlayStyle_Center() {
        // Calling this twice adds nothing, so only one overlay exists. Because it is added last,
        // the FrameLayout draws it above the list and the bar.
        if (mCenterOverlay != null) {
            return;
        }
        mCenterOverlay = new TextView(getContext());
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xAA333333);
        background.setCornerRadius(DensityUtils.dp2px(getContext(), 8));
        mCenterOverlay.setBackground(background);
        mCenterOverlay.setTextColor(Color.WHITE);
        mCenterOverlay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        mCenterOverlay.setGravity(Gravity.CENTER);
        mCenterOverlay.setVisibility(GONE);
        int size = DensityUtils.dp2px(getContext(), 72);
        LayoutParams params = new LayoutParams(size, size);
        params.gravity = Gravity.CENTER;
        addView(mCenterOverlay, params);
    }

    /**
     * Indexes the adapter's entities again and shows them, then tells the adapter's IndexCallback
     * on the main thread.
     */
    @SuppressWarnings("unchecked")
    private void onDataChanged() {
        // Indexing runs on the calling thread. The callback receives the same list object that the
        // RealAdapter shows.
        final IndexableAdapter adapter = mAdapter;
        if (adapter == null) {
            return;
        }
        List<IndexableEntity> datas = adapter.getItems();
        final List<EntityWrapper<IndexableEntity>> rows = buildRows(datas);
        mRealAdapter.setRows(rows);
        mIndexBar.setIndexes(collectIndexes(rows));

        final IndexableAdapter.IndexCallback callback = adapter.getIndexCallback();
        if (callback != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinished(rows);
                }
            });
        }
    }

    /**
     * Trace: "Beijing", "#1", "Anhui" get B, #, A; sorted they become A, B, #. The result is title
     * A, Anhui (original 2), title B, Beijing (0), title #, #1 (1).
     */
    private List<EntityWrapper<IndexableEntity>> buildRows(List<IndexableEntity> datas) {
        List<EntityWrapper<IndexableEntity>> contents = new ArrayList<>();
        if (datas != null) {
            for (int i = 0; i < datas.size(); i++) {
                IndexableEntity entity = datas.get(i);
                String index = getIndex(entity.getFieldIndexBy());
                // Writes the computed letter back into the entity itself, so the caller's objects
                // change too.
                entity.setFieldPinyinIndexBy(index);
                contents.add(EntityWrapper.content(index, entity, i));
            }
        }
        // Collections.sort is stable, so in MODE_FAST entities under one letter keep their order
        // from the list. In MODE_ALL_LETTERS a null field sorts as an empty string.
        Collections.sort(contents, new Comparator<EntityWrapper<IndexableEntity>>() {
            @Override
            public int compare(EntityWrapper<IndexableEntity> o1, EntityWrapper<IndexableEntity> o2) {
                int byIndex = compareIndex(o1.getIndex(), o2.getIndex());
                if (byIndex != 0 || mCompareMode != MODE_ALL_LETTERS) {
                    return byIndex;
                }
                String f1 = o1.getData().getFieldIndexBy();
                String f2 = o2.getData().getFieldIndexBy();
                return mCollator.compare(f1 == null ? "" : f1, f2 == null ? "" : f2);
            }
        });

        List<EntityWrapper<IndexableEntity>> rows = new ArrayList<>();
        String lastIndex = null;
        for (EntityWrapper<IndexableEntity> content : contents) {
            // The rows are already sorted, so each letter's entities sit together and get exactly
            // one title.
            if (!content.getIndex().equals(lastIndex)) {
                lastIndex = content.getIndex();
                rows.add(EntityWrapper.<IndexableEntity>title(lastIndex));
            }
            rows.add(content);
        }
        return rows;
    }

    /** "A" to "Z" in order, "#" after them. */
    private static int compareIndex(String i1, String i2) {
        boolean other1 = OTHER_INDEX.equals(i1);
        boolean other2 = OTHER_INDEX.equals(i2);
        // "#" equals "#", and it is greater than any letter. Letters compare as plain strings, so
        // "A" comes before "B".
        if (other1 || other2) {
            return other1 == other2 ? 0 : (other1 ? 1 : -1);
        }
        return i1.compareTo(i2);
    }

    private static List<String> collectIndexes(List<? extends EntityWrapper<?>> rows) {
        List<String> indexes = new ArrayList<>();
        for (EntityWrapper<?> row : rows) {
            if (row.getItemType() == EntityWrapper.TYPE_TITLE) {
                indexes.add(row.getIndex());
            }
        }
        return indexes;
    }

    /**
     * The index letter of a name: its first letter for a Latin initial, the pinyin initial for a
     * Chinese one (found by the Chinese collation against INITIAL_BOUNDS), else "#".
     */
    private String getIndex(String field) {
        if (field == null) {
            return OTHER_INDEX;
        }
        String trimmed = field.trim();
        if (trimmed.isEmpty()) {
            return OTHER_INDEX;
        }
        char first = trimmed.charAt(0);
        // Lower-case initials are upper-cased, so "anhui" and "Anhui" share the group A.
        if ((first >= 'A' && first <= 'Z') || (first >= 'a' && first <= 'z')) {
            return String.valueOf(Character.toUpperCase(first));
        }
        // The range is the basic block of CJK Unified Ideographs; any other character falls
        // through to "#".
        if (first >= '\u4e00' && first <= '\u9fa5') {
            String ch = String.valueOf(first);
            // The loop relies on the bounds being in ascending collation order. It keeps the last
            // bound the character is not below and stops at the first bound above it. A character
            // below the second bound, or below the first, stays at 0, which is A. One at or above
            // the third bound but below the fourth gets 2, which is C.
            int letter = 0;
            for (int i = 1; i < INITIAL_BOUNDS.length(); i++) {
                if (mCollator.compare(ch, String.valueOf(INITIAL_BOUNDS.charAt(i))) >= 0) {
                    letter = i;
                } else {
                    break;
                }
            }
            return String.valueOf(INITIAL_LETTERS.charAt(letter));
        }
        return OTHER_INDEX;
    }

    /** Scrolls the list so that the title row of this letter is at the top. */
    private void scrollToIndex(String index) {
        // Returns -1 when no title carries this letter, for example before any rows are set, and
        // then the list is left where it is.
        int position = mRealAdapter.getTitlePosition(index);
        if (position < 0) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = mRecy.getLayoutManager();
        // scrollToPositionWithOffset with offset 0 puts the title at the very top. A plain
        // scrollToPosition only scrolls far enough to bring the row into view.
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else if (layoutManager != null) {
            layoutManager.scrollToPosition(position);
        }
    }

    /**
     * The rows the RecyclerView shows: title rows and content rows, built and bound through the
     * IndexableAdapter. A tap on a content row goes to its OnItemContentClickListener.
     */
    private class RealAdapter extends RecyclerView.Adapter<ViewHolder> {
        /**
         * The list onDataChanged built, held by reference. Every position the RecyclerView uses
         * indexes into it.
         */
        private List<EntityWrapper<IndexableEntity>> mRows = new ArrayList<>();

        void setRows(List<EntityWrapper<IndexableEntity>> rows) {
            mRows = rows;
            notifyDataSetChanged();
        }

        /**
         * A linear scan, called once for each new letter the finger reaches on the bar.
         */
        int getTitlePosition(String index) {
            for (int i = 0; i < mRows.size(); i++) {
                EntityWrapper<IndexableEntity> row = mRows.get(i);
                if (row.getItemType() == EntityWrapper.TYPE_TITLE && row.getIndex().equals(index)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getItemViewType(int position) {
            return mRows.get(position).getItemType();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == EntityWrapper.TYPE_TITLE) {
                return mAdapter.onCreateTitleViewHolder(parent);
            }
            final ViewHolder holder = mAdapter.onCreateContentViewHolder(parent);
            // The listener is attached once, when the holder is created. Holders are reused for
            // other rows, so the position is read only at click time.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @SuppressWarnings("unchecked")
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    IndexableAdapter.OnItemContentClickListener listener = mAdapter.getOnItemContentClickListener();
                    // NO_POSITION shows up when the row is being removed or the data changed
                    // before the next layout; the click is then dropped.
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        EntityWrapper<IndexableEntity> row = mRows.get(position);
                        listener.onItemClick(v, row.getOriginalPosition(), position, row.getData());
                    }
                }
            });
            return holder;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            EntityWrapper<IndexableEntity> row = mRows.get(position);
            if (row.getItemType() == EntityWrapper.TYPE_TITLE) {
                mAdapter.onBindTitleViewHolder(holder, row.getIndex());
            } else {
                mAdapter.onBindContentViewHolder(holder, row.getData());
            }
        }

        @Override
        public int getItemCount() {
            return mRows.size();
        }
    }

    /**
     * The letters of the groups present, one under the other. Touching or sliding over a letter
     * jumps to its group.
     */
    private class IndexBar extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float mLetterHeight;
        /**
         * The letters in the order of their title rows, so a letter's place on the bar follows the
         * list.
         */
        private List<String> mIndexes = new ArrayList<>();
        /**
         * Place of the letter under the finger, or -1 when the bar is not touched. The bar draws
         * this letter in blue.
         */
        private int mTouched = -1;

        IndexBar(Context context) {
            super(context);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
            mLetterHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
        }

        void setIndexes(List<String> indexes) {
            mIndexes = indexes;
            requestLayout();
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // 18dp for each letter plus padding, so five letters ask for 90dp. resolveSize lets
            // the parent cap that height.
            int height = resolveSize((int) (mLetterHeight * mIndexes.size()) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mIndexes.isEmpty()) {
                return;
            }
            // Letters share the height actually given, so a capped bar packs them closer instead
            // of clipping them.
            float rowHeight = (float) getHeight() / mIndexes.size();
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            for (int i = 0; i < mIndexes.size(); i++) {
                mPaint.setColor(i == mTouched ? 0xFF2196F3 : 0xFF666666);
                float centerY = rowHeight * i + rowHeight / 2f;
                canvas.drawText(mIndexes.get(i), getWidth() / 2f, centerY - (fm.bottom + fm.top) / 2f, mPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning false on an empty bar lets the touch reach the list underneath.
            if (mIndexes.isEmpty()) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // Maps height to a letter by proportion: with height 90, five letters and y
                    // 40, 40 / 90 * 5 = 2.2, so the third letter. The clamp holds a finger above
                    // or below the bar to the first or last letter.
                    int touched = (int) (event.getY() / getHeight() * mIndexes.size());
                    touched = Math.max(0, Math.min(touched, mIndexes.size() - 1));
                    // Only a change of letter scrolls the list, so sliding within one letter does
                    // not scroll it again on every move.
                    if (touched != mTouched) {
                        mTouched = touched;
                        String index = mIndexes.get(touched);
                        scrollToIndex(index);
                        if (mCenterOverlay != null) {
                            mCenterOverlay.setText(index);
                            mCenterOverlay.setVisibility(VISIBLE);
                        }
                        invalidate();
                    }
                    // Keeps a scrolling parent from taking over the drag while the finger slides
                    // along the bar.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Clearing the touched letter lets the next touch on the same letter scroll
                    // the list again. It also returns that letter to grey.
                    mTouched = -1;
                    if (mCenterOverlay != null) {
                        mCenterOverlay.setVisibility(GONE);
                    }
                    invalidate();
                    return true;
            }
            return true;
        }
    }
}
