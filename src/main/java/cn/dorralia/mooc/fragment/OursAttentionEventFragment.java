/*
 * Shows the events the user follows as a paged, refreshable list, loaded by posting page, pageSize
 * and operationType to /active/getActiveList. initView must create the adapter before setupView
 * attaches it and registers its click listener, and the list it wraps is cleared and refilled by
 * initData's callback. Each row's sign-up button posts to /active/enterActive and its star posts
 * to /active/collectActive, after which the row is updated in place or dropped. Tapping elsewhere
 * opens the event detail screen, and onActivityResult applies the sign-up or follow state it sends
 * back to that row.
 */
package cn.dorralia.mooc.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

public class OursAttentionEventFragment extends FragBaseRecy {
    /**
     * Handed to the adapter in initView; initData clears it on page 1 and appends each page's rows
     * to it.
     */
    private List<EventListModel> list = new ArrayList<>();
    private CommonAdapter<EventListModel> adapter;
    /**
     * Sent unchanged as operationType with every list request.
     */
    private String operationType = "2";
    /**
     * Passed to the detail screen when it is opened and checked in onActivityResult so that only
     * that screen's result is applied.
     */
    private final int REQUEST_CODE=100;
    @Override
    public void setupView(View view) {
        super.setupView(view);
        (((EditSearchView)view.findViewById(R.id.edit_search))).setVisibility(View.GONE);
        // initView has to run first, because initData's callback and the two adapter calls below
        // use the adapter it creates.
        initView();
        initData(false);
        xRecyclerView.setAdapter(adapter);
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                initData(false);
                // This is called straight after the request starts, without waiting for the reply;
                // onSuccess calls it again when page 1 arrives.
                xRecyclerView.refreshComplete();
            }

            @Override
            public void onLoadMore() {
                // The page number advances before the request, so a failed load-more keeps the new
                // number and the footer's retry asks for that same page.
                page++;
                initData(false);
                xRecyclerView.loadMoreComplete();
            }
        });
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // Taps on btSignUp and ivAttention come from the child listeners set in
                // setListener; any other tap on a row falls through to the detail branch.
                if (view.getId() == R.id.btSignUp) {
                    EventListModel item = adapter.getDatas().get(position - 1);
                    // Only a value of 0 allows signing up; convert shows 1 as already signed up
                    // and any other value as over, with the button disabled.
                    if (item.getSignActId() == 0) {
                        signIn(item);
                    }
                }else if (view.getId() == R.id.ivAttention) {
                    EventListModel item = adapter.getDatas().get(position - 1);
                    cancelAttention(item,position);
                } else {
                    EventListModel item = adapter.getDatas().get(position - 1);
                        int activeId = item.getActiveId();
                        String activeType = item.getActiveType();
                        Bundle bundle = new Bundle();
                        bundle.putString("activeType", activeType);
                        bundle.putInt("activeId", activeId);
                        bundle.putInt("collectActId", item.getCollectActId());
                        bundle.putInt("signActId", item.getSignActId());
                    // The row position goes along so the detail screen can return it and
                    // onActivityResult can find the row again.
                    bundle.putInt("position",position);
                    JumpUtils.entryJunior(getActivity(), "活动专题", EventDetailFragment.class, bundle, new int[]{REQUEST_CODE});
                }
            }
            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 511 under this request code is handled; any other result leaves the
        // list untouched.
        if (requestCode == REQUEST_CODE && resultCode == 511) {
            if (data != null) {
                // A default of 2 marks an extra that was not sent, and both checks below skip 2.
                // For example, if the row holds 0 and 1 comes back, the row becomes 1 and its
                // button turns into a disabled already-signed-up label.
                int mSignActId1 = data.getIntExtra("mSignActId1", 2);
                int mCollectActId1 = data.getIntExtra("mCollectActId1", 2);
                int position = data.getIntExtra("position", -1);
                if (position != -1) {
                    // Positions from the list view are one ahead of the data list, so index
                    // position - 1 holds the item. The same offset is used in every click
                    // here.
                    EventListModel eventListModel = adapter.getDatas().get(position - 1);
                    if (mSignActId1 != eventListModel.getSignActId() && mSignActId1 != 2) {
                        eventListModel.setSignActId(mSignActId1);
                        adapter.getDatas().set(position - 1, eventListModel);
                    }
                    // A follow value that differs from the row's means the user stopped following
                    // on the detail screen, so the row leaves this list.
                    if (mCollectActId1 != eventListModel.getCollectActId() && mCollectActId1 != 2) {
                        adapter.getDatas().remove(position - 1);
                    }
                    // When the last row has been removed, the empty-state view replaces the list.
                    if (adapter.getDatas().size() == 0) {
                        setEmptyView("暂无关注的活动", R.mipmap.nhdbg, "快去找到自己喜爱感兴趣的活动吧");
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
    private void initView() {
        xRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Rows use the all_event_item layout and are bound by convert below.
        adapter = new CommonAdapter<EventListModel>(getActivity(), R.layout.all_event_item, list) {
            @Override
            protected void setListener(final ViewGroup parent, final ViewHolder viewHolder, int viewType) {
                super.setListener(parent, viewHolder, viewType);
                // Both child views forward to the same listener as a whole-row tap, with the
                // adapter position, so the click handler can tell them apart by view id.
                for (int id : new int[]{R.id.btSignUp, R.id.ivAttention}) {
                    viewHolder.getView(id).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener is assigned only after initView returns, so this null
                            // check covers taps that arrive before setupView sets it.
                            if (mOnItemClickListener != null) {
                                int position = viewHolder.getAdapterPosition();
                                mOnItemClickListener.onItemClick(v, viewHolder, position);
                            }
                        }
                    });
                }
            }

            @Override
            protected void convert(ViewHolder holder, EventListModel mEventListModel, int position) {
                SimpleDraweeView mSimpleDraweeView = (SimpleDraweeView) holder.getView(R.id.picture);
                Uri uri = Uri.parse(mEventListModel.getActPic());
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(uri)
                        .setAutoPlayAnimations(true)
                        .build();
                //设置加载动图
                mSimpleDraweeView.setController(controller);
                final TextView tvTitle = holder.getView(R.id.tvTitle);
                tvTitle.setText(mEventListModel.getActiveTitle());
                final TextView tvTimeType = holder.getView(R.id.tvTimeType);
                tvTimeType.setText(getResources().getText(R.string.event_start_time));
                final TextView tvTimeRange = holder.getView(R.id.tvTimeRange);
                // Only the first 10 characters of the start time are shown. A 19-character value
                // shows its first 10, while a value of 10 or fewer characters shows nothing.
                if (mEventListModel.getActStartTime().length() > 10) {
                    tvTimeRange.setText(mEventListModel.getActStartTime().substring(0, 10));
                } else {
                    tvTimeRange.setText("");
                }
                ImageView ivAttention = holder.getView(R.id.ivAttention);
                // The star and its label are always set to the followed state, because each row
                // here is an event the user follows.
                ivAttention.setImageResource(R.mipmap.selected_start);
                final TextView tvAttention = holder.getView(R.id.tvAttention);
                tvAttention.setText(getResources().getText(R.string.already_attention));
                final TextView btSignUp = holder.getView(R.id.btSignUp);
                if (mEventListModel.getSignActId() == 1) {
                    btSignUp.setText(getResources().getText(R.string.already_sign_up));
                    btSignUp.setEnabled(false);
                } else if(mEventListModel.getSignActId() == 0){
                    btSignUp.setText(getResources().getText(R.string.sign_up));
                    btSignUp.setEnabled(true);
                }else{
                    btSignUp.setText(getResources().getText(R.string.already_over));
                    btSignUp.setEnabled(false);
                }
                TextView tvAttentionTime = holder.getView(R.id.tvAttentionTime);
                // The follow time is made visible on every row, since the shared row layout is
                // also used by other lists.
                tvAttentionTime.setVisibility(View.VISIBLE);
                tvAttentionTime.setText(mEventListModel.getActfocusTime());
            }
        };
    }

    private void initData(boolean isShow) {
        Map<String, String> params = new HashMap<>(3);
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("operationType", operationType);
        // Every caller passes false for isShow, and that flag is handed on to JsonCallback.
        HttpUtils.execPostReq(this, "/active/getActiveList", params, new JsonCallback<LzyResponse<List<EventListModel>>>(this, isShow) {
            @Override
            public void onSuccess(Response<LzyResponse<List<EventListModel>>> response) {
                // The first page replaces the list. If it comes back empty, the empty view is
                // shown and the method returns before notifying the adapter.
                if (page == 1) {
                    list.clear();
                    xRecyclerView.refreshComplete();
                    if (response.body().rows.size() == 0) {
                        setEmptyView("暂无关注的活动", R.mipmap.nhdbg, "快去找到自己喜爱感兴趣的活动吧");
                        return;
                    }
                }
                if (response.body().rows.size() > 0) {
                    xRecyclerView.loadMoreComplete();
                    list.addAll(response.body().rows);
                }

                // A short page marks the end only when the adapter holds more than 4 rows. With 3
                // rows the no-more footer stays off, while a full page turns it back off so more
                // can load.
                if (response.body().rows.size() < pageSize) {
                    if (adapter.getDatas().size() > 4) {
                        xRecyclerView.setNoMore(true);
                    }
                } else {
                    xRecyclerView.setNoMore(false);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Response<LzyResponse<List<EventListModel>>> response) {
                super.onError(response);
                // If the first page fails, an error view is shown whose tap reloads the data. A
                // later page that fails gets a retry action on the footer instead, and page keeps
                // its current value.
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

    private void signIn(final EventListModel item) {
        String activeId = item.getActiveId() + "";
        Map<String, String> map = new HashMap<>();
        map.put("activeId", activeId);
        // Type 1 on /active/enterActive is the sign-up request.
        map.put("type", "1");
        HttpUtils.execPostReq(this, "/active/enterActive", map, new JsonCallback<LzyResponse<Void>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                // Setting 1 makes convert show this row as already signed up with its button
                // disabled. The item is changed in place, so no index is needed.
                item.setSignActId(1);
                adapter.notifyDataSetChanged();
                Toast.makeText(getActivity(), "报名成功！", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void cancelAttention(final EventListModel item,final int position) {
        String activeId = item.getActiveId() + "";
        Map<String, String> map = new HashMap<>(2);
        map.put("activeId", activeId);
        // Type 2 on /active/collectActive is the request this screen sends to stop following.
        map.put("type", "2");
        HttpUtils.execPostReq(this, "/active/collectActive", map, new JsonCallback<LzyResponse<Void>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                // This removes the clicked item itself, so a shifted or reloaded list is unaffected.
                adapter.getDatas().remove(item);
                // If the removal empties the list, no empty view is shown here, unlike the same
                // case in onActivityResult.
                adapter.notifyDataSetChanged();
                Toast.makeText(getActivity(), "取消关注成功！", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end calls are paired across onResume and onPause under the same page
        // name.
        MobclickAgent.onPageStart("OursAttentionEventFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("OursAttentionEventFragment");
    }

}
