/*
 * Shows an empty favourites list. It reuses the list setup from FragBaseRecy, hides the search
 * box, turns off pull-to-refresh and load-more, and sets an empty-state text and image. Page start
 * and end are reported to MobclickAgent on resume and pause.
 */
package cn.dorralia.mooc.fragment;

import android.view.View;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.views.EditSearchView;

import com.umeng.analytics.MobclickAgent;

/*
 * @Description: 资源收藏
 */

public class ResourcesCollectionFragment extends FragBaseRecy {

    /**
     * 应用中没有收藏资源的操作，也没有资源收藏列表的接口，因此这里只显示没有收藏记录
     */
    @Override
    public void setupView(View rootView) {
        // Base setup runs first, and the lines below adjust what it prepared.
        super.setupView(rootView);
        EditSearchView editSearchView = (EditSearchView) rootView.findViewById(R.id.edit_search);
        editSearchView.setVisibility(View.GONE);
        xRecyclerView.setPullRefreshEnabled(false);
        xRecyclerView.setLoadingMoreEnabled(false);
        setEmptyView("暂无收藏记录", R.mipmap.nscbg);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ResourcesCollectionFragment"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ResourcesCollectionFragment");
    }
}
