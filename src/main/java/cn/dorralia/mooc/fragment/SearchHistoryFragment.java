/*
 * Shows saved search keywords in a two-column grid and lets the user rerun one or clear them all.
 * The history is read from SearchHistoryHelper once, in onViewCreated, and the section is made
 * visible and given an adapter only when at least one entry exists. Tapping an entry finds the
 * SearchFragment in R.id.content_layout and calls its search. Clearing writes null to the
 * "searchHistoryList" preference and hides the section.
 */
package cn.dorralia.mooc.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dorralia.library.base.BaseFragment;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.adapter.SearchHistoryAdapter;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.DialogMgr;
import cn.dorralia.mooc.utils.SearchHistoryHelper;
import cn.dorralia.mooc.views.SpacingDecoration;
import cn.dorralia.mooc.widget.FullyGridLayoutManager;
import cn.dorralia.mooc.widget.ItemClickListener;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史
 */

public class SearchHistoryFragment extends BaseFragment implements ItemClickListener {

    private View mRootView;
    private RecyclerView mRecyclerView;
    /**
     * This list backs the adapter, and click positions index straight into it.
     */
    private List<String> historyList = new ArrayList<>();

    public SearchHistoryFragment() {
    }

    public static SearchHistoryFragment newInstance() {
        SearchHistoryFragment fragment = new SearchHistoryFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_history, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view.findViewById(R.id.search_history_layout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.search_history_recycler_view);

        FullyGridLayoutManager gridLayoutManager = new FullyGridLayoutManager(getContext(), 2);
        gridLayoutManager.setAutoMeasureEnabled(false);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.addItemDecoration(new SpacingDecoration(3.0f, 3.0f, false));

        view.findViewById(R.id.search_history_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearHistoryDialog();
            }
        });

        // A null or empty result from the helper adds nothing, so the check below then leaves the
        // section hidden.
        List<String> list = SearchHistoryHelper.getSearchHistory();
        if (list != null && list.size() > 0) {
            historyList.addAll(list);
        }

        // With no entries the section's visibility stays as the layout defines it, and the
        // RecyclerView gets no adapter.
        if (historyList.size() > 0) {
            mRootView.setVisibility(View.VISIBLE);
            mRecyclerView.setAdapter(new SearchHistoryAdapter(historyList, this));
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        search(historyList.get(position));
    }

    private void search(String keyword) {
        // The cast assumes that the manager holding this fragment also holds a SearchFragment at
        // content_layout. Any other fragment there fails the cast, and an empty slot gives null.
        SearchFragment searchFragment = (SearchFragment) getFragmentManager().findFragmentById(R.id.content_layout);
        searchFragment.search(keyword);
    }

    private void showClearHistoryDialog() {
        DialogMgr.showDialog(getActivity(), "温馨提示", "确定要清除历史记录吗？", "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the stored preference is cleared and the section hidden. historyList and
                // the adapter keep their entries, so the section stays gone until the view is
                // rebuilt and reloads the history.
                DorraliaPrefs.getPref().putStringSet("searchHistoryList", null);
                mRootView.setVisibility(View.GONE);
            }
        }, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end for analytics are paired across onResume and onPause.
        MobclickAgent.onPageStart("SearchHistoryFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SearchHistoryFragment");
    }
}
