/*
 * Lists one course's shared exam papers in a paged pull-to-refresh list and opens each in a web
 * page that depends on the logged-in user's type. Arguments supply the course id, loadData fetches
 * the current page, and refresh, load-more and the callback's reset and reload hooks all go
 * through loadCourseData. That method reads the shared page counter and appends results to the
 * list behind the adapter. A tap reads the saved login model: user type 1 opens a paper preview,
 * type 2 opens an answer page, and anything else opens nothing.
 */
package cn.dorralia.mooc.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import cn.dorralia.library.common.StringHelper;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.CloudTopicShareModel;
import cn.dorralia.mooc.model.LoginModule;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCommonRecyclerCallback;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.views.DivisionItemLine;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 云题库-共享考试
 */
public class CloudTopicShareTestFragment extends BaseArgumentFragment {

    @BindView(R.id.comm_recycle_list)
    XRecyclerView commRecycleList;

    private CommonAdapter<CloudTopicShareModel> topicModelCommonAdapter;

    private String topicCourseId;

    private WorkTopMiddlePopup semesterPop; //学期popwindow

    @Override
    public int setFragLayoutId() {
        return R.layout.comm_recycleview;
    }

    /**
     * Backing list for the adapter, filled through operateSuccessData; while it is empty, requests
     * pass true as the callback's second argument.
     */
    protected List<CloudTopicShareModel> cloudTopicModels = new ArrayList<>();

    @Override
    protected void initViews() {
        commRecycleList.addItemDecoration(new DivisionItemLine(mwf.get(), 1));
        commRecycleList.setLayoutManager(new LinearLayoutManager(mwf.get()));

        // Each row shows the paper name and its question count, and stores the model as its tag
        // for the click handler.
        topicModelCommonAdapter = new CommonAdapter<CloudTopicShareModel>(mwf.get(), R.layout.item_cloud_topic_share, cloudTopicModels) {
            @Override
            protected void convert(ViewHolder holder, CloudTopicShareModel cloudTopicModel, int position) {
                TextView tvCloudTopicName = (TextView) holder.getView(R.id.tv_cloud_topic_share_name);
                tvCloudTopicName.setText(StringHelper.getShowStr(cloudTopicModel.getPaperName()));
                TextView tvCloudTopicCreateTime = (TextView) holder.getView(R.id.tv_cloud_topic_count);
                tvCloudTopicCreateTime.setText(String.format("题目：%d", cloudTopicModel.getPaperNum()));
                holder.itemView.setTag(cloudTopicModel);
            }
        };
        commRecycleList.setAdapter(topicModelCommonAdapter);
        topicModelCommonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The stored login model and the login check must both pass, so taps while logged
                // out do nothing.
                LoginModule model = DorraliaPrefs.getPref().getModel("login_model", LoginModule.class);
                if (DorraliaPrefs.getPref().hasLogin(getActivity()) && model != null) {
                    if (holder.itemView.getTag() instanceof CloudTopicShareModel) {
                        CloudTopicShareModel cloudTopicShareModel = (CloudTopicShareModel) holder.itemView.getTag();
                        Map<String, String> params = new HashMap<>();
                        String url = "";
                        // Type 1 previews by paper id; type 2 opens answers by paper info id plus
                        // the course id; any other type leaves url empty and the check below skips
                        // the jump.
                        if (model.userType == 1) {
                            params.put("id", String.valueOf(cloudTopicShareModel.getId()));
                            url = "appPaper/comprePaperYuntiPreview";
                        } else if (model.userType == 2) {
                            url = "appStuPaper/compreAnswers";
                            params.put("paperInfoId", String.valueOf(cloudTopicShareModel.getPaperInfoId()));
                            params.put("courseId", topicCourseId);
                        }
                        if (!TextUtils.isEmpty(url)) {
                            JumpUtils.entryJuniorWeb(getActivity(), url, params);
                        }
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        commRecycleList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts from the first page.
                page = 1;
                loadCourseData();
            }

            @Override
            public void onLoadMore() {
                // The counter rises before the request, so the first load-more after page 1
                // fetches page 2.
                page++;
                loadCourseData();
            }
        });

    }

    @Override
    protected void loadData() {
        // Unlike the teacher homework list, there is no semester step; the course id alone scopes
        // the request.
        loadCourseData();
    }


    private void loadCourseData() {
        Map<String, String> params = new HashMap<>();
        params.put("courseId", topicCourseId);
        // Page size is fixed at 10 rows.
        params.put("rows", String.valueOf(10));
        params.put("page", String.valueOf(page));
        HttpUtils.execGetTwoReq(this, "courseSys/findYutiPaperPage",
                params, new JsonCommonRecyclerCallback<LzyResponse<List<CloudTopicShareModel>>, CloudTopicShareModel>(this,
                        cloudTopicModels.size() < 1 ? true : false) {
                    @Override
                    public void onSuccess(Response<LzyResponse<List<CloudTopicShareModel>>> response) {
                        operateSuccessData(cloudTopicModels, response);
                    }

                    @Override
                    public boolean isAutoError() {
                        return true;
                    }

                    @Override
                    public void resetData() {
                        page = 1;
                        loadCourseData();
                    }

                    @Override
                    public void reloadData() {
                        loadCourseData();
                    }

                }


        );
    }

    @Override
    protected void getReqParams(Bundle bundle) {
        if (bundle != null) {
            // The course id is used both for list requests and for type-2 answer links.
            topicCourseId = bundle.getString("discCourseId");
        }
    }

}
