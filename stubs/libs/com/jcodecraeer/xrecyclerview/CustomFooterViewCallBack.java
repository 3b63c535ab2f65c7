// stubs/libs: replacement for XRecyclerView's footer callback (library served by no registry),
// written from this app's callers only.
package com.jcodecraeer.xrecyclerview;

import android.view.View;

/**
 * Told about the footer's state when the footer set with XRecyclerView.setFootView is not a
 * LoadingMoreFooter.
 */
public interface CustomFooterViewCallBack {

    void onLoadingMore(View yourFooterView);

    void onLoadMoreComplete(View yourFooterView);

    void onSetNoMore(View yourFooterView, boolean noMore);
}
