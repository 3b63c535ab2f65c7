/*
 * Shows the entries of a shared list whose name or pinyin contains the trimmed query, ignoring
 * case, with an empty-state label when nothing matches. bindDatas and bindQueryText both rerun
 * filter, which rebuilds mResults in place so the adapter built over that same list sees the
 * change. Tapping a result finishes the host with RESULT_OK and puts the entity under "data".
 */
package cn.dorralia.mooc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.views.city.CityEntity;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Description:选择学校/院系/专业页（FragSelectBase）中的搜索结果：名称或拼音含搜索词的条目，
 * 点击后与列表相同，以 RESULT_OK 和 "data" 返回所选条目。
 */
public class FragSearchCity extends JuniorBaseFrag {

    /**
     * FragSelectBase 的 mDatas，同一个列表
     */
    private List<CityEntity> mDatas = new ArrayList<>();
    /**
     * The adapter's backing list. It is never reassigned, only cleared and refilled.
     */
    private List<CityEntity> mResults = new ArrayList<>();
    /**
     * Always trimmed and non-null, so an empty or whitespace-only query matches nothing.
     */
    private String mQuery = "";
    private CommonAdapter<CityEntity> adapter;
    private TextView mEmptyView;

    @Override
    public int setFragLayoutId() {
        return R.layout.frag_search_city;
    }

    @Override
    public void initViews(View view) {
        mEmptyView = (TextView) view.findViewById(R.id.search_city_empty);
        mEmptyView.setText(FragBaseRecy.EMPTY_TEXT);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.search_city_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(mwf.get()));
        adapter = new CommonAdapter<CityEntity>(mwf.get(), R.layout.item_city, mResults) {
            @Override
            protected void convert(ViewHolder holder, CityEntity entity, int position) {
                TextView textView = holder.getView(R.id.tv_name);
                textView.setText(entity.getName());
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Positions outside the current results are ignored.
                if (position >= 0 && position < mResults.size()) {
                    Intent intent = new Intent();
                    // Compiles only because CityEntity is Serializable or Parcelable, which are
                    // the types putExtra accepts.
                    intent.putExtra("data", mResults.get(position));
                    mwf.get().setResult(Activity.RESULT_OK, intent);
                    mwf.get().finish();
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
        // bindDatas may already have run before the views existed. Calling filter here applies
        // that earlier query and sets the empty label.
        filter();
    }

    /**
     * 列表数据（整理索引之后）及当前的搜索词
     */
    public void bindDatas(List<CityEntity> datas, String queryText) {
        // The list is held, not copied, so changes its owner makes later show up on the next
        // filter.
        mDatas = datas == null ? new ArrayList<CityEntity>() : datas;
        bindQueryText(queryText);
    }

    public void bindQueryText(String queryText) {
        mQuery = queryText == null ? "" : queryText.trim();
        filter();
    }

    private void filter() {
        mResults.clear();
        if (mQuery.length() > 0) {
            // Both sides are lower-cased with the default locale. For example, the query "Bei"
            // matches the pinyin "beijing".
            String query = mQuery.toLowerCase(Locale.getDefault());
            for (CityEntity entity : mDatas) {
                String name = entity.getName();
                String pinyin = entity.getPinyin();
                if ((name != null && name.toLowerCase(Locale.getDefault()).contains(query))
                        || (pinyin != null && pinyin.toLowerCase(Locale.getDefault()).contains(query))) {
                    mResults.add(entity);
                }
            }
        }
        // Before initViews the adapter is null, so only the results are rebuilt. After that, the
        // empty label shows whenever nothing matches, including for an empty query.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            mEmptyView.setVisibility(mResults.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
