/*
 * Lists the students for one task, test, paper or resource, showing each by Chinese name and
 * loading them page by page from a server endpoint chosen by the integer type. getArgumentData
 * reads the ids and the type from the fragment arguments. setupView binds an adapter to listModels
 * and turns scrolling to the end into a request for the next page. initData sends the first
 * request. Each response clears the list on page 1, appends the rows, updates the no-more footer
 * and notifies the adapter, using the inherited page and pageSize fields.
 */
package cn.dorralia.mooc.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.model.WorkCompletionStatusListModel;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoCompletionFragment extends FragBaseRecy {

    private String taskId;
    private String testId;
    private int type;//1:作业;2:测试;3:试卷;4:资料
    private String groupId;
    private String paperId;
    private String resId;

    private List<WorkCompletionStatusListModel> listModels = new ArrayList<>();
    private CommonAdapter<WorkCompletionStatusListModel> adapter;

    @Override
    public void getArgumentData() {
        super.getArgumentData();
        Bundle bundle = getArguments();
        // Without arguments the host activity is finished, so every id stays null and type stays
        // 0.
        if (bundle == null) {
            getActivity().finish();
        } else {
            taskId = bundle.getString("taskId");
            testId = bundle.getString("testId");
            type = bundle.getInt("type");
            groupId = bundle.getString("groupId");
            paperId = bundle.getString("paperId");
            resId = bundle.getString("resId");
        }
    }

    @Override
    public void setupView(View view) {
        super.setupView(view);
        view.findViewById(R.id.edit_search).setVisibility(View.GONE);

        // The adapter is given listModels, and onSuccess changes listModels and then calls
        // notifyDataSetChanged.
        adapter = new CommonAdapter<WorkCompletionStatusListModel>(getActivity(),
                R.layout.no_completion_item, listModels) {
            @Override
            protected void convert(ViewHolder holder, WorkCompletionStatusListModel workCompletionStatusListModel, int position) {
                TextView tvStuName = holder.getView(R.id.tvStuName);
                tvStuName.setText(workCompletionStatusListModel.getChineseName());
            }
        };
        xRecyclerView.setAdapter(adapter);
        // With pull-to-refresh off, the empty onRefresh never runs, so page never goes back to 1
        // after the first load.
        xRecyclerView.setPullRefreshEnabled(false);
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
                                             @Override
                                             public void onRefresh() {

                                             }

                                             @Override
                                             public void onLoadMore() {
                                                 // The page number rises before the request so that
                                                 // initDatas asks for the following page.
                                                 page++;
                                                 initDatas();
                                             }
                                         }
        );
    }

    @Override
    public void initData() {
        super.initData();
        initDatas();
    }

    private void initDatas() {
        String url = "";
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        map.put("row", String.valueOf(pageSize));
        map.put("userStatus", "1");
        // The type picks both the endpoint and the id key. For example, type 2 sends testId to
        // paperTest/findStuTestListPage. A type outside 1 to 4 leaves url empty and sends only
        // page, row, userStatus and groupId.
        if (type == 1) {
            map.put("taskId", taskId);
            url = "paperTask/findStuTaskListPage";
        } else if (type == 2) {
            map.put("testId", testId);
            url = "paperTest/findStuTestListPage";
        } else if (type == 3) {
            map.put("paperId", paperId);
            url = "myPush/pushPaperStuListPage";
        } else if (type == 4) {
            map.put("resId", resId);
            url = "myPush/pushResourceStuListPage";
        }
        // groupId is sent for every type, after the type-specific key.
        map.put("groupId", groupId);

        HttpUtils.execGetTwoReq(this, url, map, new JsonCallback<LzyResponse<List<WorkCompletionStatusListModel>>>() {
            @Override
            public void onSuccess(Response<LzyResponse<List<WorkCompletionStatusListModel>>> response) {
                // 页码为1时清空列表，数据为空则显示空视图
                if (page == 1) {
                    listModels.clear();
                    // An empty first page shows the empty view but does not return, so the footer
                    // update and notifyDataSetChanged below still run.
                    if (response.body().rows.size() == 0) {
                        setEmptyView(getString(R.string.no_related_content));
                    }
                }

                // An empty later page appends nothing but still ends the load-more spinner.
                xRecyclerView.loadMoreComplete();
                if (response.body().rows.size() > 0) {
                    listModels.addAll(response.body().rows);
                }

                // A short page sets no-more only when the adapter then holds more than 8 items or
                // this is a later page. With pageSize 10, a first page of 5 rows leaves the footer
                // alone, while a first page of 9 rows sets it.
                if (response.body().rows.size() < pageSize) {
                    //不足一页，不再加载
                    if (adapter.getDatas().size() > 8 || page > 1) {
                        xRecyclerView.setNoMore(true);
                    }
                } else {
                    //重新加载
                    xRecyclerView.setNoMore(false);
                }

                // This runs on every success, including an empty first page, so the cleared list
                // is redrawn.
                adapter.notifyDataSetChanged();
            }
        });
    }
}
