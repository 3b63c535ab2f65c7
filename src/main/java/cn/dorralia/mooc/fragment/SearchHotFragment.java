/*
 * Shows a ranked list of hot search terms that the creator places in the arguments as a Parcelable
 * list under SEARCH_HOT_LIST. If that list is missing or empty, nothing is made visible and no
 * adapter is set. Each row shows a rank icon chosen by its position, and tapping a row runs the
 * term through SearchFragment.search. HotAdapter and HotViewHolder are static nested classes. They
 * reach the fragment only through the ItemClickListener it passes in.
 */
package cn.dorralia.mooc.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorralia.library.base.BaseFragment;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.SearchHotModel;
import cn.dorralia.mooc.widget.ItemClickListener;

import java.util.List;

/**
 * 搜索热词
 */

public class SearchHotFragment extends BaseFragment implements ItemClickListener {

    /**
     * This is the arguments key the creator must use for the hot list. newInstance only supplies
     * an empty Bundle, so the caller has to fill it before the view is created.
     */
    static final String SEARCH_HOT_LIST = "searchHotList";

    private RecyclerView mRecyclerView;
    private List<SearchHotModel> hotModels;

    public SearchHotFragment() {
    }

    public static SearchHotFragment newInstance() {
        SearchHotFragment fragment = new SearchHotFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_hot, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.search_hot_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        // getArguments() is used without a null check, so the fragment must come from newInstance.
        // A missing key gives null, and updateView then does nothing.
        hotModels = getArguments().getParcelableArrayList(SEARCH_HOT_LIST);

        updateView();

    }

    private void updateView() {
        if (null != hotModels && hotModels.size() > 0) {
            // The hot section is looked up in the activity's view hierarchy, not in this
            // fragment's own view. It must therefore already be attached there when onViewCreated
            // runs.
            getActivity().findViewById(R.id.search_hot_layout).setVisibility(View.VISIBLE);
            mRecyclerView.setAdapter(new HotAdapter(hotModels, this));
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // hotModels is non-null here because an adapter, and so a clickable row, exists only when
        // the list had items.
        search(hotModels.get(position).getHotSearchName());
    }

    private void search(String keyword) {
        // This expects the same layout as the history fragment: a SearchFragment at content_layout
        // in the manager that holds this fragment. Otherwise the cast fails or the lookup gives
        // null.
        SearchFragment searchFragment = (SearchFragment) getFragmentManager().findFragmentById(R.id.content_layout);
        searchFragment.search(keyword);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Forwards a click anywhere on the row to the listener, together with the row's adapter
     * position.
     */
    private static class HotViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView textView;
        ImageView imageView;
        ItemClickListener listener;

        public HotViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.item_search_hot_content);
            imageView = (ImageView) itemView.findViewById(R.id.item_search_hot_icon);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        public void setHot(SearchHotModel model) {
            textView.setText(model.getHotSearchName());

            // The icon follows the row's adapter position. Positions 0, 1 and 2 get the first,
            // second and third icons. Any later row, for example position 5, gets the default
            // icon.
            switch (getAdapterPosition()) {
                case 0:
                    imageView.setImageResource(R.mipmap.search_hot_first);
                    break;
                case 1:
                    imageView.setImageResource(R.mipmap.search_hot_second);
                    break;
                case 2:
                    imageView.setImageResource(R.mipmap.search_hot_third);
                    break;
                default:
                    imageView.setImageResource(R.mipmap.search_hot_def);
                    break;

            }
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * Holds the same list object it is given, not a copy. getItemCount assumes a non-null list,
     * which updateView guarantees by setting the adapter only for a non-empty list.
     */
    private static class HotAdapter extends RecyclerView.Adapter<HotViewHolder> {

        List<SearchHotModel> hotModels;
        ItemClickListener listener;

        public HotAdapter(List<SearchHotModel> hotModels, ItemClickListener listener) {
            this.hotModels = hotModels;
            this.listener = listener;
        }

        @Override
        public HotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            HotViewHolder holder = new HotViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_search_hot, parent, false), listener);

            return holder;
        }

        @Override
        public void onBindViewHolder(HotViewHolder holder, int position) {
            holder.setHot(hotModels.get(position));
        }

        @Override
        public int getItemCount() {
            return hotModels.size();
        }
    }
}
