/*
 * Runs one keyword search against "/search/search" when its view is created and lists the matching
 * course names with the keyword highlighted. The keyword and the grade, kind and major filters
 * come from its arguments Bundle, which is the one SearchFragment fills. resultModels is a single
 * list shared by the fragment, the adapter and the click listener. The success callback clears it,
 * refills it and then notifies the adapter. Tapping a row builds a CourseClassifyModel and opens
 * FragLessonEntry, going through an authorization check first when the stored buyState is not 1.
 */
package cn.dorralia.mooc.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dorralia.library.base.BaseFragment;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.cInterface.IDataCallback;
import cn.dorralia.mooc.model.CourseClassifyModel;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.model.SearchResultModel;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.DataAuthUtils;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.widget.ItemClickListener;

import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索结果
 */

public class SearchResultFragment extends BaseFragment {

    private RecyclerView mRecyclerView;

    private View mSearchNotResultView;

    /**
     * The adapter holds this same list object, so refilling it in place and calling
     * notifyDataSetChanged is enough. Assigning a new list to this field would leave the adapter
     * showing the old one.
     */
    private List<SearchResultModel> resultModels = new ArrayList<>();

    public SearchResultFragment() {

    }

    /**
     * No arguments are set here. The creator must call setArguments before the view is created, as
     * SearchFragment does, because onViewCreated, search and the adapter all call getArguments()
     * without a null check.
     */
    public static SearchResultFragment newInstance() {
        SearchResultFragment searchResultFragment = new SearchResultFragment();

        return searchResultFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_result, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.search_result_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        // The adapter starts with the empty list and fills when the request returns.
        // itemClickListener is a field initializer, so it already exists when this line runs.
        mRecyclerView.setAdapter(new ResultAdapter(resultModels, itemClickListener));

        mSearchNotResultView = view.findViewById(R.id.search_not_result);

        // A missing keyword gives null, and that null is put into the request parameters
        // unchanged.
        String keyword = getArguments().getString(SearchFragment.SEARCH_KEYWORD);
        search(keyword);
    }

    private void searchNotResult(int visibility) {
        mSearchNotResultView.setVisibility(visibility);
    }

    private final ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            SearchResultModel model = resultModels.get(position);
            // classifyModel is final because the authorization callback captures it. It carries
            // only the id and name taken from the tapped row.
            final CourseClassifyModel classifyModel = new CourseClassifyModel();
            classifyModel.setId(model.getCourseId());
            classifyModel.setcName(model.getCourseName());
            // A missing "buyState" counts as 1 and opens the lesson screen directly. Any other
            // value routes through checkBjgmAuth, whose callback opens the same screen with the
            // same "flag_data" bundle.
            int res = DorraliaPrefs.getPref().getInt("buyState", 1);
            if(res != 1){
                DataAuthUtils dataAuthUtils = new DataAuthUtils();
                dataAuthUtils.checkBjgmAuth(SearchResultFragment.this, classifyModel, new IDataCallback() {
                    @Override
                    public  void onItemClick(Object obj) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("flag_data", classifyModel);
                        JumpUtils.entryJunior(getActivity(), "", FragLessonEntry.class, bundle);
                    }
                });
            }else{
                Bundle bundle = new Bundle();
                bundle.putSerializable("flag_data", classifyModel);
                JumpUtils.entryJunior(getActivity(), "", FragLessonEntry.class, bundle);
            }
        }
    };

    private void search(String keyword) {
        // LinkedHashMap keeps the order keyword, cGrade, cKind, cMajor. A filter never set through
        // the selector is sent as null.
        Map<String, String> params = new LinkedHashMap<>();

        Bundle arguments = getArguments();

        String grade = arguments.getString(SearchFragment.SEARCH_GRADE);
        String kind = arguments.getString(SearchFragment.SEARCH_KIND);
        String major = arguments.getString(SearchFragment.SEARCH_MAJOR);

        params.put("keyword", keyword);
        params.put("cGrade", grade);
        params.put("cKind", kind);
        params.put("cMajor", major);
        HttpUtils.execPostReq(this, "/search/search", params, new JsonCallback<LzyResponse<List<SearchResultModel>>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<List<SearchResultModel>>> response) {
                // Clearing first means an empty reply leaves an empty list. For example, null or
                // zero rows show the no-result view, and the adapter is then notified with zero
                // items. The RecyclerView is made visible only in the non-empty branch.
                resultModels.clear();
                if (response.body().rows == null || response.body().rows.size() == 0) {
                    searchNotResult(View.VISIBLE);
                } else {
                    searchNotResult(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    resultModels.addAll(response.body().rows);
                }
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onError(Response<LzyResponse<List<SearchResultModel>>> response) {
                // On error the shared callback's handling runs first, then the no-result view is
                // shown. resultModels and the adapter are left unchanged.
                super.onError(response);
                searchNotResult(View.VISIBLE);
            }
        });
    }

    /**
     * Forwards a click anywhere on the row to the listener, together with the row's adapter
     * position.
     */
    private static class ResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView textView;
        ItemClickListener listener;

        ResultViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.item_search_result_content);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        /**
         * Picks the Html.fromHtml overload by API level. Android N and above use the flag overload
         * through setMsg, and older versions use the one-argument form. The name is parsed as
         * HTML, so both the highlight tag and any markup inside a course name are rendered.
         */
        public void setResult(String name) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setMsg(name);
            } else {
                textView.setText(Html.fromHtml(name));
            }
        }

        @TargetApi(Build.VERSION_CODES.N)
        private void setMsg(String htmlMsg) {

            textView.setText(Html.fromHtml(htmlMsg,
                    Html.FROM_HTML_MODE_COMPACT));// 第二个参数表示Html标签与换行之间的间距
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * An inner, non-static class, because onBindViewHolder needs the fragment's getArguments() to
     * read the keyword. Its resultModels field is given the fragment's own list.
     */
    private class ResultAdapter extends RecyclerView.Adapter<ResultViewHolder> {

        List<SearchResultModel> resultModels;
        ItemClickListener listener;

        public ResultAdapter(List<SearchResultModel> resultModels, ItemClickListener listener) {
            this.resultModels = resultModels;
            this.listener = listener;
        }

        @Override
        public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ResultViewHolder holder = new ResultViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_search_result, parent, false), listener);
            return holder;
        }

        @Override
        public void onBindViewHolder(ResultViewHolder holder, int position) {
            // Every occurrence of the keyword is wrapped in an orange font tag. For example, with
            // keyword "java", "Learn java" becomes "Learn <font color='#FF9600'>java</font>". Only
            // the row shows the wrapped name; the model keeps the plain one for the click handler.
            String keyword = getArguments().getString(SearchFragment.SEARCH_KEYWORD);

            String name = resultModels.get(position).getCourseName();
            // A null keyword leaves the name as it is. The replacement is literal and
            // case-sensitive, so the keyword "java" does not highlight "Java".
            if (null != keyword) {
                name = name.replace(keyword, "<font color='#FF9600'>" + keyword + "</font>");
            }
            holder.setResult(name);
        }

        @Override
        public int getItemCount() {
            return resultModels.size();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end for analytics are paired across onResume and onPause.
        MobclickAgent.onPageStart("SearchResultFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SearchResultFragment");
    }
}
