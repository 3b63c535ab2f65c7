/*
 * Shows a paged, pull-to-refresh list of tasks for one course and term in the base class's
 * XRecyclerView. The list comes from one of two server endpoints, picked by type, and tapping a
 * row opens statistics or an answer check. Callers set type and the semester id, then call
 * setCourseId, which resets to page 1 and sends the first request. Refresh and load-more change
 * page and call initData again. onSuccess either replaces or extends the one list that also backs
 * the adapter. reqSeq makes sure only the newest reply is applied.
 */
package cn.dorralia.mooc.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.model.WorkListMode;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 *      作业管理（实训反馈）
 * </p>
 */

public class WorkManagerResp extends FragBaseRecy {
    /**
     * One-based page number sent with each request; refresh sets it to 1, and load-more increments
     * it before requesting, so both callbacks treat page == 1 as a fresh load and anything higher
     * as an appended page.
     */
    private int page = 1;
    public String semestreId;
    private String courseId;
    private CommonAdapter<WorkListMode> adapter;
    /**
     * The adapter is built over this same list, so clearing or appending here and then calling
     * notifyDataSetChanged is how rows change on screen.
     */
    private List<WorkListMode> list = new ArrayList<>();
    // Counts list requests; only the reply to the latest one is applied.
    private int reqSeq;

    /**
     * Read when a request is built, when a row is bound and when a row is tapped, so it has to be
     * set before setCourseId triggers the first load.
     */
    private int type = 0; //0：作业管理  1：实训反馈

    @Override
    public int setFragLayoutId() {
        return R.layout.comm_recycleview;
    }

    @Override
    public void setupView(View parentView) {
        super.setupView(parentView);

        initView();
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * initData reads semestreId and type at this moment, so setSemesterId and setType must come
     * first.
     */
    public void setCourseId(String cId) {
        courseId = cId;
        page = 1;
        initData(true, 1);
    }

    public void setSemesterId(String id) {
        semestreId = id;
    }

    private void initData(boolean isShow, final int tag) {
        // Snapshot of the counter for this request; if another request starts before this reply
        // arrives (say a refresh during a load-more), seq no longer matches and onSuccess drops
        // the stale rows.
        final int seq = ++reqSeq;
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(pageSize));
        params.put("courseId", courseId);
        params.put("courseTermId", semestreId);

        HttpUtils.execGetTwoReq(this, (type == 0 ? "paperTask/findPaperTaskListPage" : "stuPaperTask/findTaskListPage"), params, new JsonCallback<LzyResponse<List<WorkListMode>>>(this, isShow) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<LzyResponse<List<WorkListMode>>> response) {
                if (seq != reqSeq) {
                    return;
                }
                if (null != response.body().rows) {
                    // A first page replaces the list, so old rows go and the pull-to-refresh
                    // spinner stops; zero rows here shows the empty view instead.
                    if (page == 1) {
                        if (list.size() > 0) {
                            list.clear();
                        }
                        xRecyclerView.refreshComplete();
                        if (response.body().rows.size() == 0) {
                            setEmptyView("您尚未收到任何反馈", R.mipmap.icon_comm_empty);
                        }
                    }
                    // An empty later page appends nothing but still ends the load-more spinner.
                    xRecyclerView.loadMoreComplete();
                    if (response.body().rows.size() > 0) {
                        list.addAll(response.body().rows);
                    }
                    //返回条数不足一页时不再上拉加载
                    if (response.body().rows.size() < pageSize) {
                        // A short first page turns off load-more only once the adapter holds at
                        // least four items; a short later page always turns it off. For example,
                        // with pageSize 10 and 3 rows returned on page 1, load-more stays on.
                        if (adapter.getDatas().size()>=4 || page > 1){
                            xRecyclerView.setNoMore(true);
                        }
                    } else {
                        xRecyclerView.setNoMore(false);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<LzyResponse<List<WorkListMode>>> response) {
                super.onError(response);
                // onError has no seq check, so it reacts to any failed request; page 1 swaps the
                // list area for a retry view.
                if (page == 1) {
                    setErrorView("点击重新加载", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData(false, 1);
                        }
                    });
                    xRecyclerView.refreshComplete();
                } else {
                    // On a failed later page, page has already been incremented, so the footer
                    // retry asks for that same page again.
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

    private void initView() {
        // The adapter wraps list directly rather than a copy; it is created here in setupView, so
        // replies are handled against it only after the view is set up.
        xRecyclerView.setAdapter(adapter = new CommonAdapter<WorkListMode>(getActivity(), R.layout.common_work_item, list) {
            @Override
            protected void convert(ViewHolder holder, WorkListMode workListMode, int position) {
                TextView tvTitle = ((TextView) holder.getView(R.id.tvTitle));
                tvTitle.setText(workListMode.getTaskName());
                TextView tvCreateTime = ((TextView) holder.getView(R.id.tvCreateTime));
                String createTime = workListMode.getStatusTime();
                tvCreateTime.setText(createTime);
                TextView tvSubmitTime = ((TextView) holder.getView(R.id.tvSubmitTime));
                String submitTime = workListMode.getSubmitTime();
                tvSubmitTime.setText(submitTime);
                TextView tvQuestionNum = ((TextView) holder.getView(R.id.tvQuestionNum));
                tvQuestionNum.setText(workListMode.getPaperNum());
                (holder.getView(R.id.tvSubmitNum)).setVisibility(View.GONE);
                (holder.getView(R.id.tvNumber)).setVisibility(View.GONE);

                TextView tvDescription = ((TextView) holder.getView(R.id.tvDescription));
                TextView submitTimeName = ((TextView) holder.getView(R.id.submitTime));
                TextView tvQuestionNumName = ((TextView) holder.getView(R.id.tvQuestionNumName));
                // Text colours change only in type 1; in type 0 the rows keep the colours from the
                // item layout.
                if (type == 1) {
                    //实训反馈
                    if (TextUtils.equals("1", workListMode.getUserStatus())) {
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
        });
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int pos) {
                initItem(pos);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int pos) {
                return false;
            }
        });
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1, and onSuccess then clears the list before adding the
                // reply.
                page = 1;
                initData(false, 1);
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request, and onSuccess appends the reply because
                // page is now above 1.
                page++;
                initData(false, 1);
            }
        });
    }

    private void initItem(int position) {
        // The click position is one past the list index, so tapping the first task gives pos 1,
        // which reads list element 0.
        WorkListMode workListMode = list.get(position - 1);
        // Type 0 opens StatisticsFragment with the task and course ids in a Bundle. Type 1 hands
        // the task to JumpUtils.checkWorkCanAnswers.
        if (type == 0) {
            Bundle bundle = new Bundle();
            bundle.putString("title", workListMode.getTaskName());
            bundle.putString("courseId", courseId);
            bundle.putString("taskId", workListMode.getTaskTestInfoId());
            bundle.putString("semestreId", semestreId);
            bundle.putInt("type", 1);
            JumpUtils.entryJunior(getActivity(), "", StatisticsFragment.class, bundle);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("id", workListMode.getId());
            map.put("type", "1");
            // Integer.parseInt needs userStatus to be a decimal integer string; null or other text
            // throws NumberFormatException here.
            JumpUtils.checkWorkCanAnswers(this, Integer.parseInt(workListMode.getUserStatus()), workListMode.getTaskTestInfoId(), "appStuPaper/getAnswers", "appStuPaper/getAnswersView", map);
        }
    }

}
