/*
 * Shows completion statistics for one task, test, pushed paper or pushed resource, broken down by
 * class group, with a paged list of students underneath. getArgumentData reads the ids and the int
 * type from the arguments, and type then picks the endpoints, labels and request keys throughout.
 * initViews wires the horizontal group strip, the summary labels, the toolbar action, the
 * unfinished button and the list. initData loads the groups; the first group, or any group tapped
 * later, sets the shared groupId and resets page before the summary and list requests run. The
 * list callbacks read page to decide between replacing and appending rows.
 */
package cn.dorralia.mooc.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.activity.Unity3DActivity;
import cn.dorralia.mooc.model.CourseClassifyModel;
import cn.dorralia.mooc.model.GroupInClassModel;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.model.PPtShowModel;
import cn.dorralia.mooc.model.Product3DResModel;
import cn.dorralia.mooc.model.StatisticsModel;
import cn.dorralia.mooc.model.WorkCompletionStatusListModel;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.utils.Toastor;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class StatisticsFragment extends JuniorBaseFrag {

    /**
     * Horizontal strip of class groups; exactly one group is marked checked after a load or a tap.
     */
    private RecyclerView ryClass;
    private String title;
    private String courseId;
    private String taskId;
    private String testId;
    /**
     * Sent as "id" for the type 3 preview and not used for anything else here.
     */
    private String id;
    private String paperId;
    /**
     * Selects the mode: 1 uses taskId, 2 testId, 3 paperId and 4 resId. It defaults to 0 when
     * absent, and 0 takes the same label and score branches as 1 and 2.
     */
    private int type;

    private CommonAdapter<GroupInClassModel> classAdapter;
    /**
     * Backing list for classAdapter, filled once by initGroupList.
     */
    private List<GroupInClassModel> groupModelList = new ArrayList<>();
    /**
     * Backing list for the student adapter; page 1 results replace it and later pages append to
     * it.
     */
    private List<WorkCompletionStatusListModel> workCompletionStatusListModels = new ArrayList<>();
    private TextView tvFinishNum;
    private TextView tvTotalNum;
    private TextView tvAverage;
    private TextView tvAverageTitle;
    private XRecyclerView ryFinishList;
    private CommonAdapter<WorkCompletionStatusListModel> workCompletionStatusListModelCommonAdapter;
    /**
     * One-based page number for the completion list. It is reset to 1 on refresh and group change
     * and incremented on load-more.
     */
    private int page = 1;
    /**
     * Page size sent as "rows", so page 3 with rows 10 sends "3" and "10".
     */
    private int rows = 10;
    /**
     * Id of the checked group, sent with every summary, list and unfinished request. It stays null
     * until initGroupList succeeds.
     */
    private String groupId;
    private String totalStu;
    private String completeStu;
    private Button btNoFinish;
    private View emptyView;
    private String semestreId;
    private String resId;
    /**
     * Defaults to 1; student rows open a preview on tap only while it is 1.
     */
    private int pushType;
    private TextView tvFinish;
    /**
     * Kept as a string and switched on for type 4 and above, so it must be non-null in that mode.
     */
    private String resType;

    @Override
    public int setFragLayoutId() {
        return R.layout.statistics_fragment;
    }

    @Override
    public void getArgumentData() {
        super.getArgumentData();
        Bundle bundle = getArguments();
        // Without arguments the host activity is finished, and every field keeps its default,
        // including type 0 and pushType 0.
        if (bundle == null){
            getActivity().finish();
        }else {
            title = bundle.getString("title");
            courseId = bundle.getString("courseId");
            taskId = bundle.getString("taskId");
            testId = bundle.getString("testId");
            paperId = bundle.getString("paperId");
            resId = bundle.getString("resId");
            id = bundle.getString("id");
            resType = bundle.getString("resType");
            semestreId = bundle.getString("semestreId");
            type = bundle.getInt("type", 0);
            // The default of 1 keeps student row taps enabled when the caller passes no pushType.
            pushType = bundle.getInt("pushType",1);
        }
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        Drawable drawable;
        // The two-argument getDrawable with a theme exists only from API 21, so older devices use
        // the deprecated one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = getResources().getDrawable(R.mipmap.back, null);
        } else {
            drawable = getResources().getDrawable(R.mipmap.back);
        }
        toolbar.setNavigationIcon(drawable);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        TextView tvTitle = toolbar.findViewById(R.id.toolbar_title);
        tvTitle.setText(title);
        TextView tvRight = toolbar.findViewById(R.id.title_right);

        ryClass = view.findViewById(R.id.ryClass);
        emptyView = view.findViewById(R.id.empty_view);
        ryClass.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Each chip shows the group name, in blue when checked and light gray otherwise.
        classAdapter = new CommonAdapter<GroupInClassModel>(getActivity(), R.layout.resource_type_item, groupModelList) {
            @Override
            protected void convert(ViewHolder holder, GroupInClassModel groupInClassModel, int position) {
                TextView tvResource = holder.getView(R.id.tvResource);
                if (groupInClassModel.isCheck()) {
                    tvResource.setTextColor(getResources().getColor(R.color.blue_text_color));
                } else {
                    tvResource.setTextColor(getResources().getColor(R.color.text_light_gray));
                }
                tvResource.setText(groupInClassModel.getgName());
            }
        };
        classAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Every group is unchecked except the tapped one, which keeps a single selection
                // for the color logic in convert.
                groupId = groupModelList.get(position).getId();
                for (int i = 0; i < groupModelList.size(); i++) {
                    if (i == position) {
                        groupModelList.get(i).setCheck(true);
                    } else {
                        groupModelList.get(i).setCheck(false);
                    }
                }
                classAdapter.notifyDataSetChanged();
                // 选择班级后 重新初始化 统计信息和 完成列表
                page = 1;
                // Both requests read groupId and page, so those are updated first. The summary
                // call sees page 1 and passes true to its callback.
                initStatistics();
                initCompletionStatusList();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        ryClass.setAdapter(classAdapter);
        tvFinishNum = view.findViewById(R.id.tvFinishNum);
        tvTotalNum = view.findViewById(R.id.tvTotalNum);
        tvAverage = view.findViewById(R.id.tvAverage);
        tvAverageTitle = view.findViewById(R.id.tvAverageTitle);
        tvFinish = view.findViewById(R.id.tvFinish);
        // Labels are chosen by type. Below 3 the summary shows a count and an average score; type
        // 3 shows a rate and an average time; type 4 shows a rate and a percentage. Types above 4
        // keep the layout's text.
        if (type < 3){
            tvFinish.setText("完成人数");
            tvAverageTitle.setText("平均分");
            tvRight.setText("查看统计");
        } else if (type == 3){
            tvFinish.setText("学习完成率");
            tvAverageTitle.setText("平均时长");
            tvRight.setText("查看试卷");
        } else if (type == 4){
            tvFinish.setText("学习完成率");
            tvAverageTitle.setText("知识点不会率");
            tvRight.setText("查看资源");
        }

        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Types below 4 open a web page. Types 1 and 2 share the paperStatistics path and
                // differ only in which id goes into relationId, while type 3 previews by id. Every
                // branch also sends the type.
                if (type < 4) {
                    String url = "";
                    Map<String, String> map = new HashMap<>();
                    if (type == 1) {
                        String relationId = taskId;
                        map.put("relationId", relationId);
                        url = "appPaper/paperStatistics";
                        map.put("courseId", courseId);
                        map.put("groupId", groupId);
                    } else if (type == 2) {
                        String relationId = testId;
                        map.put("relationId", relationId);
                        url = "appPaper/paperStatistics";
                        map.put("courseId", courseId);
                        map.put("groupId", groupId);
                    } else if (type == 3) {
                        map.put("id", id);
                        url = "appPaper/paperYuntiPreview";
                    }

                    map.put("type", String.valueOf(type));
                    JumpUtils.entryJuniorWeb(getActivity(), url, map);
                } else {
                    // Each resType opens a different viewer. Case 1 is a titled web preview, 2 and
                    // 3 a landscape full-screen player, 5 an untitled web preview, 4 and 6 fetch
                    // details first, 7 does nothing, and 8 opens a product entry. Any other value
                    // falls through silently.
                    switch (resType){
                        case "1" :
                            String url = Toastor.getAliyunUrl(resId);
                            Bundle bundle = new Bundle();
                            bundle.putString("flag_data", url);
                            JumpUtils.entryJunior(getActivity(), "图片资源", PreviewWebViewFragment.class, bundle);
                            break;
                        case "2":
                        case "3" :
                            // url and bundle were declared in case 1 but are in scope for the
                            // whole switch, so later cases assign them again before use.
                            url = Toastor.getAliyunUrl(resId);
                            bundle = new Bundle();
                            bundle.putString("flag_data", url);
                            JumpUtils.entryLandJunior(getActivity(), "", FragVideoFull.class,bundle);
                            break;
                        case "4" :
                            getUnity3D(resId);
                            break;
                        case "5" :
                            url = Toastor.getAliyunUrl(resId);
                            bundle = new Bundle();
                            bundle.putString("flag_data", url);
                            JumpUtils.entryJunior(getActivity(), "",PreviewWebViewFragment.class,bundle);
                            break;
                        case "6" :
                            getPPT(resId);
                            break;
                        case "7" :
                            break;
                        case "8" :
                            bundle = new Bundle();
                            CourseClassifyModel classifyModel = new CourseClassifyModel();
                            // resId must be a decimal integer here, or Integer.parseInt throws
                            // NumberFormatException.
                            classifyModel.setId(Integer.parseInt(resId));
                            bundle.putSerializable("flag_data", classifyModel);
                            JumpUtils.entryJunior(getActivity(), "", FragProductEntry.class,bundle);
                            break;
                    }
                }
            }
        });
        ryFinishList = view.findViewById(R.id.ryFinishList);
        btNoFinish = view.findViewById(R.id.btNoFinish);
        btNoFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The unfinished screen receives the id key matching the type, plus groupId and
                // type, so it can query the same task, test, paper or resource for the current
                // group.
                if (type == 1) {
                    bundle.putString("taskId", taskId);
                } else if (type == 2) {
                    bundle.putString("testId", testId);
                } else if (type == 3){
                    bundle.putString("paperId", paperId);
                } else if (type == 4){
                    bundle.putString("resId", resId);
                }

                bundle.putString("groupId", groupId);
                bundle.putInt("type", type);
                JumpUtils.entryJunior(getActivity(), "查看未完成人数", NoCompletionFragment.class, bundle);
            }
        });
        ryFinishList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        workCompletionStatusListModelCommonAdapter = new CommonAdapter<WorkCompletionStatusListModel>(getActivity(), R.layout.work_completion_status_item, workCompletionStatusListModels) {
            @Override
            protected void convert(ViewHolder holder, WorkCompletionStatusListModel statusListModel, int position) {
                TextView tvStudentName = holder.getView(R.id.tvStudentName);
                tvStudentName.setText(statusListModel.getChineseName());
                TextView tvScore = holder.getView(R.id.tvScore);
                // Scores follow type. Below 3, yxUserScore is shown only when userStatus is "3";
                // type 3 shows userScore only when status is "3"; anything else shows "?". Type 4
                // leaves the score blank.
                if (type < 3){
                    if (TextUtils.equals(statusListModel.getUserStatus(), "3")){
                        tvScore.setText(statusListModel.getYxUserScore());
                    }else {
                        tvScore.setText("?");
                    }
                } else if (type == 3){
                    if (TextUtils.equals(statusListModel.getStatus(), "3")){
                        tvScore.setText(statusListModel.getUserScore());
                    }else {
                        tvScore.setText("?");
                    }
                } else if (type == 4){
                    tvScore.setText("");
                }

                TextView tvSubmitTime = holder.getView(R.id.tvSubmitTime);
                LinearLayout llComStatusTime = holder.getView(R.id.ll_com_status_time);
                String answersEndTime = statusListModel.getAnswersEndTime();
                // Empty or null submit and use times are hidden individually, and the row that
                // holds them is hidden only when both are empty.
                boolean isAnsTimeEmpty = TextUtils.isEmpty(answersEndTime);
                tvSubmitTime.setVisibility(isAnsTimeEmpty ? View.GONE : View.VISIBLE);
                if (!isAnsTimeEmpty){
                    tvSubmitTime.setText(answersEndTime);
                }
                TextView tvUseTime = holder.getView(R.id.tvUseTime);
                tvUseTime.setText(statusListModel.getUseTime());
                String userTime = statusListModel.getUseTime();
                boolean isUserTimeEmpty = TextUtils.isEmpty(userTime);
                tvUseTime.setVisibility(isUserTimeEmpty ? View.GONE : View.VISIBLE);
                if (!isUserTimeEmpty){
                    tvUseTime.setText(userTime);
                }

                if (isUserTimeEmpty && isAnsTimeEmpty){
                    llComStatusTime.setVisibility(View.GONE);
                }else {
                    llComStatusTime.setVisibility(View.VISIBLE);
                }

            }
        };

        ryFinishList.setAdapter(workCompletionStatusListModelCommonAdapter);
        // Refresh restarts from page 1, which clears the list on success. Load-more advances page
        // before requesting, so the callback appends.
        ryFinishList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                initCompletionStatusList();
            }

            @Override
            public void onLoadMore() {
                page++;
                initCompletionStatusList();
            }
        });

        workCompletionStatusListModelCommonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The tapped position is reduced by one before it indexes
                // workCompletionStatusListModels, so the reported position is treated as one past
                // the list index.
                if (pushType == 1)
                clickPosition(position-1);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    /**
     * Fetches the pages of a PPT resource and opens a landscape web preview for each returned page
     * whose pageIndex equals "0".
     */
    private void getPPT(String resId) {
        Map<String,String> map = new HashMap<>(1);
        map.put("resId", resId);

        HttpUtils.execGetTwoReq(this, "ppt", map, new JsonCallback<LzyResponse<List<PPtShowModel>>>(this) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<LzyResponse<List<PPtShowModel>>> response) {
                List<PPtShowModel> models = response.body().rows;
                for (PPtShowModel pptModel : models){
                    if ("0".equals(pptModel.getPageIndex())){
                        String url = pptModel.getPageUrl();
                        Bundle bundle = new Bundle();
                        bundle.putString("flag_data", url);
                        JumpUtils.entryLandJunior(getActivity(), "", PreviewWebViewFragment.class,bundle);
                    }
                }
            }
        });
    }

    /**
     * position is an index into workCompletionStatusListModels and must be within its bounds. The
     * preview page receives the row's id and the current type.
     */
    private void clickPosition(int position) {
        WorkCompletionStatusListModel statusListModel = workCompletionStatusListModels.get(position);
        if (statusListModel != null){
            Map<String,String> map = new HashMap<>();
            map.put("id", statusListModel.getId());
            map.put("type", String.valueOf(type));
            JumpUtils.entryJuniorWeb(getActivity(), "appPaper/paperPreviewForm", map);
        }
    }

    /**
     * Loads the resource's 3D details, then starts Unity3DActivity. The position, rotation and
     * scale values are flattened into string entries of a JSON object passed as the "url_3d"
     * extra.
     */
    private void getUnity3D(String resId) {
        Map<String,String> params = new HashMap<>();
        params.put("resId", resId);
        HttpUtils.execGetTwoReq(this, "course/get_resource_detail", params, new JsonCallback<LzyResponse<Product3DResModel>>(this) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<LzyResponse<Product3DResModel>> response) {
                Intent intent = new Intent(getActivity(), Unity3DActivity.class);
                Map<String, String> map = new HashMap<>();
                map.put("id", response.body().rows.getId());
                map.put("title", response.body().rows.getName());//resName
                map.put("name", response.body().rows.getTitle());//resTitle
                map.put("url", response.body().rows.getAndroidUrl());
                map.put("tx", String.valueOf(response.body().rows.getTx()));
                map.put("ty", String.valueOf(response.body().rows.getTy()));
                map.put("tz", String.valueOf(response.body().rows.getTz()));
                map.put("rx", String.valueOf(response.body().rows.getRx()));
                map.put("ry", String.valueOf(response.body().rows.getRy()));
                map.put("rz", String.valueOf(response.body().rows.getRz()));
                map.put("scale", response.body().rows.getScale());

                // JSONObject built from the map holds every value as a string, so numbers like tx
                // arrive as text such as "1.5".
                JSONObject jsonObject = new JSONObject(map);
                OkLogger.d("TAG", "getUnity3D: " + jsonObject.toString());
                intent.putExtra("url_3d",jsonObject.toString());
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        initGroupList();
    }

    /**
     * Picks the summary endpoint and id key from type, adds groupId, then fills the summary views.
     * With type outside 1 to 4 the path stays empty and only groupId is sent.
     */
    private void initStatistics() {
        String url = "";
        Map<String, String> map = new HashMap<>();
        if (type == 1) {
            map.put("taskId", taskId);
            url = "paperTask/stuTaskSummary";
        } else if (type == 2) {
            map.put("testId", testId);
            url = "paperTest/stuTestSummary";
        } else if (type == 3){
            url = "myPush/stuPushPaperSummary";
            map.put("paperId",paperId);
        } else if (type == 4){
            url = "myPush/stuPushResourceSummary";
            map.put("resId",resId);
        }
        map.put("groupId", groupId);
        // The second callback argument is true only while page is 1.
        HttpUtils.execGetTwoReq(this, url, map, new JsonCallback<LzyResponse<StatisticsModel>>(this,page > 1 ? false:true) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<LzyResponse<StatisticsModel>> response) {
                if (response.body().rows != null) {
                    // For types below 3 the counts stay strings. completeStu "18" and totalStu
                    // "20" show as "18" and "/20", and the unfinished button appears because the
                    // two strings differ; equal strings hide it.
                    if (type < 3){
                        totalStu = response.body().rows.getTotalStu();
                        completeStu = response.body().rows.getCompleteStu();
                        String averageScore = response.body().rows.getAverageScore();
                        tvFinishNum.setText(completeStu);
                        tvTotalNum.setText("/" + totalStu);
                        tvAverage.setText(averageScore);
                        if (!TextUtils.equals(totalStu,completeStu)){
                            btNoFinish.setVisibility(View.VISIBLE);
                        }else {
                            btNoFinish.setVisibility(View.GONE);
                        }
                    } else if (type == 3){
                        // Type 3 shows an integer rate with a percent sign: 75 becomes "75%" and
                        // keeps the unfinished button visible, while only 100 or more hides it.
                        int completeRate = response.body().rows.getCompletionRate();
                        String averageTime = response.body().rows.getAverageTimeDiff();

                        tvFinishNum.setText(completeRate + "%");

                        tvAverage.setText(averageTime);
                        if (completeRate < 100){
                            btNoFinish.setVisibility(View.VISIBLE);
                        }else {
                            btNoFinish.setVisibility(View.GONE);
                        }
                    } else if (type == 4){
                        // Type 4 shows the study completion rate and the catalogWillNot value as
                        // percentages, and the button depends only on studyComplete being below
                        // 100.
                        int catalogWillNot = response.body().rows.getCatalogWillNot();
                        int studyComplete = response.body().rows.getStudyComplete();

                        tvFinishNum.setText(studyComplete + "%");

                        tvAverage.setText(catalogWillNot + "%");
                        if (studyComplete < 100){
                            btNoFinish.setVisibility(View.VISIBLE);
                        }else {
                            btNoFinish.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Requests one page of students for the current group with userStatus fixed at "2". The
     * endpoint and id key are chosen by type, and page and rows are sent as strings.
     */
    private void initCompletionStatusList() {
        String url = "";
        String userStatus = "2";
        Map<String, String> params = new HashMap<>();
        params.put("userStatus", userStatus);
        if (type == 1) {
            params.put("taskId", taskId);
            url = "paperTask/findStuTaskListPage";
        } else if (type == 2) {
            params.put("testId", testId);
            url = "paperTest/findStuTestListPage";
        } else if (type == 3){
            params.put("paperId", paperId);
            url = "myPush/pushPaperStuListPage";
        } else if (type == 4){
            params.put("resId", resId);
            url = "myPush/pushResourceStuListPage";
        }
        params.put("groupId", groupId);
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(rows));

        HttpUtils.execGetTwoReq(this, url, params, new JsonCallback<LzyResponse<List<WorkCompletionStatusListModel>>>(this, false) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<LzyResponse<List<WorkCompletionStatusListModel>>> response) {
                // On page 1 the old rows are dropped and the pull-to-refresh indicator stops. If
                // the server returns nothing, the empty tip is attached; later pages only stop the
                // load-more indicator.
                if (page == 1) {
                    workCompletionStatusListModels.clear();
                    ryFinishList.refreshComplete();
                    if (response.body().rows == null || response.body().rows.size() == 0){
                        setEmptyView("暂无已完成人员", R.mipmap.icon_comm_empty);
                    }
                } else {
                    ryFinishList.loadMoreComplete();
                }
                // New rows are appended and the adapter notified only when the response has at
                // least one row.
                if (response.body().rows != null && response.body().rows.size() > 0) {
                    workCompletionStatusListModels.addAll(response.body().rows);
                    workCompletionStatusListModelCommonAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Sets the empty tip's text, color and image, hides its progress indicator, and hands
     * emptyView to ryFinishList.
     */
    public void setEmptyView(String txt, int imgId) {
        TextView textView = emptyView.findViewById(R.id.comm_tip_text);
        textView.setTextColor(getResources().getColor(R.color.normal_text_black));
        textView.setText(txt);
        ImageView imageView = emptyView.findViewById(R.id.comm_tip_img);
        imageView.setVisibility(View.VISIBLE);
        emptyView.findViewById(R.id.comm_load_prog).setVisibility(View.INVISIBLE);
        imageView.setImageResource(imgId);
        ryFinishList.setEmptyView(emptyView);
    }

    /**
     * Loads the class groups for courseId, sending semestreId under the key courseTermId.
     */
    private void initGroupList() {
        Map<String, String> params = new HashMap<>();
        params.put("courseId", courseId);
        params.put("courseTermId", semestreId);
        HttpUtils.execGetTwoReq(this, "spaceBase/findGroupByCourse", params, new JsonCallback<LzyResponse<List<GroupInClassModel>>>(this, false) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<LzyResponse<List<GroupInClassModel>>> response) {
                // The first group is checked and its id stored before both follow-up requests,
                // because each of them sends groupId. An empty or null result leaves the screen
                // without summary or list.
                if (response.body().rows != null && response.body().rows.size() > 0) {
                    groupModelList.addAll(response.body().rows);
                    groupModelList.get(0).setCheck(true);
                    groupId = groupModelList.get(0).getId();
                    initCompletionStatusList();
                    initStatistics();
                    classAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<LzyResponse<List<GroupInClassModel>>> response) {
                super.onError(response);
            }
        });
    }
}
