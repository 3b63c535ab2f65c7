/*
 * Shows a paged list of activities fetched with operationType 3. A tap opens the activity's detail
 * screen, and a long press removes the activity after a confirmation dialog. setupView runs its
 * steps in order: it hides the search bar, builds the adapter in initView, loads the first page,
 * then attaches the refresh, load-more and item listeners, so the adapter exists before its click
 * listener is set. Paging state (page, pageSize) and the list widget come from the base class;
 * refresh and load-more change page before initData reads it. The adapter shares the list field,
 * so changes to list reach the screen through notifyDataSetChanged.
 */
package cn.dorralia.mooc.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorralia.library.common.StringHelper;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.EventListModel;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.views.EditSearchView;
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
 * 我关注的活动界面
 */
public class OursParticipationEventFragment extends FragBaseRecy {
    /**
     * Backing list handed to the adapter in initView; the adapter reads it directly, so it is
     * changed in place and not reassigned.
     */
    private List<EventListModel> list = new ArrayList<>();
    private CommonAdapter<EventListModel> adapter;
    /**
     * Sent unchanged as the operationType parameter on every list request.
     */
    private String operationType = "3";

    @Override
    public void setupView(View v) {
        super.setupView(v);

        EditSearchView eslEdSearchLayout = (EditSearchView) v.findViewById(R.id.edit_search);
        eslEdSearchLayout.setVisibility(View.GONE);

        initView();
        initData(false);

        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 so that onSuccess clears the old rows before adding
                // the new ones.
                page = 1;
                initData(false);
            }

            @Override
            public void onLoadMore() {
                // page is advanced before the request and is not rolled back on failure, so the
                // footer retry set in onError asks for this same page again.
                page++;
                initData(false);
            }
        });

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The click position is treated as one past the list index, hence the minus one;
                // deleteList applies the same offset.
                EventListModel item = adapter.getDatas().get(position - 1);
                Bundle bundle = new Bundle();
                bundle.putString("activeType", item.getActiveType());
                bundle.putInt("activeId", item.getActiveId());
                bundle.putInt("collectActId", item.getCollectActId());
                bundle.putInt("signActId", item.getSignActId());
                JumpUtils.entryJunior(getActivity(), "活动专题", EventDetailFragment.class, bundle);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, final int position) {

                // The cancel handler is empty; only the confirm button starts the delete request.
                new CommDialog()
                        .setDialogLayout(R.layout.common_dialog_layout)
                        .setItemText(R.id.tvPrompt, "是否删除此活动")
                        .setClickListener(R.id.btCancel, "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .setClickListener(R.id.btSure, "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // deleteList takes the row at this position now and removes
                                // that item itself once the server confirms.
                                deleteList(position);
                            }
                        }).show(getFragmentManager(), "tag");

                return true;
            }
        });
    }

    private void initView() {
        xRecyclerView.setAdapter(adapter = new CommonAdapter<EventListModel>(getActivity(), R.layout.ours_event_item, list) {
            @Override
            protected void convert(ViewHolder holder, EventListModel eventModel, int position) {
                TextView tvTitle = holder.getView(R.id.tvTitle);
                tvTitle.setText(eventModel.getActiveTitle());
                TextView tvStartTime = holder.getView(R.id.tvStartTime);
                // Only the first ten characters are shown. For example, a 19-character value keeps
                // characters 0 to 9, while a value of ten characters or fewer leaves the label
                // empty rather than showing it whole.
                if (eventModel.getActStartTime().length() > 10) {
                    tvStartTime.setText(eventModel.getActStartTime().substring(0, 10));
                } else {
                    tvStartTime.setText("");
                }
                TextView tvEndTime = holder.getView(R.id.tvEndTime);
                if (eventModel.getActEndTime().length() > 10) {
                    tvEndTime.setText(eventModel.getActEndTime().substring(0, 10));
                } else {
                    tvEndTime.setText("");
                }
                SimpleDraweeView mSimpleDraweeView = holder.getView(R.id.ivPicture);
                // Rows are recycled, so an empty picture URL clears the controller; otherwise the
                // image bound for an earlier row would stay in this one.
                if (!StringHelper.isEmpty(eventModel.getActPic())) {
                    Uri uri = Uri.parse(eventModel.getActPic());
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(uri)
                            .setAutoPlayAnimations(true)
                            .build();
                    mSimpleDraweeView.setController(controller);
                } else {
                    mSimpleDraweeView.setController(null);
                }
            }
        });
    }

    private void initData(boolean isShow) {
        // Request body: the current page, pageSize from the base class, and the fixed
        // operationType.
        Map<String, String> params = new HashMap<>(3);
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("operationType", operationType);
        HttpUtils.execPostReq(this, "/active/getActiveList", params, new JsonCallback<LzyResponse<List<EventListModel>>>(this, isShow) {
            @Override
            public void onSuccess(Response<LzyResponse<List<EventListModel>>> response) {

                // On page 1 the old rows are cleared only when the reply arrives, so the previous
                // list stays visible while a refresh is in flight; an empty first page shows the
                // empty view instead of the list.
                if (page == 1) {
                    list.clear();
                    xRecyclerView.refreshComplete();
                    if (response.body().rows.size() == 0) {
                        setEmptyView("暂无关注的活动", R.mipmap.nhdbg, "快去找到自己喜爱感兴趣的活动吧");
                        return;
                    }
                }
                xRecyclerView.loadMoreComplete();
                // Later pages are appended after the rows already present.
                if (response.body().rows.size() > 0) {
                    list.addAll(response.body().rows);
                }
                // A page shorter than pageSize is taken as the last one. The no-more footer is
                // turned on only when more than four rows are loaded or this is not the first
                // page. For example, with pageSize 10, a first page of 3 rows leaves it off, while
                // a second page of 3 rows turns it on.
                if (response.body().rows.size() < pageSize) {
                    //设置xRecyclerView不显示更多
                    if (adapter.getDatas().size() > 4 || page > 1) {
                        xRecyclerView.setNoMore(true);
                    }
                } else {
                    // A full page may have more behind it, so loading more is allowed again; this
                    // also clears the flag after a refresh.
                    xRecyclerView.setNoMore(false);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Response<LzyResponse<List<EventListModel>>> response) {
                super.onError(response);

                // A failed first page replaces the list with an error view whose tap repeats the
                // request; a failed later page only arms the footer's retry.
                if (page == 1) {
                    setErrorView("点击重新加载", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData(false);
                        }
                    });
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
        });
    }

    private void deleteList(final int position) {
        // The item object is captured before the request and onSuccess removes that object, so
        // rows shifted by a refresh in the meantime do not cause a different row to disappear.
        final EventListModel item = list.get(position - 1);
        String activeId = String.valueOf(item.getActiveId());
        Map<String, String> params = new HashMap<>();
        params.put("activeId", activeId);
        // There is no onError override here, so the row stays in the list when the request fails.
        HttpUtils.execPostReq(this, "/active/exitActive", params, new JsonCallback<LzyResponse<Void>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_LONG).show();
                list.remove(item);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking: onPageStart here pairs with onPageEnd in onPause under the same
        // page name.
        MobclickAgent.onPageStart("OursParticipationEventFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("OursParticipationEventFragment");
    }
}
