package cn.dorralia.mooc.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.dorralia.mooc.cInterface.IDataCallback;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

/**
 * 首页列表: an XRecyclerView that also reports the pull-to-refresh header's visible height, so the
 * home page can fade its search bar while the header is pulled down, and takes its load-more
 * footer without a footer callback.
 */
public class HomeRecyView extends XRecyclerView {

    private IDataCallback<Integer> mHeaderListener;

    public HomeRecyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the footer row; a LoadingMoreFooter (such as RecyFootView) follows the loading
     * state itself.
     */
    public void setFootView(View view) {
        setFootView(view, null);
    }

    /**
     * The listener gets the header's visible height in pixels each time it changes: growing while
     * pulled, shrinking back to 0 when released or when the refresh is done.
     */
    public void setHeaderListener(IDataCallback<Integer> listener) {
        mHeaderListener = listener;
    }

    @Override
    protected void onRefreshHeaderMove(int visibleHeight) {
        if (mHeaderListener != null) {
            mHeaderListener.onItemClick(visibleHeight);
        }
    }
}
