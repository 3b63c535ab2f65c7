/*
 * Lets the user search a paged course list, pick exactly one course, and return it to the calling
 * activity. setupView builds the list adapter and the search and paging listeners, then the
 * toolbar confirm button, and then loads the first page. loadData fills mLists from the server,
 * and the adapter reads that same list. The selection is kept in prePos, an index into mLists that
 * every page-one load resets to -1. The confirm button returns mLists.get(prePos) as the
 * "flag_data" extra with RESULT_OK, and the search term in cName is kept so later refreshes and
 * load-more calls stay filtered.
 */
package cn.dorralia.mooc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorralia.library.base.ToolbarFragment;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.cInterface.IDataCallback;
import cn.dorralia.mooc.model.CourseClassifyModel;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.utils.Toastor;
import cn.dorralia.mooc.views.EditSearchView;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragGroupAddLesson extends FragBaseRecy {

    /**
     * Backing list shared by the adapter, the click handlers and loadData. Page-one loads clear it
     * and later pages append to it.
     */
    private List<CourseClassifyModel> mLists = new ArrayList<>();

    private CommonAdapter<CourseClassifyModel> adapter = null;
    /**
     * Index into mLists of the single selected course, or -1 when nothing is selected. Item clicks
     * set it, and every page-one load resets it because the list it points into is cleared.
     */
    private int prePos = -1;
    /**
     * Current search term, where empty means no filter. Every load sends it as the cName
     * parameter, and onSuccess uses it to choose the empty-view message.
     */
    private String cName = "";

    @Override
    public void setupView(View view) {
        super.setupView(view);
        setupRecyview(view);
        setupRightTv();
        // The first load is unfiltered and passes false as isShow to the callback.
        loadData("", false);
    }

    private void setupRecyview(View view) {
        adapter = new CommonAdapter<CourseClassifyModel>(getActivity(), R.layout.item_group_add_lesson, mLists) {
            @Override
            protected void convert(ViewHolder holder, final CourseClassifyModel groupMembersModel, final int position) {
                TextView textView = (TextView) holder.getView(R.id.item_group_check_text);
                textView.setText(groupMembersModel.getcName());
                final ImageView ivSrc = (ImageView) holder.getView(R.id.item_group_check_img);
                if (groupMembersModel.isHasCheck()) {
                    ivSrc.setImageResource(R.mipmap.item_lesson_c);
                } else {
                    ivSrc.setImageResource(R.mipmap.item_lesson);
                }
                ivSrc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The bound position runs one ahead of the list index, so position 3 maps
                        // to mLists index 2.
                        int cPos = position - 1;
                        // Only a tap on a different row changes anything: the old row is
                        // unchecked, prePos moves, and the new row's flag is toggled. Tapping the
                        // selected row again leaves it selected.
                        if (cPos != prePos) {
                            if (prePos != -1)
                                mLists.get(prePos).setHasCheck(false);
                            prePos = cPos;
                            mLists.get(cPos).setHasCheck(!mLists.get(cPos).isHasCheck());
                            // Rebinding all rows refreshes both the old and the new row's icon.
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        };
        xRecyclerView.setAdapter(adapter);

        EditSearchView searchView = (EditSearchView) view.findViewById(R.id.edit_search);
        searchView.setFinishInput(new IDataCallback<String>() {
            @Override
            public void onItemClick(String data) {
                // A new search restarts at page one and passes true as isShow, unlike refresh and
                // load-more.
                cName = data;
                page = 1;
                foldKeyboard();
                loadData(cName, true);
            }
        });
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes onSuccess clear the list and drop the selection.
                page = 1;
                loadData(cName, false);
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request, and onError does not roll it back, so a
                // footer retry asks for that same page again.
                page++;
                loadData(cName, false);
            }
        });
    }

    /**
     * 设置右侧TV
     */
    private void setupRightTv() {
        // The toolbar comes from the host through mwf. If it or its view is missing, no confirm
        // button is wired and the selection cannot be returned.
        ToolbarFragment toolbar = mwf.get().getToolbarFrag();
        if (toolbar != null && toolbar.getView() != null) {
            TextView right = (TextView) toolbar.getView().findViewById(R.id.title_right);
            right.setVisibility(View.VISIBLE);
            right.setText(Html.fromHtml("<font color='#FF9600'><big>关联</big></font>"));
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returning needs a selection. The model goes back as the flag_data extra, and
                    // onBackPressed closes this screen so the caller receives the result.
                    if (prePos != -1) {
                        CourseClassifyModel model = mLists.get(prePos);
                        Intent intent = new Intent();
                        intent.putExtra("flag_data", model);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().onBackPressed();
                    } else {
                        Toastor.showToast("请先选中关联的课程吧");
                    }
                }
            });
        }
    }

    //请求数据
    private void loadData(String name, boolean isShow) {
        // The query combines the name filter with the page number and page size kept by the base
        // class.
        Map<String, String> params = new HashMap<>();
        params.put("cName", name);
        params.put("pageIndex", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        HttpUtils.execGetReq(this, "/group/find_course_list", params,
                new JsonCallback<LzyResponse<List<CourseClassifyModel>>>(this, isShow) {
                    @Override
                    public void onSuccess(Response<LzyResponse<List<CourseClassifyModel>>> response) {
                        // A first page replaces everything: the list is cleared and prePos is
                        // dropped, because it would otherwise point into rows that no longer
                        // exist.
                        if (page == 1) {
                            mLists.clear();
                            prePos = -1;
                            xRecyclerView.refreshComplete();

                            // An empty first page shows a no-courses message when unfiltered, and
                            // a no-results message when a search term is set.
                            if (response.body().rows.size() == 0) {
                                if (TextUtils.isEmpty(cName)) {
                                    setEmptyView("没有可以关联的课程哦", R.mipmap.nhdbg);
                                } else {
                                    setEmptyView("暂无查询结果哦", R.mipmap.nhdbg);
                                }
                            }
                        } else {
                            xRecyclerView.loadMoreComplete();
                        }
                        if (response.body().rows.size() > 0) {
                            mLists.addAll(response.body().rows);
                        }
                        // A short page marks the end, but the no-more footer is shown only once
                        // the list holds more than 4 items. For example, with pageSize 10, a
                        // second page of 3 rows leaves 13 items and sets no-more, while a lone
                        // first page of 3 rows leaves the footer unchanged.
                        if (response.body().rows.size() < pageSize) {
                            if (adapter.getDatas().size() > 4)
                                xRecyclerView.setNoMore(true);
                        } else {
                            xRecyclerView.setNoMore(false);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Response<LzyResponse<List<CourseClassifyModel>>> response) {
                        super.onError(response);
                        // A first-page failure replaces the list with a tap-to-reload view, and a
                        // later-page failure arms the footer to retry. Both retries reuse the
                        // current cName and page.
                        if (page == 1) {
                            setErrorView("点击重新加载", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadData(cName, false);
                                }
                            });
                            xRecyclerView.refreshComplete();
                        } else {
                            footView.setFailListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadData(cName, false);
                                }
                            });
                        }
                    }
                });
    }
}
