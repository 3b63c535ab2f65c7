/*
 * Builds the search landing page from two child fragments: the saved search history, fetched in
 * onCreate, and the server's hot search list. The history fragment is added when the view
 * finishes. onReset requests the hot list and, when either list has entries, runs onViewFinish
 * again and adds the hot fragment, otherwise it shows onNetworkError.
 */
package cn.dorralia.mooc.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dorralia.library.base.BaseFragment;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.model.SearchHotModel;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.utils.SearchHistoryHelper;

import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SearchContentFragment extends BaseFragment {

    /**
     * Fetched only in onCreate. initView and the hot-list reply both test this value.
     */
    private List<String> historyList;

    private SearchHistoryFragment searchHistoryFragment;
    private SearchHotFragment searchHotFragment;

    public static SearchContentFragment newInstance() {
        SearchContentFragment fragment = new SearchContentFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        historyList = SearchHistoryHelper.getSearchHistory();
    }

    private void initView(View view) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The history container gets a fragment only when history has entries, but the transaction
        // is committed either way.
        if (historyList != null && historyList.size() > 0) {

            searchHistoryFragment = SearchHistoryFragment.newInstance();
            fragmentTransaction.add(R.id.search_history, searchHistoryFragment);
        }
        fragmentTransaction.commit();
    }

    @Override
    protected View getContentView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.fragment_search_content, (ViewGroup) getRootView(), false);
    }

    @Override
    protected void onViewFinish() {
        super.onViewFinish();
        initView(getRootView());
    }

    @Override
    protected void onReset() {
        requestHotList();
    }

    private void requestHotList() {
        LinkedHashMap<String, String> maps = new LinkedHashMap<>();
        // The hot-list request sends no parameters.
        HttpUtils.execPostReq(this, "/search/hotSearchList", maps, new JsonCallback<LzyResponse<ArrayList<SearchHotModel>>>(this, false) {

            @Override
            public void onSuccess(Response<LzyResponse<ArrayList<SearchHotModel>>> response) {
                ArrayList<SearchHotModel> list = response.body().rows;
                // && binds tighter than ||, so the hot fragment is added when there are hot terms
                // or there is history. In the second case list may be null or empty and is still
                // passed as "searchHotList".
                if (list != null && list.size() > 0 || (historyList != null && historyList.size() > 0)) {
                    // This re-runs initView, so with history present another SearchHistoryFragment
                    // is added to search_history.
                    onViewFinish();
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    searchHotFragment = SearchHotFragment.newInstance();
                    searchHotFragment.getArguments().putParcelableArrayList("searchHotList", list);
                    fragmentTransaction.add(R.id.search_hot, searchHotFragment);
                    fragmentTransaction.commit();
                } else {
                    onNetworkError();
                }
            }

            @Override
            public void onError(Response<LzyResponse<ArrayList<SearchHotModel>>> response) {
                super.onError(response);
                // An error, like a reply with no hot terms and no history, ends in onNetworkError.
                onNetworkError();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SearchContentFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SearchContentFragment");
    }
}
