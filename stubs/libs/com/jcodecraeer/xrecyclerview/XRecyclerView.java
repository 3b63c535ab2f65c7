// stubs/libs: replacement for XRecyclerView (library served by no registry), written from this
// app's callers only.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView with pull-to-refresh and load-more.
 * <p>
 * The caller's adapter is wrapped: row 0 is always the refresh header (zero height while hidden,
 * also when pulling is disabled), then the views given to addHeaderView, then the caller's rows,
 * then the footer row while loading more is enabled. Click positions therefore count the header
 * rows, and the caller's own notifyItem* calls are passed on with the positions as given: the
 * callers pass row positions (list index + 1).
 * <p>
 * getAdapter returns the caller's adapter. With an empty view set, the list is hidden and the
 * empty view shown while the caller's adapter has no rows.
 */
public class XRecyclerView extends RecyclerView {
    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_FOOTER = 10001;
    private static final int HEADER_INIT_INDEX = 10002;
    /** A pull moves the header by a third of the finger's way. */
    private static final float DRAG_RATE = 3;

    private final List<View> mHeaderViews = new ArrayList<>();
    private final ArrowRefreshHeader mRefreshHeader;
    private View mFootView;
    private CustomFooterViewCallBack footerViewCallBack;
    private WrapAdapter mWrapAdapter;
    private View mEmptyView;
    private LoadingListener mLoadingListener;

    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean isLoadingData = false;
    private boolean isNoMore = false;
    private float mLastY = -1;

    private final AdapterDataObserver mDataObserver = new DataObserver();

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRefreshHeader = new ArrowRefreshHeader(getContext());
        mRefreshHeader.mOwner = this;
        LoadingMoreFooter footView = new LoadingMoreFooter(getContext());
        footView.setVisibility(GONE);
        mFootView = footView;
    }

    /************************ settings ************************/

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        if (loadingMoreEnabled == enabled) return;
        loadingMoreEnabled = enabled;
        if (!enabled) {
            if (footerViewCallBack != null) {
                footerViewCallBack.onLoadMoreComplete(mFootView);
            } else if (mFootView instanceof LoadingMoreFooter) {
                ((LoadingMoreFooter) mFootView).setState(LoadingMoreFooter.STATE_COMPLETE);
            }
        }
        if (mWrapAdapter != null) mWrapAdapter.notifyDataSetChanged();
    }

    public void setRefreshProgressStyle(int style) {
        mRefreshHeader.setProgressStyle(style);
    }

    public void setLoadingMoreProgressStyle(int style) {
        if (mFootView instanceof LoadingMoreFooter) {
            ((LoadingMoreFooter) mFootView).setProgressStyle(style);
        }
    }

    public void setArrowImageView(int resId) {
        mRefreshHeader.setArrowImageView(resId);
    }

    /**
     * Replaces the footer row. The callback (if any) is told about the loading state and sets the
     * footer's state; without one, a LoadingMoreFooter follows the state itself.
     */
    public void setFootView(final View view, CustomFooterViewCallBack footerViewCallBack) {
        if (view == null) return;
        mFootView = view;
        this.footerViewCallBack = footerViewCallBack;
        if (mWrapAdapter != null) mWrapAdapter.notifyDataSetChanged();
    }

    public ArrowRefreshHeader getRefreshHeader() {
        return mRefreshHeader;
    }

    /** Adds a fixed row between the refresh header and the caller's rows. */
    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        if (mWrapAdapter != null) mWrapAdapter.notifyDataSetChanged();
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        mDataObserver.onChanged();
    }

    /************************ state ************************/

    public void refreshComplete() {
        mRefreshHeader.refreshComplete();
        setNoMore(false);
    }

    public void loadMoreComplete() {
        isLoadingData = false;
        if (footerViewCallBack != null) {
            footerViewCallBack.onLoadMoreComplete(mFootView);
        } else if (mFootView instanceof LoadingMoreFooter) {
            ((LoadingMoreFooter) mFootView).setState(LoadingMoreFooter.STATE_COMPLETE);
        }
    }

    public void setNoMore(boolean noMore) {
        isLoadingData = false;
        isNoMore = noMore;
        if (footerViewCallBack != null) {
            footerViewCallBack.onSetNoMore(mFootView, noMore);
        } else if (mFootView instanceof LoadingMoreFooter) {
            ((LoadingMoreFooter) mFootView).setState(noMore ? LoadingMoreFooter.STATE_NOMORE : LoadingMoreFooter.STATE_COMPLETE);
        }
    }

    /**
     * Called with the refresh header's visible height whenever it changes (pulling, releasing,
     * collapsing). For subclasses.
     */
    protected void onRefreshHeaderMove(int visibleHeight) {
    }

    /************************ adapter ************************/

    @Override
    public void setAdapter(Adapter adapter) {
        if (mWrapAdapter != null) {
            mWrapAdapter.adapter.unregisterAdapterDataObserver(mDataObserver);
        }
        if (adapter == null) {
            mWrapAdapter = null;
            super.setAdapter(null);
            return;
        }
        mWrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
        adapter.registerAdapterDataObserver(mDataObserver);
        mDataObserver.onChanged();
    }

    /** The caller's adapter, not the wrapper. */
    @Override
    public Adapter getAdapter() {
        return mWrapAdapter != null ? mWrapAdapter.adapter : null;
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        if (mWrapAdapter != null) mWrapAdapter.applySpans(layout);
    }

    /************************ pull and load more ************************/

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || !loadingMoreEnabled
                || isLoadingData || isNoMore || mWrapAdapter == null) {
            return;
        }
        if (mRefreshHeader.getState() >= ArrowRefreshHeader.STATE_REFRESHING) return;
        LayoutManager layoutManager = getLayoutManager();
        // Only linear and grid managers ever trigger load-more here; the library also handles
        // StaggeredGridLayoutManager, and it waits until the rows outnumber the laid-out children
        // before asking for more.
        if (!(layoutManager instanceof LinearLayoutManager) || layoutManager.getChildCount() == 0) return;
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        if (lastVisible >= mWrapAdapter.getItemCount() - 1) {
            isLoadingData = true;
            if (footerViewCallBack != null) {
                footerViewCallBack.onLoadingMore(mFootView);
            } else if (mFootView instanceof LoadingMoreFooter) {
                ((LoadingMoreFooter) mFootView).setState(LoadingMoreFooter.STATE_LOADING);
            }
            mLoadingListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Unlike the library, this stub does not check an enclosing AppBarLayout, so a
                // pull is taken here even while that bar is collapsed.
                if (isOnTop() && pullRefreshEnabled && mLoadingListener != null) {
                    mRefreshHeader.onMove(deltaY / DRAG_RATE);
                    if (mRefreshHeader.getVisibleHeight() > 0
                            && mRefreshHeader.getState() < ArrowRefreshHeader.STATE_REFRESHING) {
                        // The pull moves the header, not the list.
                        return false;
                    }
                }
                break;
            default:
                mLastY = -1;
                if (isOnTop() && pullRefreshEnabled && mLoadingListener != null) {
                    if (mRefreshHeader.releaseAction()) {
                        mLoadingListener.onRefresh();
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** The refresh header row is laid out, i.e. the list shows its top. */
    private boolean isOnTop() {
        return mRefreshHeader.getParent() != null;
    }

    /************************ empty view and data ************************/

    private class DataObserver extends AdapterDataObserver {
        @Override
        public void onChanged() {
            if (mWrapAdapter != null) {
                mWrapAdapter.notifyDataSetChanged();
                checkEmpty();
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            mWrapAdapter.notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeInserted(positionStart, itemCount);
            checkEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeRemoved(positionStart, itemCount);
            checkEmpty();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            for (int i = 0; i < itemCount; i++) {
                mWrapAdapter.notifyItemMoved(fromPosition + i, toPosition + i);
            }
        }

        private void checkEmpty() {
            if (mWrapAdapter != null && mEmptyView != null) {
                boolean empty = mWrapAdapter.adapter.getItemCount() == 0;
                mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
                XRecyclerView.this.setVisibility(empty ? View.GONE : View.VISIBLE);
            }
        }
    }

    private static class SimpleViewHolder extends ViewHolder {
        SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class WrapAdapter extends Adapter<ViewHolder> {
        final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
        }

        int headersCount() {
            return 1 + mHeaderViews.size();
        }

        boolean isRefreshHeader(int position) {
            return position == 0;
        }

        boolean isHeader(int position) {
            return position >= 1 && position < headersCount();
        }

        boolean isFooter(int position) {
            return loadingMoreEnabled && position == getItemCount() - 1;
        }

        boolean isReservedType(int viewType) {
            return viewType == TYPE_REFRESH_HEADER || viewType == TYPE_FOOTER
                    || (viewType >= HEADER_INIT_INDEX && viewType < HEADER_INIT_INDEX + mHeaderViews.size());
        }

        @Override
        public int getItemCount() {
            return headersCount() + adapter.getItemCount() + (loadingMoreEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (isRefreshHeader(position)) return TYPE_REFRESH_HEADER;
            if (isHeader(position)) return HEADER_INIT_INDEX + position - 1;
            if (isFooter(position)) return TYPE_FOOTER;
            // The caller's view types are not checked here: a type of 10000 or more can be taken
            // for the refresh header, a header or the footer, where the library throws
            // IllegalStateException.
            return adapter.getItemViewType(position - headersCount());
        }

        @Override
        public long getItemId(int position) {
            int adjPosition = position - headersCount();
            if (position >= headersCount() && adjPosition < adapter.getItemCount()) {
                return adapter.getItemId(adjPosition);
            }
            return -1;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new SimpleViewHolder(fullRow(mRefreshHeader));
            } else if (viewType >= HEADER_INIT_INDEX && viewType < HEADER_INIT_INDEX + mHeaderViews.size()) {
                return new SimpleViewHolder(fullRow(mHeaderViews.get(viewType - HEADER_INIT_INDEX)));
            } else if (viewType == TYPE_FOOTER) {
                return new SimpleViewHolder(fullRow(mFootView));
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        private View fullRow(View view) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp == null) {
                view.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else if (!(lp instanceof LayoutParams)) {
                view.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lp.height));
            }
            return view;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (isReservedType(holder.getItemViewType())) return;
            adapter.onBindViewHolder(holder, position - headersCount());
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (isReservedType(holder.getItemViewType())) return;
            adapter.onBindViewHolder(holder, position - headersCount(), payloads);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            applySpans(recyclerView.getLayoutManager());
            adapter.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            adapter.onDetachedFromRecyclerView(recyclerView);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onViewAttachedToWindow(ViewHolder holder) {
            if (!isReservedType(holder.getItemViewType())) adapter.onViewAttachedToWindow(holder);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (!isReservedType(holder.getItemViewType())) adapter.onViewDetachedFromWindow(holder);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onViewRecycled(ViewHolder holder) {
            if (!isReservedType(holder.getItemViewType())) adapter.onViewRecycled(holder);
        }

        @Override
        @SuppressWarnings("unchecked")
        public boolean onFailedToRecycleView(ViewHolder holder) {
            if (!isReservedType(holder.getItemViewType())) return adapter.onFailedToRecycleView(holder);
            return false;
        }

        /** Header and footer rows take the whole width of a grid. */
        void applySpans(LayoutManager manager) {
            if (!(manager instanceof GridLayoutManager)) return;
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            final GridLayoutManager.SpanSizeLookup callerLookup = gridManager.getSpanSizeLookup();
            if (callerLookup instanceof WrapSpanLookup) return;
            // This stub keeps the caller's own span lookup for its rows; the library replaces it,
            // giving each caller row one span and header and footer rows the full width.
            gridManager.setSpanSizeLookup(new WrapSpanLookup(gridManager, callerLookup));
        }

        private class WrapSpanLookup extends GridLayoutManager.SpanSizeLookup {
            private final GridLayoutManager gridManager;
            private final GridLayoutManager.SpanSizeLookup callerLookup;

            WrapSpanLookup(GridLayoutManager gridManager, GridLayoutManager.SpanSizeLookup callerLookup) {
                this.gridManager = gridManager;
                this.callerLookup = callerLookup;
            }

            @Override
            public int getSpanSize(int position) {
                if (mWrapAdapter == null) return 1;
                if (mWrapAdapter.isRefreshHeader(position) || mWrapAdapter.isHeader(position) || mWrapAdapter.isFooter(position)) {
                    return gridManager.getSpanCount();
                }
                return callerLookup.getSpanSize(position - mWrapAdapter.headersCount());
            }
        }
    }

    public interface LoadingListener {

        void onRefresh();

        void onLoadMore();
    }
}
