/*
 * Shows a teacher's pushed exam papers as a paged, pull-to-refresh list. setupView sends the first
 * request and builds the adapter over the list field, and setupListener then wires row clicks and
 * paging, so it relies on setupView having run first. Every request goes through initData, which
 * signs the query and, on a reply, replaces the list on page 1 or appends to it on later pages,
 * then updates the no-more footer. setCourseId, pull-to-refresh and load-more each set page before
 * calling initData, and tapping a row opens a web page analysing that paper.
 */
package cn.dorralia.mooc.fragment.teacher;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.dorralia.library.common.DateHelper;
import cn.dorralia.library.common.StringHelper;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.fragment.FragBaseRecy;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.model.PagerMgrModel;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 试卷回复页面
 */

public class FragPaperResp extends FragBaseRecy {

    /**
     * Created in setRecyView and null until setupView has run, so setupListener must come after
     * it.
     */
    private CommonAdapter<PagerMgrModel> adapter;
    /**
     * Backing data for the adapter: cleared on a page-1 reply and appended to on later pages.
     */
    private List<PagerMgrModel> list = new ArrayList<>();
    /**
     * Empty leaves courseId out of the query, so no course filter is sent; FragPushRespEntry sets
     * it through setCourseId.
     */
    public String courseId = "";
    // Counts list requests; only the reply to the latest one is applied.
    private int reqSeq;

    @Override
    public int setFragLayoutId() {
        return R.layout.comm_recycleview;
    }

    @Override
    public void setupView(View view) {
        super.setupView(view);
        initData(false);
        setRecyView();
    }

    public void setCourseId(String cId) {
        this.courseId = cId;
        // Restarting at page 1 makes the reply replace the list instead of appending to it.
        page = 1;
        initData(true);
    }

    public void initData(final boolean isShow) {
        // Worked example: a load-more sends seq 3, then a course change sends seq 4; when reply 3
        // arrives reqSeq is already 4, so it is dropped and cannot append another course's papers.
        final int seq = ++reqSeq;
        Map<String, String> params = new HashMap<>();
        params.put("flag", "PUSH");//推送试卷
        if (!TextUtils.isEmpty(courseId)) params.put("courseId", courseId);
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        // The signature is computed from the map once the query entries are in, and is put in
        // last.
        String sign = HttpUtils.getSignUserId(params);
        params.put("sign", sign);
        String url = "http://exam-server.example:9090/getTExamPaperList.do";
        HttpUtils.execGetReq(this, url, params, new JsonCallback<LzyResponse<List<PagerMgrModel>>>(this, isShow) {
            @Override
            public void onSuccess(Response<LzyResponse<List<PagerMgrModel>>> response) {
                if (seq != reqSeq) {
                    return;
                }
                List<PagerMgrModel> data = response.body().data;
                // A first-page reply replaces everything, ends the pull-to-refresh spinner and
                // shows the empty view when nothing came back.
                if (page == 1) {
                    list.clear();
                    xRecyclerView.refreshComplete();
                    if (data.size() == 0) {
                        setEmptyView("您尚未收到任何反馈", R.mipmap.icon_comm_empty);
                    }
                }
                xRecyclerView.loadMoreComplete();
                if (data.size() > 0) {
                    list.addAll(data);
                }
                // Worked example with a page size of 10: a first page of 3 papers leaves the
                // footer alone, since only three rows are shown and page is 1; a second page of 3
                // sets no-more; a full page of 10 turns loading more back on.
                if (data.size() < pageSize) {
                    if (adapter.getDatas().size() > 4 || page > 1) {
                        xRecyclerView.setNoMore(true);//一屏固定4条，无需设置是否禁用上拉加载模式
                    }
                } else {
                    xRecyclerView.setNoMore(false);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Response<LzyResponse<List<PagerMgrModel>>> response) {
                super.onError(response);
                // A failed first page swaps in a tap-to-retry error view, and a failed later page
                // arms the footer's retry instead; onLoadMore already advanced page, so either
                // retry fetches that same page again.
                if (page == 1) {
                    setErrorView("点击重新加载", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData(true);
                        }
                    });
                    xRecyclerView.refreshComplete();
                } else {
                    footView.setFailListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData(true);
                        }
                    });
                }
            }
        });
    }

    private void setRecyView() {
        xRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new CommonAdapter<PagerMgrModel>(getActivity(), R.layout.item_push_study_resp, list) {
            @Override
            protected void convert(ViewHolder holder, PagerMgrModel pagerModel, int position) {
                SimpleDraweeView simpleDraweeView = holder.getView(R.id.picture);
                Uri uri = Uri.parse("http://exam-server.example:9090/app/images/shijuan@2x.png");
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(uri)
                        .setAutoPlayAnimations(true)
                        .build();
                simpleDraweeView.setController(controller);
                TextView tvTitle = holder.getView(R.id.tvTitle);
                tvTitle.setText(pagerModel.getPaperName());
                TextView desc = holder.getView(R.id.tvDescription);
                desc.setText(pagerModel.getCourseName());
                TextView tvType = holder.getView(R.id.tvType);
                // The paper type is a letter code turned into display text by StringHelper.
                tvType.setText(StringHelper.letterToText(pagerModel.getPaperType()));
                TextView tvTime = holder.getView(R.id.tvTime);
                tvTime.setText(DateHelper.timeToString(DateHelper.SDF_YYYY_MM_DD, pagerModel.getCreateTime()));
            }
        };
        xRecyclerView.setAdapter(adapter);
    }

    @Override
    public void setupListener(View view) {
        super.setupListener(view);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The click position is one above the index into list, so the first paper arrives
                // as position 1.
                PagerMgrModel model = list.get(position - 1);
                Bundle bundle = new Bundle();

                StringBuilder builder = new StringBuilder();
                // Builds the analysis page URL from the signed-in user id, the paper id and the
                // paper's start and end times in the SDF_YYYYMMDD_HH_MM_SS format.
                builder.append("http://exam-server.example:9090/").append("getTExamPaperFenxi.do?userId=").append(DorraliaPrefs.getPref().getUserId()).append("&paperId=")
                        .append(model.getPaperId()).append("&paperStartTime=").append(DateHelper.timeToString(DateHelper.SDF_YYYYMMDD_HH_MM_SS, model.getPaperStartTime()))
                        .append("&paperEndTime=" + DateHelper.timeToString(DateHelper.SDF_YYYYMMDD_HH_MM_SS, model.getPaperEndTime()));
                // The URL travels inside the serialized model under flag_data; flag_key 2 marks
                // this paper case, where FragStudyResp passes 3.
                model.setPreUrl(builder.toString());
                bundle.putSerializable("flag_data", model);
                bundle.putInt("flag_key", 2);
                JumpUtils.entryJunior((Context) mwf.get(), model.getPaperName(), PagerPushPrev.class, bundle);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 so the reply replaces the list; load-more advances
                // the page so the reply is appended.
                page = 1;
                initData(false);
            }

            @Override
            public void onLoadMore() {
                page++;
                initData(false);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Start and end are paired on resume and pause under the same simple class name.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }
}
