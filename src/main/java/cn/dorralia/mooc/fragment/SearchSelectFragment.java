/*
 * Drives a three-level grade → kind → major picker: grades load from the server on reset, picking
 * a grade requests its kinds, and picking a kind requests its majors, each reply filling a
 * RecyclerView through its list model. The three list models are the shared state: each click
 * handler sets its own model's selected position, clears the lists below it and starts the next
 * request, and each async reply checks the selection captured at request time before applying. The
 * finish menu action hands the selected ids back to the hosting activity as its result and closes
 * it.
 */
package cn.dorralia.mooc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cn.dorralia.library.base.BaseFragment;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.adapter.SearchSelectorGradeAdapter;
import cn.dorralia.mooc.adapter.SearchSelectorKindAdapter;
import cn.dorralia.mooc.adapter.SearchSelectorMajorAdapter;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.model.SearchGradeListModel;
import cn.dorralia.mooc.model.SearchKindBean;
import cn.dorralia.mooc.model.SearchKindListModel;
import cn.dorralia.mooc.model.SearchMajorListModel;
import cn.dorralia.mooc.model.SearchSelectorBean;
import cn.dorralia.mooc.model.SearchSelectorMajorBean;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.widget.OnItemClickListener;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SearchSelectFragment extends BaseFragment {

    private RecyclerView mGradeRecyclerView, mKindRecyclerView, mMajorRecyclerView;

    /**
     * Each model holds the list data and the selected position its adapter renders; initView
     * creates new instances every time it runs.
     */
    private SearchGradeListModel gradeListModel;
    private SearchKindListModel kindListModel;
    private SearchMajorListModel majorListModel;

    public SearchSelectFragment() {
    }

    public static SearchSelectFragment newInstance() {
        SearchSelectFragment fragment = new SearchSelectFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's options menu is not used, and onOptionsItemSelected never
        // receives the finish action.
        setHasOptionsMenu(true);
    }

    /**
     * The grade click handler refers to the kind and major fields that are assigned further down
     * in this method; they are read when a click happens, not when the handler is created.
     */
    private void initView(View view) {
        mGradeRecyclerView = (RecyclerView) view.findViewById(R.id.search_selector_grade_list);
        mGradeRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        gradeListModel = new SearchGradeListModel();
        mGradeRecyclerView.setAdapter(
                new SearchSelectorGradeAdapter(
                        gradeListModel,
                        new OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position, int childPosition) {
                                // Grade rows use the adapter position as-is, while the kind and
                                // major handlers subtract one; negative positions are ignored.
                                if (position >= 0) {
                                    gradeListModel.setSelectedPosition(position);
                                    mGradeRecyclerView.getAdapter().notifyDataSetChanged();
                                    // A reply replaces the kind list only while its grade is still selected. The
                                    // clear below empties the list and resets the selection to -1
                                    // right away, so an old kind can't be paired with the new
                                    // grade.
                                    requestKindList();
                                    kindListModel.setSelectedPosition(-1);
                                    kindListModel.getList().clear();
                                    mKindRecyclerView.getAdapter().notifyDataSetChanged();

                                    // Majors are cleared as well, because they belonged to the
                                    // previous grade and kind pair.
                                    if (majorListModel.getList() != null) {
                                        majorListModel.getList().clear();
                                        mMajorRecyclerView.getAdapter().notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                )
        );

        mKindRecyclerView = (RecyclerView) view.findViewById(R.id.search_selector_kind_list);
        mKindRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        kindListModel = new SearchKindListModel();
        // -1 means no kind is selected: requestMajorList returns early on it, and the finish
        // action leaves the kind out.
        kindListModel.setSelectedPosition(-1);
        mKindRecyclerView.setAdapter(
                new SearchSelectorKindAdapter(
                        kindListModel,
                        new OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position, int childPosition) {
                                if (position >= 0) {
                                    // Stored as position minus one. Clicking row 0 gives -1, which
                                    // requestMajorList treats as no kind, and clicking row 3
                                    // selects list index 2.
                                    kindListModel.setSelectedPosition(position - 1);
                                    mKindRecyclerView.getAdapter().notifyDataSetChanged();

                                    // Old majors are cleared before the request, so they are not
                                    // shown next to the newly chosen kind while the reply is
                                    // pending.
                                    majorListModel.getList().clear();
                                    mMajorRecyclerView.getAdapter().notifyDataSetChanged();
                                    requestMajorList();
                                }
                            }
                        }
                )
        );

        mMajorRecyclerView = (RecyclerView) view.findViewById(R.id.search_selector_major_list);
        mMajorRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        majorListModel = new SearchMajorListModel();
        mMajorRecyclerView.setAdapter(
                new SearchSelectorMajorAdapter(
                        majorListModel,
                        new OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position, int childPosition) {
                                if (position >= 0) {
                                    // Uses the same minus-one mapping as kinds, so row 0 gives -1
                                    // and the finish action then leaves the major out.
                                    majorListModel.setSelectedPosition(position - 1);
                                    mMajorRecyclerView.getAdapter().notifyDataSetChanged();
                                }
                            }
                        }
                )
        );
    }

    @Override
    protected View getContentView() {
        // The root view only supplies layout params; with attachToRoot false, nothing is attached
        // here.
        return LayoutInflater.from(getContext()).inflate(
                R.layout.fragment_search_select, (ViewGroup) getRootView(), false);
    }

    @Override
    protected void onViewFinish() {
        super.onViewFinish();
        // initView looks up the three lists inside getRootView(), so it runs once the content view
        // is in place.
        initView(getRootView());
    }

    @Override
    protected void onReset() {
        // Starts the chain: the grade list first, then on success the kind list for the selected
        // grade.
        requestGradeList();
    }

    /**
     * 获取年级列表
     * 地址：/search/getGradeList
     * 无参数
     **/
    private void requestGradeList() {
        String url = "/search/getGradeList";
        Map<String, String> params = new LinkedHashMap<>();
        HttpUtils.execPostReq(this, url, params,
                new JsonCallback<LzyResponse<List<SearchSelectorBean>>>(this, false) {
                    @Override
                    public void onSuccess(
                            Response<LzyResponse<List<SearchSelectorBean>>> response) {
                        List<SearchSelectorBean> gradeList = response.body().rows;
                        if (gradeList != null && gradeList.size() > 0) {
                            // Re-running onViewFinish calls initView again, which replaces all
                            // three models and adapters with new empty ones. The grades are
                            // therefore added to a fresh model instead of being appended to an
                            // earlier load.
                            onViewFinish();
                            gradeListModel.getGradeList().addAll(gradeList);
                            mGradeRecyclerView.getAdapter().notifyDataSetChanged();
                            // Kinds are requested for whatever grade position the new model
                            // reports as selected.
                            requestKindList();
                        } else {
                            // A null or empty grade list is handled the same way as a failed
                            // request.
                            onNetworkError();
                        }
                    }

                    @Override
                    public void onError(
                            Response<LzyResponse<List<SearchSelectorBean>>> response) {
                        super.onError(response);
                        onNetworkError();
                    }
                });
    }

    /**
     * 获取类别列表
     * 地址：/search/get_kind_list
     * 参数 cGrade
     */
    private void requestKindList() {
        Map<String, String> params = new LinkedHashMap<>();
        // Returns if initView has not created the grade model yet.
        if (gradeListModel == null) {
            return;
        }
        List<SearchSelectorBean> list = gradeListModel.getGradeList();
        // No request is made without grades or when the index is past the end. For example, with 3
        // grades and a selected index of 3 the method returns.
        if (list == null || list.size() == 0 || gradeListModel
                .getSelectedPosition() >= list.size()) {
            return;
        }
        OkLogger.e(String.format("length ==> %d, index ==> %d ", list.size(), gradeListModel
                .getSelectedPosition()));
        // Captured as a final local so the anonymous callback can compare it with the selection at
        // the time the reply arrives.
        final int gradePosition = gradeListModel.getSelectedPosition();
        // cGrade is the id of the selected grade, sent as a string.
        params.put("cGrade",
                String.valueOf(list.get(gradeListModel.getSelectedPosition()).getId()));

        String urlString = "/search/get_kind_list";
        HttpUtils.execPostReq(this, urlString, params,
                new JsonCallback<LzyResponse<List<SearchKindBean>>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<List<SearchKindBean>>> response) {
                        if (gradeListModel.getSelectedPosition() != gradePosition) {
                            return;
                        }
                        List<SearchKindBean> list = response.body().rows;
                        // Clear then addAll replaces the contents of the model's own list
                        // instance, which the adapter reads through the model.
                        kindListModel.getList().clear();
                        kindListModel.getList().addAll(list);
                        mKindRecyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
    }

    /**
     * 获取专业列表
     * 地址：/search/getMajorList
     * 参数 cGrade, cKind
     */
    private void requestMajorList() {
        // -1 comes from initView, from a grade click, or from a click on kind row 0.
        if (kindListModel.getSelectedPosition() == -1) {
            return;
        }
        String url = "/search/getMajorList";
        Map<String, String> params = new LinkedHashMap<>();
        final int kindPosition = kindListModel.getSelectedPosition();
        // Both lookups index the current selections, and get() throws IndexOutOfBoundsException if
        // either index lies outside its list.
        params.put("cGrade", String.valueOf(gradeListModel.getGradeList()
                .get(gradeListModel.getSelectedPosition()).getId()));
        params.put("cKind", String.valueOf(kindListModel.getList()
                .get(kindListModel.getSelectedPosition())
                .getId()));
        HttpUtils.execPostReq(this, url, params,
                new JsonCallback<LzyResponse<List<SearchSelectorMajorBean>>>(this) {
                    @Override
                    public void onSuccess(
                            Response<LzyResponse<List<SearchSelectorMajorBean>>> response) {
                        // A reply is dropped if the kind selection changed after the request. If
                        // kind 2 was requested and kind 4 is clicked before that reply returns,
                        // the reply for 2 is ignored and only the reply for 4 fills the list.
                        if (kindListModel.getSelectedPosition() != kindPosition) {
                            return;
                        }
                        List<SearchSelectorMajorBean> list = response.body().rows;
                        majorListModel.getList().clear();
                        majorListModel.getList().addAll(list);
                        mMajorRecyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The result bundle carries only the levels that have a usable selection.
        if (id == R.id.action_search_selector_finish) {
            Bundle bundle = new Bundle();
            // The grade id is added whenever grades exist, using the selected position without a
            // range check.
            if (gradeListModel.getGradeList() != null && gradeListModel.getGradeList().size() > 0) {
                bundle.putString("search grade", String.valueOf(gradeListModel.getGradeList()
                        .get(gradeListModel.getSelectedPosition()).getId()));
            }
            if (kindListModel.getList() != null && kindListModel.getList().size() > 0) {
                // Kind and major ids are added only when the selection is non-negative and inside
                // the list, so -1 leaves out the "search kind" or "search major" key.
                if (kindListModel.getSelectedPosition() >= 0) {
                    if (kindListModel.getList().size() > kindListModel.getSelectedPosition()) {
                        bundle.putString("search kind", String.valueOf(kindListModel.getList()
                                .get(kindListModel.getSelectedPosition()).getId()));
                    }
                }
            }
            if (majorListModel.getList() != null && majorListModel.getList().size() > 0) {
                if (majorListModel.getSelectedPosition() >= 0) {
                    if (majorListModel.getList().size() > majorListModel.getSelectedPosition()) {
                        bundle.putString("search major", String.valueOf(majorListModel.getList()
                                .get(majorListModel.getSelectedPosition()).getId()));
                    }
                }
            }

            Intent intent = new Intent();
            intent.putExtras(bundle);
            // Result code 200 carries the bundle of id strings, and the activity is then finished.
            getActivity().setResult(200, intent);
            getActivity().finish();
        }

        // Other menu ids, and the finish action after it has run, fall through to the default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start here and page end in onPause bracket the time the fragment is in the
        // foreground for the analytics SDK.
        MobclickAgent.onPageStart("SearchSelectFragment"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SearchSelectFragment");
    }
}
