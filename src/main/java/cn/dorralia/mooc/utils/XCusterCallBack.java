package cn.dorralia.mooc.utils;

import android.view.View;

import com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack;
import com.jcodecraeer.xrecyclerview.LoadingMoreFooter;

/**
 * Footer callback given to XRecyclerView.setFootView. A loading footer (such as RecyFootView) is
 * switched to its loading, complete or no-more state; any other footer view (such as a save
 * button) is left as it is, so it stays shown as the last row.
 */
public class XCusterCallBack implements CustomFooterViewCallBack {

    @Override
    public void onLoadingMore(View yourFooterView) {
        if (yourFooterView instanceof LoadingMoreFooter) {
            ((LoadingMoreFooter) yourFooterView).setState(LoadingMoreFooter.STATE_LOADING);
        }
    }

    @Override
    public void onLoadMoreComplete(View yourFooterView) {
        if (yourFooterView instanceof LoadingMoreFooter) {
            ((LoadingMoreFooter) yourFooterView).setState(LoadingMoreFooter.STATE_COMPLETE);
        }
    }

    @Override
    public void onSetNoMore(View yourFooterView, boolean noMore) {
        if (yourFooterView instanceof LoadingMoreFooter) {
            ((LoadingMoreFooter) yourFooterView).setState(noMore ? LoadingMoreFooter.STATE_NOMORE
                    : LoadingMoreFooter.STATE_COMPLETE);
        }
    }
}
