/*
 * Shows one group's details in two lists: a four-column grid of up to eight members, and a
 * key/value list of group fields. setupView reads the group id from the "flag_data" argument,
 * wires the member grid and requests the members, then attaches the detail list and requests the
 * group info. The detail rows are created by initData with names only, and setDetailData later
 * fills their values by fixed row index, so the row order in initNames and the user-type check
 * must agree in both places. Users of type 1 get four rows, including a QR row whose tap opens a
 * web preview; other users get two rows.
 */
package cn.dorralia.mooc.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.GroupDetailModel;
import cn.dorralia.mooc.model.GroupMembersModel;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.model.MyAccountBean;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.FrescoHelper;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：群组详细
 */
public class FragGroupDetail extends FragBaseRecy {
    /**
     * Members bound to the grid. loadMembers fills it once and it is never cleared.
     */
    private List<GroupMembersModel> mData = new ArrayList<>();
    /**
     * The member request asks for this many members. Receiving exactly this many reveals the
     * all-members link.
     */
    private int pageSize = 8;
    private CommonAdapter<GroupMembersModel> memberAdpter;
    private CommonAdapter<MyAccountBean> detailAdpter;

    /**
     * Display names indexed by the numeric group type. Index 0 is empty, and unparseable types
     * fall back to index 1.
     */
    String attrs[] = {"", "班级学习群", "教学交流群", "全国教学交流群"};

    @Override
    public int setFragLayoutId() {
        return R.layout.frag_group_detail;
    }

    @Override
    public void initData() {
        // Rows start with names only, and values arrive later through loadDetail.
        List<MyAccountBean> list = new ArrayList<>();
        initNames(list);
        setupAdapter(list);
    }

    /**
     * 获得对应关键字
     *
     * @param list
     */
    private void initNames(List<MyAccountBean> list) {
        List<String> arrays = new ArrayList<>(4);
        // Row order matters because setDetailData and the click handler address rows 0 to 3 by
        // index, and rows 2 and 3 exist only for user type 1.
        if (DorraliaPrefs.getPref().getUserType() == 1) {
            String keys[] = new String[]{"班级群名称", "群属性", "群二维码", "群动态码"};
            arrays.addAll(Arrays.asList(keys));
        } else {
            String keys[] = new String[]{"班级群名称", "群属性"};
            arrays.addAll(Arrays.asList(keys));
        }
        int len = arrays.size();
        for (int i = 0; i < len; i++) {
            MyAccountBean model = new MyAccountBean();
            String key = arrays.get(i);
            model.setName(key);
            list.add(model);
        }
    }

    /**
     * 设置adapter
     */
    private void setupAdapter(List<MyAccountBean> list) {
        // The adapter is created here but attached to a RecyclerView only in setupDetailRecy.
        detailAdpter = new CommonAdapter<MyAccountBean>(mwf.get(), R.layout.item_group_detail, list) {

            @Override
            protected void setListener(ViewGroup parent, final ViewHolder viewHolder, int viewType) {
                super.setListener(parent, viewHolder, viewType);
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(v, viewHolder, viewHolder.getAdapterPosition());
                        }
                    }
                };
                viewHolder.getView(R.id.item_group_extend).setOnClickListener(listener);
                viewHolder.getView(R.id.my_account_img).setOnClickListener(listener);
            }

            @Override
            protected void convert(ViewHolder holder, MyAccountBean accountBean, int position) {
                TextView subject = (TextView) holder.getView(R.id.my_account_key);
                subject.setText(accountBean.getName());
                // Row 2 is the QR row. It swaps the text for an image plus an arrow, and loads the
                // image only when the value contains "http".
                if (position == 2) {
                    holder.getView(R.id.my_account_tv).setVisibility(View.INVISIBLE);
                    holder.getView(R.id.item_group_extend).setVisibility(View.VISIBLE);
                    SimpleDraweeView imageView = (SimpleDraweeView) holder.getView(R.id.my_account_img);
                    imageView.setVisibility(View.VISIBLE);
                    String photoPath = accountBean.getValue();
                    if (!TextUtils.isEmpty(photoPath)) {
                        if (photoPath.contains("http") || photoPath.contains("https")) {
                            imageView.setImageURI(photoPath);
                        }
                    }
                } else {
                    // Other rows set every visibility explicitly because recycled holders may have
                    // shown the QR layout before.
                    holder.getView(R.id.my_account_img).setVisibility(View.GONE);
                    holder.getView(R.id.item_group_extend).setVisibility(View.GONE);
                    holder.getView(R.id.my_account_tv).setVisibility(View.VISIBLE);
                    TextView value = (TextView) holder.getView(R.id.my_account_tv);
                    String text = accountBean.getValue();
                    // Until a value arrives, the row shows its hint instead.
                    if (TextUtils.isEmpty(text)) {
                        value.setHint(accountBean.getHintVal());
                    } else
                        value.setText(text);
                }
            }
        };
    }

    @Override
    public void setupView(View view) {
        super.setupView(view);
        // The group id arrives as flag_data and is used by both requests.
        final String groupId = getArguments().getString("flag_data");
        TextView allMember = (TextView) view.findViewById(R.id.group_detail_all);
        setupRecyVw();
        loadMembers(allMember, groupId);
        // The detail list is attached before loadDetail, so filled values appear as soon as
        // setDetailData notifies the adapter.
        setupDetailRecy(view);
        loadDetail(groupId);
    }

    ////////////////////////////////////////////群成员/////////////////////////////////////////////

    /**
     * RecyclerView加载成员
     */
    private void setupRecyVw() {
        // The member grid is a fixed preview with four columns and no pull-to-refresh or
        // load-more.
        xRecyclerView.setLoadingMoreEnabled(false);
        xRecyclerView.setPullRefreshEnabled(false);
        xRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        memberAdpter = new CommonAdapter<GroupMembersModel>(getActivity(), R.layout.item_gridview, mData) {
            @Override
            protected void convert(ViewHolder holder, GroupMembersModel specialtyModel, int position) {
                SimpleDraweeView mSimpleDraweeView = (SimpleDraweeView) holder.getView(R.id.img_logo_item_grid_view);
                TextView textView = (TextView) holder.getView(R.id.tv_item_grid_view);
                textView.setText(specialtyModel.getChineseName());
                FrescoHelper.loadImage(specialtyModel.getHeadImgUrl(), mSimpleDraweeView);
                // The tick and check background are hidden because this grid only displays members
                // and does not select them.
                holder.getView(R.id.img_check_tick_item_gride_view).setVisibility(View.INVISIBLE);
                holder.getView(R.id.img_check_bg_item_grid_view).setVisibility(View.GONE);
            }
        };
        xRecyclerView.setAdapter(memberAdpter);
    }

    /**
     * 请求群成员数据
     */
    private void loadMembers(final TextView allMember, final String groupId) {
        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        // The request always asks for the first page; the full member list is reached through
        // FragMemberSelct.
        params.put("pageIndex", "1");
        params.put("pageSize", String.valueOf(pageSize));
        HttpUtils.execGetReq(this, "/group/get_group_member_self", params,
                new JsonCallback<LzyResponse<List<GroupMembersModel>>>(FragGroupDetail.this, false) {
                    @Override
                    public void onSuccess(Response<LzyResponse<List<GroupMembersModel>>> response) {
                        // A null body or null rows leaves the grid unchanged.
                        if (response.body() != null && response.body().rows != null) {
                            mData.addAll(response.body().rows);
                            // A full page of 8 shows the all-members link, which opens
                            // FragMemberSelct with groupId. Seven or fewer members leave it
                            // hidden.
                            if (mData.size() == pageSize) {
                                allMember.setVisibility(View.VISIBLE);
                                allMember.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("groupId", groupId);
                                        JumpUtils.entryJunior(getActivity(), "群成员", FragMemberSelct.class, bundle);
                                    }
                                });
                            }
                            memberAdpter.notifyDataSetChanged();
                        }
                    }
                });
    }

    ////////////////////////////////////////////群详细/////////////////////////////////////////////

    /**
     * 请求群详细
     *
     * @param groupId
     */
    private void loadDetail(String groupId) {
        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        // Unlike the member request, this path is prefixed with HttpUtils.basePreUrl.
        HttpUtils.execGetReq(this, HttpUtils.basePreUrl + "/preview/get_group_info", params,
                new JsonCallback<LzyResponse<GroupDetailModel>>(this, false) {
                    @Override
                    public void onSuccess(Response<LzyResponse<GroupDetailModel>> response) {
                        if (response.body() != null && response.body().rows != null) {
                            setDetailData(response.body().rows);
                        }
                    }
                });
    }

    /**
     * 填充群详细数据
     */
    private void setDetailData(GroupDetailModel model) {
        // Values are written by row index into the adapter's own list, in the order initNames
        // built.
        detailAdpter.getDatas().get(0).setValue(model.getgName());
        int idx = 1;
        // The group type arrives as a string. "2" selects attrs[2], while a non-number such as ""
        // throws NumberFormatException and falls back to 1.
        try {
            idx = Integer.parseInt(model.getGroupType());
        } catch (NumberFormatException e) {
            idx = 1;
        }
        detailAdpter.getDatas().get(1).setValue(attrs[idx]);
        // Rows 2 and 3 exist only for user type 1, the same check initNames used.
        if (DorraliaPrefs.getPref().getUserType() == 1) {
            detailAdpter.getDatas().get(2).setValue(model.getGroupQr());
            detailAdpter.getDatas().get(3).setValue(model.getDynamicCode());
        }
        detailAdpter.notifyDataSetChanged();
    }

    private void setupDetailRecy(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.group_detail_recyview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(detailAdpter);
        detailAdpter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(android.view.View view, RecyclerView.ViewHolder holder, int position) {
                // Only the QR row navigates. It passes its stored group QR value as flag_data to
                // PreviewWebViewFragment.
                if (position == 2) {
                    Bundle bundle = new Bundle();
                    bundle.putString("flag_data", detailAdpter.getDatas().get(position).getValue());
                    JumpUtils.entryJunior(getActivity(), "群组二维码", PreviewWebViewFragment.class, bundle);
                }
            }

            @Override
            public boolean onItemLongClick(android.view.View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }
}
