/*
 * Shows a teacher the homework or test papers of one course, filtered by semester, in a paged
 * pull-to-refresh list. The arguments supply the course id and a type number. loadData only
 * fetches the semesters; the current semester is put first and its id starts the first page load.
 * After that, loads come from refresh, load-more, the semester popup and the callback's reset and
 * reload hooks. Every load reads the shared page counter, the selected semester id and the paper
 * list behind the adapter, and tapping a paper opens a web preview.
 */
package cn.dorralia.mooc.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.dorralia.library.common.StringHelper;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.enumtype.CloudTopicTypeEnum;
import cn.dorralia.mooc.model.CloudTopicModel;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.model.SemesterCourseListMode;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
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
 * 教师云题库-作业和考试
 */
public class CloudTopicHomeworkTestTeacherFragment extends BaseArgumentFragment {

    @BindView(R.id.tv_semester_course)
    TextView tvSemesterCourse;

    @BindView(R.id.comm_recycle_list)
    XRecyclerView commRecycleList;

    private CommonAdapter<CloudTopicModel> topicModelCommonAdapter;

    private String topicCourseId;

    /**
     * Parsed from the "topicType" argument and compared with CloudTopicTypeEnum.HOMEWORK to choose
     * the endpoint, the row time label and the preview type; any value that does not map to
     * HOMEWORK is handled as a test.
     */
    private int posType;
    /**
     * Stays unset until the semester response contains a current semester or the user picks one in
     * the popup; it is sent as courseTermId both in list requests and in preview links.
     */
    private String semesterId;
    private WorkTopMiddlePopup semesterPop; //学期popwindow

    /**
     * Semesters in popup order with the current one at index 0, so positions reported by popup
     * clicks index straight into this list.
     */
    protected List<SemesterCourseListMode> mSemesterList = new ArrayList<>();

    @Override
    public int setFragLayoutId() {
        return R.layout.fragment_course__cloud_topic;
    }

    /**
     * Backing list handed to the adapter and filled through operateSuccessData; its size at
     * request time decides the callback's second constructor argument.
     */
    protected List<CloudTopicModel> cloudTopicModels = new ArrayList<>();

    @Override
    protected void initViews() {
        commRecycleList.addItemDecoration(new DivisionItemLine(mwf.get(), 1));
        commRecycleList.setLayoutManager(new LinearLayoutManager(mwf.get()));

        // Binds one row per paper and stores the model as the row's tag, so the click listener can
        // read it back without using the position.
        topicModelCommonAdapter = new CommonAdapter<CloudTopicModel>(mwf.get(), R.layout.item_cloud_topic, cloudTopicModels) {
            @Override
            protected void convert(ViewHolder holder, CloudTopicModel cloudTopicModel, int position) {
                TextView tvCloudTopicName = (TextView) holder.getView(R.id.tv_cloud_topic_name);
                TextView tvCloudTopicCreateTime = (TextView) holder.getView(R.id.tv_cloud_topic_create_time);
                TextView tvCloudTopicDeadline = (TextView) holder.getView(R.id.tv_cloud_topic_deadline);
                tvCloudTopicName.setText(StringHelper.getShowStr(cloudTopicModel.getName()));
                tvCloudTopicCreateTime.setText(String.format("发布时间：%s", StringHelper.getShowStr(cloudTopicModel.getStatusTime())));
                // The label is chosen at bind time from posType, for example "提交期限：" plus the
                // submit time for homework; the submit time is appended unchanged.
                String deadline = (CloudTopicTypeEnum.getTypeEnum(posType) == CloudTopicTypeEnum.HOMEWORK
                        ? "提交期限：" : "考试时间：") + cloudTopicModel.getSubmitTime();
                tvCloudTopicDeadline.setText(deadline);
                holder.itemView.setTag(cloudTopicModel);
            }
        };
        commRecycleList.setAdapter(topicModelCommonAdapter);
        topicModelCommonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Rows whose tag is not a CloudTopicModel are ignored, so only bound paper rows
                // open a preview.
                if (holder.itemView.getTag() instanceof CloudTopicModel) {
                    // Homework maps to preview type 1 and any other kind to 2, e.g. homework paper
                    // 42 in semester S opens appPaper/paperYuntiPreview with type=1, id=42,
                    // courseTermId=S.
                    int type = CloudTopicTypeEnum.getTypeEnum(posType) == CloudTopicTypeEnum.HOMEWORK
                            ? 1 : 2;
                    CloudTopicModel cloudTopicModel = (CloudTopicModel) holder.itemView.getTag();
                    Map<String, String> params = new HashMap<>();
                    String url = "appPaper/paperYuntiPreview";
                    if (!TextUtils.isEmpty(url)) {
                        params.put("type", String.valueOf(type));
                        params.put("id", String.valueOf(cloudTopicModel.getId()));
                        params.put("courseTermId", semesterId);
                        JumpUtils.entryJuniorWeb(getActivity(), url, params);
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
                // The counter is advanced before the request, so the first load-more after page 1
                // asks for page 2 with 10 rows.
                page++;
                loadCourseData();
            }
        });

        // The popup must exist before the semester response arrives, because that callback calls
        // resetData on it.
        initSemesterPop();
    }

    @Override
    protected void loadData() {
        // Only semesters are requested here; the paper list needs a semester id and is loaded from
        // the semester callback.
        getSemesterList();
    }

    /**
     * 获取学期列表
     */
    private void getSemesterList() {
        HttpUtils.execGetTwoReq(this, "spaceBase/findTermAll",
                null, new JsonCallback<LzyResponse<List<SemesterCourseListMode>>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<List<SemesterCourseListMode>>> response) {
                        // An empty or missing row list leaves the label, the popup and the paper
                        // list untouched and starts no paper load.
                        if (response.body().rows != null && response.body().rows.size() > 0) {
                            for (int i = 0; i < response.body().rows.size(); i++) {
                                // Rows not marked "1" are appended in order, and the current one
                                // is inserted at the front, e.g. rows A(0), B(1), C(0) give B, A,
                                // C.
                                if (!TextUtils.equals(response.body().rows.get(i).getIsNow(), "1")) {
                                    mSemesterList.add(response.body().rows.get(i));
                                } else {
                                    mSemesterList.add(0, response.body().rows.get(i));
                                    semesterId = response.body().rows.get(i).getId();
                                    page = 1;
                                    // The paper load starts inside the loop as soon as a current
                                    // semester is met, using its id as courseTermId.
                                    loadCourseData();
                                }
                            }
                            // Index 0 is the current semester when one exists; otherwise it is
                            // simply the first row returned.
                            tvSemesterCourse.setText(mSemesterList.get(0).gettName());
                            semesterPop.resetData(mSemesterList);
                        }
                    }
                }
        );
    }


    private void loadCourseData() {
        String url;
        // Homework and test papers come from different paged endpoints but use the same
        // parameters.
        if (CloudTopicTypeEnum.getTypeEnum(posType) == CloudTopicTypeEnum.HOMEWORK) {
            url = "paperTask/findPaperTaskListPage";
        } else {
            url = "paperTest/findPaperTestListPage";
        }
        Map<String, String> params = new HashMap<>();
        params.put("courseId", topicCourseId);
        params.put("courseTermId", semesterId);
        // Fixed page size of 10; page comes from the shared counter set by refresh, load-more or a
        // semester change.
        params.put("rows", String.valueOf(10));
        params.put("page", String.valueOf(page));
        HttpUtils.execGetTwoReq(this, url,
                params, new JsonCommonRecyclerCallback<LzyResponse<List<CloudTopicModel>>, CloudTopicModel>(this,
                        cloudTopicModels.size() >= 1 ? false : true) {
                    @Override
                    public void onSuccess(Response<LzyResponse<List<CloudTopicModel>>> response) {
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

    /**
     * 显示或关闭学期选择pop
     */
    private void showClosePop() {
        // One tap on the semester label toggles the popup, anchored to that label.
        if (semesterPop.isShowing()) {
            semesterPop.dismiss();
        } else {
            semesterPop.show(1, tvSemesterCourse);
        }
    }

    /**
     * 初始化学期popwindow
     */
    private void initSemesterPop() {
        semesterPop = new WorkTopMiddlePopup(getActivity(), new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                semesterPop.dismiss();
                // The size check keeps a reported position outside the list, such as one from
                // before semesters loaded, from being read.
                if (mSemesterList.size() > position) {
                    SemesterCourseListMode semesterCourseListMode = mSemesterList.get(position);
                    String selectId = semesterCourseListMode.getId();
                    tvSemesterCourse.setText(StringHelper.getShowStr(semesterCourseListMode.gettName()));
                    // Picking the semester already shown only refreshes the label; a different one
                    // updates the selection, resets paging to 1 and reloads.
                    if (!TextUtils.equals(semesterId, selectId)) {
                        semesterId = selectId;
                        semesterPop.setPopWSlct(position);

                        page = 1;
                        loadCourseData();
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        }, mSemesterList, 0);
    }

    @Override
    protected void getReqParams(Bundle bundle) {
        if (bundle != null) {
            // The type arrives as a string argument and is converted to the int used for the enum
            // lookup.
            posType = StringHelper.stringToInt(bundle.getString("topicType"));
            topicCourseId = bundle.getString("discCourseId");
        }
    }

    @OnClick(R.id.tv_semester_course)
    void selSemesterCurse(View view) {
        showClosePop();
    }


}
