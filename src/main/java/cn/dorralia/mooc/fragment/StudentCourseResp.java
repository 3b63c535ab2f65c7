/*
 * Shows one term's courses as a paged list with pull-to-refresh and load-more, and opens a
 * course's lesson screen on tap. setSemesterId, a refresh or a load-more each sets the inherited
 * page counter and then calls initData, which requests that page for semestreId. A page-1 reply
 * replaces the contents of list and a later page is appended; the adapter built in initView over
 * that same list is then redrawn. reqSeq is shared by all requests, so a late reply to an older
 * request is dropped.
 */
package cn.dorralia.mooc.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.HomeCourseListMode;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.utils.FrescoHelper;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudentCourseResp extends FragBaseRecy {

    /**
     * Null until setSemesterId runs. It is sent as termId, and it is also passed on as
     * discSemesterId when a course is opened.
     */
    public String semestreId;
    // Counts list requests; only the reply to the latest one is applied.
    private int reqSeq;

    @Override
    public int setFragLayoutId() {
        return R.layout.comm_recycleview;
    }

    @Override
    public void setupView(View view) {
        super.setupView(view);
        // Builds the adapter and listeners after the base setup, since initView works on
        // xRecyclerView.
        initView();
    }

    /**
     * Storing the term and requesting straight away means every term change reloads with the
     * loading indicator shown. The request starts again from page 1.
     */
    public void setSemesterId(String semestreId) {
        this.semestreId = semestreId;
        page = 1;
        initData(true);
    }

    private void initData(boolean isShow) {
        // Each call takes a fresh number before sending. For example, if a refresh goes out as 3
        // and a term change as 4, the refresh reply finds reqSeq at 4 and returns early.
        final int seq = ++reqSeq;
        Map<String, String> params = new HashMap();
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(pageSize));
        // semestreId goes in as it is, even while it is still null.
        params.put("termId", semestreId);

        // isShow is handed to the callback. setSemesterId passes true, while refresh, load-more
        // and both retries pass false.
        HttpUtils.execGetTwoReq(this, "stuCourse/findMyCourse", params,
            new JsonCallback<LzyResponse<List<HomeCourseListMode>>>(this, isShow) {
                @Override
                public void onSuccess(Response<LzyResponse<List<HomeCourseListMode>>> response) {
                    if (seq != reqSeq) {
                        return;
                    }
                    // Only a reply that carries a rows list is applied.
                    if (response.body().rows != null) {
                        if (page == 1) {
                            // The list is cleared here, inside the reply, so old items stay on
                            // screen until new ones arrive. On a later page the list is only
                            // appended to.
                            if (list.size() > 0) list.clear();
                            xRecyclerView.refreshComplete();
                            if (response.body().rows.size() == 0) {
                                // The empty view appears only for an empty first page. An empty
                                // later page simply adds nothing.
                                setEmptyView("暂无内容", R.mipmap.icon_comm_empty);
                            }
                        }
                        // This is called for page 1 as well, so any pending load-more spinner is
                        // stopped.
                        xRecyclerView.loadMoreComplete();
                        if (response.body().rows.size() > 0) {
                            list.addAll(response.body().rows);
                        }
                        // A short page ends loading; after a short first page "no more" is only
                        // shown once the adapter holds at least 4 items. For example, with pageSize
                        // 10 and 3 rows on page 1, load-more stays enabled. A full page re-enables
                        // it.
                        if (response.body().rows.size() < pageSize) {
                            // getDatas() is counted after this page has been added. For example, a
                            // first page of 5 rows with pageSize 10 gives 5, so no-more is set at
                            // once.
                            if (adapter.getDatas().size() >= 4 || page > 1) {
                                xRecyclerView.setNoMore(true);
                            }
                        } else {
                            xRecyclerView.setNoMore(false);
                        }

                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(Response<LzyResponse<List<HomeCourseListMode>>> response) {
                    // The base error handling runs first, then the view for the failed page is
                    // chosen.
                    super.onError(response);
                    // page is not stepped back, so both retries ask again for the page that
                    // failed. For example, a load-more that moved page from 1 to 2 and then failed
                    // re-requests page 2 from the footer.
                    if (page == 1) {
                        setErrorView("点击重新加载", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                initData(false);
                            }
                        });
                        // Ends the pull-to-refresh spinner that a page-1 request may have started.
                        xRecyclerView.refreshComplete();
                    } else {
                        footView.setFailListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                initData(false);
                            }
                        });
                    }
                }
            }
        );
    }

    /**
     * Handed to the adapter in initView and afterwards only cleared or appended to, never
     * reassigned here, so the adapter keeps seeing the fetched items.
     */
    private List<HomeCourseListMode> list = new ArrayList<>();
    private CommonAdapter<HomeCourseListMode> adapter;

    private void initView() {
        xRecyclerView.setAdapter(adapter = new CommonAdapter<HomeCourseListMode>(getActivity(), R.layout.student_course_item, list) {
            @Override
            protected void convert(ViewHolder holder, HomeCourseListMode studentCourseListModel, int position) {
                SimpleDraweeView ivImage = holder.getView(R.id.ivImage);
                FrescoHelper.loadImage(studentCourseListModel.getCoverUrl(), ivImage);

                TextView tvTitle = holder.getView(R.id.tvTitle);
                tvTitle.setText(studentCourseListModel.getcName());

                TextView tvTeacher = holder.getView(R.id.tvDescription);
                tvTeacher.setText(studentCourseListModel.getNickName());

                TextView tvJoinTime = holder.getView(R.id.tvJoinTime);
                tvJoinTime.setText(studentCourseListModel.getPowerTime());

                TextView tvWatchNumber = holder.getView(R.id.tvWatchNumber);
                tvWatchNumber.setText(studentCourseListModel.getStudyCount());
            }
        });
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                initItem(position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts at page 1, and the page-1 reply clears the list.
                page = 1;
                initData(false);
            }

            @Override
            public void onLoadMore() {
                // page is advanced before the request is sent, and the reply is appended to the
                // list.
                page += 1;
                initData(false);
            }
        });
    }

    private void initItem(int position) {
        // The click position is one ahead of the list index, so position 1 opens list.get(0).
        HomeCourseListMode courseListMode = list.get(position - 1);
        Bundle bundle = new Bundle();
        bundle.putSerializable("flag_data", courseListMode);
        // A fixed detail type and the current term are passed along with the course to
        // FragLessonEntry.
        bundle.putString("courseDetailType", "courseTypeMine");
        bundle.putString("discSemesterId", semestreId);
        JumpUtils.entryJunior(getActivity(), "", FragLessonEntry.class, bundle);
    }
}
