/*
 * Lists a student's homework or tests for one course and semester, loading ten items per page with
 * pull-to-refresh and load-more. getReqParams reads the topic type and ids from the arguments.
 * initViews then uses the type to pick the list endpoint, while the row labels and click routing
 * check it again each time. Each row stores its model as the item view's tag, and a tap passes the
 * model's id, type and user status to JumpUtils along with the answer endpoints.
 */
package cn.dorralia.mooc.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import cn.dorralia.library.common.StringHelper;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.enumtype.CloudTopicTypeEnum;
import cn.dorralia.mooc.model.CloudTopicModel;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCommonRecyclerCallback;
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
 * Function: 作业和试题的显示页面
 */
public class CloudTopicHomeworkTestStudentFragment extends BaseArgumentFragment {


    @BindView(R.id.comm_recycle_list)
    XRecyclerView commRecycleList;
    @BindView(R.id.tv_semester_course)
    TextView tvSemesterCourse;
    /**
     * Shared by the adapter and the load callback, which hands it to operateSuccessData with each
     * response.
     */
    protected List<CloudTopicModel> cloudTopicModels = new ArrayList<>();
    private CommonAdapter<CloudTopicModel> topicModelCommonAdapter;

    private String topicCourseId;
    private String semesterId;
    /**
     * Parsed from the "topicType" argument and mapped through CloudTopicTypeEnum.getTypeEnum;
     * HOMEWORK selects the homework endpoint, label and type 1, and any other value selects the
     * test ones and type 2.
     */
    private int posType;
    private String loadNetUrl;

    @Override
    public int setFragLayoutId() {
        return R.layout.fragment_course__cloud_topic;
    }

    @Override
    protected void initViews() {
        commRecycleList.addItemDecoration(new DivisionItemLine(mwf.get(), LinearLayoutManager.VERTICAL));
        commRecycleList.setLayoutManager(new LinearLayoutManager(mwf.get()));
        topicModelCommonAdapter = new CommonAdapter<CloudTopicModel>(mwf.get(), R.layout.item_cloud_topic, cloudTopicModels) {
            @Override
            protected void convert(ViewHolder holder, CloudTopicModel cloudTopicModel, int position) {

                TextView tvCloudTopicName = holder.getView(R.id.tv_cloud_topic_name);
                TextView tvCloudTopicCreateTime = holder.getView(R.id.tv_cloud_topic_create_time);
                TextView tvCloudTopicDeadline = holder.getView(R.id.tv_cloud_topic_deadline);

                // 用户状态不为1时显示为选中样式
                tvCloudTopicName.setSelected(cloudTopicModel.getUserStatus() != 1);
                tvCloudTopicCreateTime.setSelected(cloudTopicModel.getUserStatus() != 1);
                tvCloudTopicDeadline.setSelected(cloudTopicModel.getUserStatus() != 1);
                tvCloudTopicName.setText(StringHelper.getShowStr(cloudTopicModel.getName()));
                tvCloudTopicCreateTime.setText(String.format("发布时间：%s", StringHelper.getShowStr(cloudTopicModel.getStatusTime())));
                // Homework rows label the last line as a submission deadline, and all others as an
                // exam time.
                String deadlineStr = (CloudTopicTypeEnum.getTypeEnum(posType) == CloudTopicTypeEnum.HOMEWORK) ? "提交期限：" : "考试时间：";
                tvCloudTopicDeadline.setText(deadlineStr + cloudTopicModel.getSubmitTime());
                // The tag carries the model to the click listener, which reads it instead of
                // indexing the list by position.
                holder.itemView.setTag(cloudTopicModel);
            }
        };
        commRecycleList.setAdapter(topicModelCommonAdapter);
        topicModelCommonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Rows without a CloudTopicModel tag are ignored.
                if (holder.itemView.getTag() instanceof CloudTopicModel) {
                    CloudTopicModel cloudTopicModel = (CloudTopicModel) holder.itemView.getTag();
                    Map<String, String> paramsMap = new HashMap<>();
                    // The request type is 1 for homework and 2 for anything else, matching the
                    // branch below.
                    paramsMap.put("type", String.valueOf( (CloudTopicTypeEnum.getTypeEnum(posType) == CloudTopicTypeEnum.HOMEWORK) ? 1 : 2));
                    paramsMap.put("id", String.valueOf(cloudTopicModel.getId()));
                    if (CloudTopicTypeEnum.getTypeEnum(posType) == CloudTopicTypeEnum.HOMEWORK) {
                        JumpUtils.checkWorkCanAnswers(CloudTopicHomeworkTestStudentFragment.this, cloudTopicModel.getUserStatus(), cloudTopicModel.getTaskTestInfoId(), "appStuPaper/getAnswers","appStuPaper/getAnswersView",  paramsMap);
                    } else {
                        JumpUtils.checkTestCanAnswers(CloudTopicHomeworkTestStudentFragment.this, cloudTopicModel.getUserStatus(), cloudTopicModel.getTaskTestInfoId(), "appStuPaper/getAnswers","appStuPaper/getAnswersView",  paramsMap);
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
                // Refresh restarts at page 1 and load-more advances the shared page counter before
                // fetching; both reuse loadCourseData.
                page = 1;
                loadCourseData();
            }

            @Override
            public void onLoadMore() {
                page++;
                loadCourseData();
            }
        });
        // 请求网络链接
        if (CloudTopicTypeEnum.getTypeEnum(posType) == CloudTopicTypeEnum.HOMEWORK) {
            // The endpoint is fixed once in initViews, so posType must already be set when
            // initViews runs.
            loadNetUrl = "stuCourse/findYutiTaskPage";
        } else {
            loadNetUrl = "stuCourse/findYutiTestPage";
        }

        // The semester and course header in this layout is not used by this page.
        tvSemesterCourse.setVisibility(View.GONE);
    }

    @Override
    protected void loadData() {
        loadCourseData();
    }

    private void loadCourseData() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("courseId", topicCourseId);
        paramsMap.put("courseTermId", semesterId);
        // Page size is fixed at 10, and page comes from the counter moved by the loading listener.
        paramsMap.put("rows", String.valueOf(10));
        paramsMap.put("page", String.valueOf(page));
        // The second argument is true only while no items are loaded yet.
        HttpUtils.execGetTwoReq(this, loadNetUrl, paramsMap, new JsonCommonRecyclerCallback<LzyResponse<List<CloudTopicModel>>, CloudTopicModel>(this, cloudTopicModels.size() < 1) {
            @Override
            public void onSuccess(Response<LzyResponse<List<CloudTopicModel>>> response) {
                operateSuccessData(cloudTopicModels, response);
            }

            @Override
            public boolean isAutoError() {
                return true;
            }

            // resetData goes back to page 1 before fetching, while reloadData repeats the request
            // for the current page.
            @Override
            public void resetData() {
                page = 1;
                loadCourseData();
            }

            @Override
            public void reloadData() {
                loadCourseData();
            }
        });
    }

    @Override
    protected void getReqParams(Bundle bundle) {
        // Arguments are optional; without them posType keeps its default 0 and both ids stay null.
        if (bundle != null) {
            posType = StringHelper.stringToInt(bundle.getString("topicType"));
            topicCourseId = bundle.getString("discCourseId");
            semesterId = bundle.getString("discSemesterId");
        }
    }
}
