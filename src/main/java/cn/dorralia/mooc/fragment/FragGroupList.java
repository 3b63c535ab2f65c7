/*
 * Lists the groups tied to a course and opens either a group's detail screen or its member picker.
 * setupView reads the arguments: a courseId wires the paged list through loginFrag and loads page
 * one, and a flag_data key switches taps into member-selection mode. Without a courseId, the
 * adapter is never attached and nothing loads. loadData replaces the list on page one and appends
 * on later pages, driven by the XRecyclerView refresh and load-more callbacks.
 */
package cn.dorralia.mooc.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.GroupModel;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：群组列表
 */
public class FragGroupList extends FragBaseRecy {

    /**
     * Backing list given to the adapter. loadData edits it through adapter.getDatas().
     */
    private List<GroupModel> groupModels = new ArrayList<>();
    private CommonAdapter<GroupModel> adapter;
    /**
     * Set when the arguments contain flag_data. Taps then open member selection instead of group
     * detail.
     */
    private boolean isPush = false;//点击群组进入成员选择

    @Override
    public int setFragLayoutId() {
        return R.layout.comm_recycleview;
    }

    @Override
    public void initData() {
        initAdapter();
    }

    @Override
    public void setupView(View view) {
        super.setupView(view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("courseId")) {
                String courseId = bundle.getString("courseId");
                // loginFrag runs before loadData so the adapter and paging listeners are in place
                // when the first response arrives.
                loginFrag(courseId);
                loadData(courseId);
            }
            if (bundle.containsKey("flag_data")) {
                isPush = true;
            }
        }
    }


    private void initAdapter() {
        adapter = new CommonAdapter<GroupModel>(getActivity(), R.layout.item_group, groupModels) {
            @Override
            protected void convert(ViewHolder holder, GroupModel model, int position) {
                SimpleDraweeView imageView = (SimpleDraweeView) holder.getView(R.id.item_group_image);
                TextView textView = (TextView) holder.getView(R.id.item_group_name);
                textView.setText(model.getGroupName());
                imageView.setImageURI(model.getgCoverUrl());
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(android.view.View view, RecyclerView.ViewHolder holder, int position) {
                // Position 0 is ignored and position n maps to list index n-1, so tapping position
                // 1 opens the first group.
                if (position >= 1) {
                    GroupModel model = adapter.getDatas().get(position - 1);
                    if (isPush) {
                        // This reuses the fragment's own arguments, so the picker also receives
                        // courseId and flag_data, along with flag_selct 1 and the groupId.
                        Bundle bundle = getArguments();
                        if (bundle == null) {
                            bundle = new Bundle();
                        }
                        bundle.putInt("flag_selct", 1);
                        bundle.putString("groupId", model.getGroupId());
                        JumpUtils.entryJunior(getActivity(), model.getGroupName(), FragMemberSelct.class, bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        // Detail mode passes the group id as flag_data, the key that
                        // FragGroupDetail reads.
                        bundle.putString("flag_data", model.getGroupId());
                        JumpUtils.entryJunior(getActivity(), model.getGroupName(), FragGroupDetail.class, bundle);
                    }
                }
            }

            @Override
            public boolean onItemLongClick(android.view.View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    /**
     * 请求群组
     */
    private void loadData(final String courseId) {
        // LinkedHashMap keeps the parameters in insertion order. This endpoint takes "page" rather
        // than "pageIndex".
        Map<String, String> map = new LinkedHashMap<>();
        map.put("courseId", courseId);
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        HttpUtils.execGetReq(this, "/group/getpushGroupList", map,
                new JsonCallback<LzyResponse<List<GroupModel>>>(FragGroupList.this, false) {
                    @Override
                    public void onSuccess(Response<LzyResponse<List<GroupModel>>> response) {
                        // Page one replaces the list and shows an empty message when no groups
                        // come back; later pages append.
                        if (response != null) {
                            if (page == 1) {
                                adapter.getDatas().clear();
                                adapter.getDatas().addAll(response.body().rows);
                                xRecyclerView.refreshComplete();
                                if (adapter.getDatas().size() == 0) {
                                    setEmptyView("该课程还没有关联群组哦");
                                }
                            } else {
                                adapter.getDatas().addAll(response.body().rows);
                            }
                            // On a short page, the load-more spinner is ended, and no-more is
                            // shown only once the list exceeds maxItem. A full page clears the
                            // no-more state.
                            if (response.body().rows.size() < pageSize) {
                                xRecyclerView.loadMoreComplete();
                                if (adapter.getDatas().size() > maxItem) {
                                    xRecyclerView.setNoMore(true);
                                }
                            } else {
                                xRecyclerView.setNoMore(false);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<List<GroupModel>>> response) {
                        super.onError(response);
                        // A page-one failure shows a retry view that switches to a loading view
                        // before reloading. Later failures arm the footer, and since page was
                        // already incremented, that retry asks for the same page.
                        if (page == 1) {
                            setErrorView("点击重新加载", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    setLoadView("正在加载...");
                                    loadData(courseId);
                                }
                            });
                            xRecyclerView.refreshComplete();
                        } else {
                            footView.setFailListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadData(courseId);
                                }
                            });
                        }
                    }
                });
    }

    private void loginFrag(final String courseId) {
        xRecyclerView.setAdapter(adapter);
        // Both gestures are enabled: refresh resets page to 1, and load-more increments it before
        // loading.
        xRecyclerView.setLoadingMoreEnabled(true);
        xRecyclerView.setPullRefreshEnabled(true);
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadData(courseId);
            }

            @Override
            public void onLoadMore() {
                page++;
                loadData(courseId);
            }
        });
    }
}
