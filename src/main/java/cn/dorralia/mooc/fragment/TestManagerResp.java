/*
 * Shows a paged list of tests or pushed papers for one course and term, where the type field picks
 * the request path, the row layout, the row binding and the click target (0 teacher tests, 1
 * student tests, 2 teacher-pushed papers, 3 papers a student received). setType must run before
 * setupView, because initView reads type once to choose the row layout. setCourseId resets to page
 * 1 and fires the first request, and the term sent is whatever semestreId holds at that moment.
 * Replies fill the list the adapter renders, and pull-to-refresh and load-more change page and
 * call initData again. A "testDataRefresh" EventBus message updates one row's userStatus in place.
 */
package cn.dorralia.mooc.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.entities.EventMessage;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.model.TestResultModel;
import cn.dorralia.mooc.model.WorkListMode;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 作业管理,学生的提交作业记录
 * type : 0-老师考试  1-学生考试  2-老师发布 3-学生接收作业
 */
public class TestManagerResp extends FragBaseRecy {

    /**
     * Read at each request, at each row bind and at each click, and once in initView for the
     * layout. A value outside 0–3 leaves the request path empty.
     */
    private int type;

    /**
     * Must be called before the view is set up, or the row layout is chosen for the default type
     * 0.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int setFragLayoutId() {
        return R.layout.comm_recycleview;
    }

    //用户类型
    private int mUserType;

    @Override
    public void setupView(View view) {
        super.setupView(view);
        // Read once per view setup. Value 1 sends clicks to the statistics screen, and value 2
        // turns on the status colouring of exam rows.
        mUserType = DorraliaPrefs.getPref().getUserType();
        initView();
    }

    /**
     * One-based page number sent as "page". Refresh and setCourseId reset it to 1, and load-more
     * raises it before requesting.
     */
    private int page = 1;

    private CommonAdapter<WorkListMode> adapter;
    /**
     * Handed to the adapter when it is built. onSuccess clears and appends to it, initItem indexes
     * it, and postEventResult edits its items.
     */
    private List<WorkListMode> list = new ArrayList<>();
    // Counts list requests; only the reply to the latest one is applied.
    private int reqSeq;

    //课程ID
    private String courseId;

    /**
     * Shows the loading state (isShow true) and starts again from the first page of the new
     * course.
     */
    public void setCourseId(String cId) {
        courseId = cId;
        this.page = 1;
        initData(true, 1);
    }

    //学期ID
    public String semestreId;

    public void setSemesterId(String id) {
        semestreId = id;
    }

    /**
     * 加载数据
     */
    private void initData(boolean isShow, int tag) {
        // Each call takes a new number. If two calls run quickly, the first reply carries seq 1
        // while reqSeq is already 2, so it is dropped.
        final int seq = ++reqSeq;
        //规定type 0-老师考试  1-学生考试  2-老师发布 3-学生接收作业
        String url = "";
        if (type == 0) {
            url = "paperTest/findPaperTestListPage";
        } else if (type == 1) {
            url = "stuPaperTest/findTestListPage";
        } else if (type == 2) {
            url = "myPush/findPushPaperListPage";
        } else if (type == 3) {
            url = "stuPush/findPaperTeacherPush";//老师推送
        }
        // "rows" is the page size from the base class. courseId and termId go in as they are, even
        // before they have been set.
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(pageSize));
        params.put("courseId", courseId);
        params.put("termId", semestreId);
        HttpUtils.execGetTwoReq(this, url, params, new JsonCallback<LzyResponse<List<WorkListMode>>>(this, isShow) {
            @Override
            public void onSuccess(Response<LzyResponse<List<WorkListMode>>> response) {
                if (seq != reqSeq) {
                    return;
                }
                // A reply with null rows changes nothing: the list stays as it is and the refresh
                // and load-more indicators are not ended.
                if (response.body().rows != null) {
                    // A first page replaces the whole list and ends pull-to-refresh. An empty
                    // first page also shows the empty view.
                    if (page == 1) {
                        if (list.size() > 0) {
                            list.clear();
                        }
                        xRecyclerView.refreshComplete();
                        if (response.body().rows.size() == 0) {
                            setEmptyView("暂无内容", R.mipmap.icon_comm_empty);
                        }
                    }
                    // Ends the load-more spinner on every reply that has rows, including
                    // first-page replies.
                    xRecyclerView.loadMoreComplete();
                    if (response.body().rows.size() > 0) {
                        list.addAll(response.body().rows);
                    }
                    // A page shorter than pageSize is the last one. After a short first page "no
                    // more" is only shown once at least 4 items are listed; a short later page
                    // always ends paging. For example, with pageSize 10 and 3 rows in total, no
                    // footer appears.
                    if (response.body().rows.size() < pageSize) {
                        //数据不少于4条时才显示没有更多
                        if (adapter.getDatas().size() >= 4 || page > 1) {
                            xRecyclerView.setNoMore(true);
                        }
                    } else {
                        xRecyclerView.setNoMore(false);
                    }
                    // Redraws all rows, because the list may have been cleared as well as appended
                    // to.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Response<LzyResponse<List<WorkListMode>>> response) {
                // A failed first page swaps in a full error view that reloads when tapped. A
                // failed later page puts the retry on the footer instead.
                super.onError(response);
                if (page == 1) {
                    setErrorView("点击重新加载", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData(false, 1);
                        }
                    });
                    xRecyclerView.refreshComplete();
                } else {
                    // The retry keeps page as load-more left it, so the same failed page is
                    // requested again.
                    footView.setFailListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData(false, 1);
                        }
                    });
                }
            }
        });
    }

    /**
     * 初始化设置listView的属性
     */
    private void initView() {
        int layout;
        // Exam types 0 and 1 use the work-item layout, and push types 2 and 3 use the push-item
        // layout. convert relies on the same split when it looks up views.
        if (type < 2) {
            layout = R.layout.common_work_item;
        } else {
            layout = R.layout.push_test_item;
        }
        adapter = new CommonAdapter<WorkListMode>(getActivity(), layout, list) {
            @Override
            protected void convert(ViewHolder holder, WorkListMode workListMode, int position) {

                TextView tvTitle = holder.getView(R.id.tvTitle);
                String title;
                if (type < 2) {
                    title = workListMode.getTestName();
                } else {
                    title = workListMode.getPaperName();
                }
                tvTitle.setText(title);
                TextView tvCreateTime = holder.getView(R.id.tvCreateTime);


                String createTime;
                if (type < 2) {
                    createTime = workListMode.getStartTime();
                } else {
                    createTime = workListMode.getPushTime();
                }
                tvCreateTime.setText(createTime);

                TextView tvSubmitTime = holder.getView(R.id.tvSubmitTime);
                String submitTime = workListMode.getSubmitTime();
                // An empty or null submit time is shown as "无限制" (no limit).
                if (TextUtils.isEmpty(submitTime)) {
                    tvSubmitTime.setText("无限制");
                } else {
                    tvSubmitTime.setText(submitTime);
                }
                // Exam rows show the question count and hide the submit-count and number views.
                // Push rows skip all of this.
                if (type < 2) {
                    TextView tvQuestionNum = holder.getView(R.id.tvQuestionNum);
                    tvQuestionNum.setText(workListMode.getPaperNum());
                    holder.getView(R.id.tvSubmitNum).setVisibility(View.GONE);
                    holder.getView(R.id.tvNumber).setVisibility(View.GONE);

                    TextView tvDescription = holder.getView(R.id.tvDescription);
                    TextView submitTimeName = holder.getView(R.id.submitTime);
                    //学生考试直接显示 开始时间
                    if (type == 1) {
                        String tvDes = "开始时间";
                        tvDescription.setText(tvDes);
                    }
                    TextView tvQuestionNumName = holder.getView(R.id.tvQuestionNumName);
                    // For user type 2, a userStatus of "1" draws the row in black and any other
                    // value in light gray. Other user types keep the layout's colours.
                    if (mUserType == 2) {
                        if (TextUtils.equals(workListMode.getUserStatus(),"1")) {
                            tvTitle.setTextColor(getResources().getColor(R.color.normal_text_black));
                            tvCreateTime.setTextColor(getResources().getColor(R.color.normal_text_black));
                            tvQuestionNum.setTextColor(getResources().getColor(R.color.normal_text_black));
                            tvSubmitTime.setTextColor(getResources().getColor(R.color.normal_text_black));
                            tvDescription.setTextColor(getResources().getColor(R.color.normal_text_black));
                            submitTimeName.setTextColor(getResources().getColor(R.color.normal_text_black));
                            tvQuestionNumName.setTextColor(getResources().getColor(R.color.normal_text_black));
                        } else {
                            tvTitle.setTextColor(getResources().getColor(R.color.text_light_gray));
                            tvCreateTime.setTextColor(getResources().getColor(R.color.text_light_gray));
                            tvSubmitTime.setTextColor(getResources().getColor(R.color.text_light_gray));
                            tvQuestionNum.setTextColor(getResources().getColor(R.color.text_light_gray));
                            tvDescription.setTextColor(getResources().getColor(R.color.text_light_gray));
                            submitTimeName.setTextColor(getResources().getColor(R.color.text_light_gray));
                            tvQuestionNumName.setTextColor(getResources().getColor(R.color.text_light_gray));
                        }
                    }
                }
            }
        };
        xRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The position counts XRecyclerView's refresh header, and initItem takes that
                // offset off.
                initItem(position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Starting again at page 1 makes onSuccess replace the list instead of appending
                // to it.
                page = 1;
                initData(false, 1);
            }

            @Override
            public void onLoadMore() {
                // Raised before the request, so the reply is read as a later page and appended.
                page++;
                initData(false, 1);
            }
        });
    }

    private void initItem(int position) {
        // The header sits at position 0, so a tap at position 1 reads list index 0.
        WorkListMode workListMode = list.get(position - 1);
        // User type 1 opens StatisticsFragment. Type 0 sends testId with "type" 2, type 2 sends
        // paperId and id with "type" 3, and types 1 and 3 send only the course, term and pushType.
        if (mUserType == 1) {
            Bundle bundle = new Bundle();
            if (type == 0) {
                bundle.putString("title", workListMode.getTestName());
                bundle.putString("testId", workListMode.getTaskTestInfoId());
                bundle.putInt("type", 2);
            } else if (type == 2) {
                bundle.putString("title", workListMode.getPaperName());
                bundle.putString("paperId", workListMode.getPaperId());
                bundle.putString("id", workListMode.getId());
                bundle.putInt("type", 3);
            }
            bundle.putString("courseId", courseId);
            bundle.putString("semestreId", semestreId);
            bundle.putInt("pushType", 1);
            JumpUtils.entryJunior(getActivity(), "", StatisticsFragment.class, bundle);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("id", workListMode.getId());
            if (type == 1) {
                map.put("type", "2");
                //考试试卷逻辑可考就进试卷page 不可以考就进查看成绩和查看答案page
                JumpUtils.checkTestCanAnswers(this, Integer.parseInt(workListMode.getUserStatus()), workListMode.getTaskTestInfoId(), "appStuPaper/getAnswers", "appStuPaper/getAnswersView", map);
            } else if (type == 3) {
                map.put("type", "3");
                JumpUtils.entryJuniorWeb(getActivity(), "appStuPaper/getAnswersView", map);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // --- 使用EventBus注册---//
        EventBus eventBus = EventBus.getDefault();
        // The check stops a second registration when the view is created again, which EventBus
        // would reject.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 监听返回结果
     *
     * @param eventMessage
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetResult(EventMessage eventMessage) {
        if (eventMessage == null || !(eventMessage instanceof EventMessage)) {
            return;
        }
        postEventResult(eventMessage);
    }

    /**
     * post过来的信息
     *
     * @param message message
     */
    protected void postEventResult(@NonNull EventMessage message) {
        // message.result must be a JSON string of a TestResultModel. Only the first row whose id
        // matches gets the new userStatus, and the redraw updates its colours.
        if (TextUtils.equals(message.type, "testDataRefresh")) {//可以考试还是不可以考试
            String json = (String) message.result;
            TestResultModel testResultModel = new Gson().fromJson(json, TestResultModel.class);
            int size = list.size();
            for (int i = 0; i < size; i++) {
                WorkListMode workListMode = list.get(i);
                if (TextUtils.equals(workListMode.getId(), testResultModel.id)) {
                    workListMode.setUserStatus(String.valueOf(testResultModel.userStatus));
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
}
