/*
 * Shows a paged list of a student's task or test records for one course and term, with
 * pull-to-refresh and load-more driving page and initData. type picks tasks (0) or tests (any
 * other value) for both the endpoint and the detail link. setType and setSemesterId must be called
 * before setCourseId, which starts the first load. Replies refill or extend list, the adapter's
 * backing list, and replies to older requests are dropped by sequence number.
 */
package cn.dorralia.mooc.fragment;

import android.support.v7.widget.RecyclerView;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreManagerResp extends FragBaseRecy {
    /**
     * Page number sent to the server, starting at 1. Refresh resets it, and load-more increments
     * it before the request.
     */
    private int page = 1;
    private List<WorkListMode> list = new ArrayList<>();
    private CommonAdapter<WorkListMode> adapter;
    private String courseId;
    public String semestreId;
    // Counts list requests; only the reply to the latest one is applied.
    private int reqSeq;
    private int type = 0;

    @Override
    public int setFragLayoutId() {
        return R.layout.comm_recycleview;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void setupView(View view) {
        super.setupView(view);
        initView();
    }

    /**
     * Resets to the first page and loads with the loading indicator shown. The adapter and
     * xRecyclerView created in setupView must exist by the time the reply arrives.
     */
    public void setCourseId(String cId) {
        this.courseId = cId;
        page = 1;
        initData(true, 1);
    }

    /**
     * Only stores the id, which reaches the server with the next initData, so set it before
     * setCourseId.
     */
    public void setSemesterId(String id) {
        this.semestreId = id;
    }

    private void initData(boolean isShow, final int tag) {
        // For example, if load-more sends seq 3 and a refresh then sends seq 4, the reply to 3 is
        // ignored when it arrives.
        final int seq = ++reqSeq;
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(pageSize));
        params.put("courseId", courseId);
        params.put("courseTermId", semestreId);
        params.put("userStatus", "3");
        HttpUtils.execGetTwoReq(this, type == 0 ? "stuPaperTask/findTaskListPage" : "stuPaperTest/findTestListPage", params, new JsonCallback<LzyResponse<List<WorkListMode>>>(this, isShow) {

            @Override
            public void onSuccess(Response<LzyResponse<List<WorkListMode>>> response) {
                if (seq != reqSeq) {
                    return;
                }

                // A null rows leaves the list and the refresh and load-more indicators as they
                // were.
                if (response.body().rows != null) {

                    // A first-page reply replaces the list instead of appending to it, ends the
                    // refresh, and shows the empty view when it has no rows.
                    if (page == 1) {
                        if (list.size() > 0) list.clear();
                        xRecyclerView.refreshComplete();
                        if (response.body().rows.size() == 0) {
                            setEmptyView("您尚未收到任何反馈", R.mipmap.icon_comm_empty);
                        }
                    }

                    xRecyclerView.loadMoreComplete();
                    if (response.body().rows.size() > 0) {
                        list.addAll(response.body().rows);
                    }

                    // A page shorter than pageSize ends paging. After a short first page the
                    // no-more footer is only set once the adapter holds at least 4 items.
                    if (response.body().rows.size() < pageSize) {
                        // With pageSize 10, a first page of 6 rows sets no-more if the adapter
                        // reports 6 items, but a first page of 3 rows does not. Any short later
                        // page sets it.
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
            public void onError(Response<LzyResponse<List<WorkListMode>>> response) {
                super.onError(response);

                // On page 1 the whole list shows a retry view, and on later pages only the footer
                // offers a retry. Both retries keep the current page, so a failed load-more asks
                // again for the same page number.
                if (page == 1) {
                    setErrorView("点击重新加载", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            initData(false, 1);
                        }
                    });
                    xRecyclerView.refreshComplete();
                } else {
                    footView.setFailListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            initData(false, 1);
                        }
                    });
                }
            }
        });
    }

    private void initView() {
        // Each row shows the task or test name by type, then answer time, used time and score as
        // the record gives them. Types other than 0 and 1 leave the title as it was.
        xRecyclerView.setAdapter(adapter = new CommonAdapter<WorkListMode>(getActivity(), R.layout.score_item_layout, list) {
            @Override
            protected void convert(ViewHolder holder, WorkListMode workListMode, int position) {
                TextView tvTitle = holder.getView(R.id.tvTitle);
                if (type == 0) {
                    tvTitle.setText(workListMode.getTaskName());
                } else if (type == 1) {
                    tvTitle.setText(workListMode.getTestName());
                }

                TextView tvCreateTime = holder.getView(R.id.tvCreateTime);
                String answersTime = workListMode.getAnswersTime();
                tvCreateTime.setText(answersTime);

                TextView tvSubmitTime = holder.getView(R.id.tvSubmitTime);
                String useTime = workListMode.getUseTime();
                tvSubmitTime.setText(useTime);

                TextView tvScore = holder.getView(R.id.tvScore);
                tvScore.setText(workListMode.getUserScore());
            }
        });
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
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
                page = 1;
                initData(false, 1);
            }

            @Override
            public void onLoadMore() {
                page++;
                initData(false, 1);
            }
        });
    }

    private void initItem(int position) {
        // The click position is one ahead of the list index, so position 1 opens list[0].
        WorkListMode workListMode = list.get(position - 1);
        Map<String, String> map = new HashMap<>();
        map.put("id", workListMode.getId());
        // Tasks send type "1" and tests send "2" to the answers page, along with the record id.
        if (type == 0) {
            map.put("type", "1");
        } else {
            map.put("type", "2");
        }
        JumpUtils.entryJuniorWeb(getActivity(), "appStuPaper/getAnswersView", map);
    }

}
