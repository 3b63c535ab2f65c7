/*
 * Shows a group's members in a four-column grid and, when the "flag_selct" argument equals
 * HAS_SELECT, lets the user tick members and push catalog ids to them. setupView reads the
 * arguments first, which sets flag and mGroupId, then builds the adapter, then requests the
 * members, so both the request and row binding see those values. mData is shared: the network
 * callback fills it, item taps and the bottom select-all button flip each member's check state,
 * and the toolbar push action reads the checked members to build the receiver list. Pushing asks
 * for a purpose in a dialog, sends a GET request and leaves the screen.
 */
package cn.dorralia.mooc.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorralia.library.base.ToolbarFragment;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.GroupMembersModel;
import cn.dorralia.mooc.model.LoginModule;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.FrescoHelper;
import cn.dorralia.mooc.utils.Toastor;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragMemberSelct extends FragBaseRecy {

    /**
     * Value of the "flag_selct" argument that enables ticking, the toolbar push action and the
     * bottom select-all bar; any other value, including 0 when the key is absent, gives a
     * read-only grid.
     */
    public static final int HAS_SELECT = 1;
    private int flag;
    /**
     * Backing list passed to the adapter; it is mutated in place and never reassigned, so the
     * adapter always renders this same instance.
     */
    private List<GroupMembersModel> mData = new ArrayList<>();
    private CommonAdapter<GroupMembersModel> adapter;
    /**
     * Stays empty when there are no arguments, in which case loadData sends an empty groupId.
     */
    private String mGroupId = "";

    @Override
    public int setFragLayoutId() {
        return R.layout.comm_recycleview;
    }

    @Override
    public void setupView(View view) {
        super.setupView(view);
        // Must run before loadData, which reads mGroupId, and before rows are bound, since binding
        // and item clicks check flag.
        setupTitleBottom();
        setupRecyVw();
        loadData();
    }

    private void setupTitleBottom() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            flag = bundle.getInt("flag_selct");
            // Passed through unchanged as the catalogIds request parameter when pushing.
            final String catelogIds = bundle.getString("flag_data");
            mGroupId = bundle.getString("groupId");
            if (flag == HAS_SELECT) {
                setupRightTv(catelogIds);
                setupBottom();
            }
        }
    }

    private void setupRightTv(final String catelogIds) {
        ToolbarFragment toolbar = mwf.get().getToolbarFrag();
        // Without a toolbar view the push action is never installed, although the select-all bar
        // is still added.
        if (toolbar == null || toolbar.getView() == null) {
            return;
        }
        TextView right = (TextView) toolbar.getView().findViewById(R.id.title_right);
        right.setVisibility(View.VISIBLE);
        right.setText("推送");
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the ticked members' user ids with commas; for members 5 (checked), 7
                // (unchecked) and 9 (checked) the buffer becomes "5,9," and the trailing comma is
                // then removed to give "5,9".
                StringBuffer sBuff = new StringBuffer();
                boolean hasSelect = false;
                for (GroupMembersModel membersModel : mData) {
                    if (membersModel.isCheck()) {
                        hasSelect = true;
                        sBuff.append(membersModel.getUserId()).append(",");
                    }
                }
                if (sBuff.length() > 0) {
                    sBuff.deleteCharAt(sBuff.length() - 1);
                }
                // hasSelect is true exactly when the buffer is non-empty; with nothing ticked no
                // dialog opens and a toast prompts instead.
                if (hasSelect) {
                    showPushNotion(catelogIds, sBuff.toString());
                } else {
                    Toastor.showToast("^_^请先选择要推送的成员吧");
                }
            }
        });
    }

    private void showPushNotion(final String catelogIds, final String recvUsers) {
        // Both dialog buttons push, and the tapped button's label is sent as pushType; the screen
        // is left right after the request starts, without waiting for its response.
        new CommDialog().setDialogLayout(R.layout.common_dialog_layout)
                .setItemText(R.id.tvPrompt, "您这次的推送用途是?")
                .setClickListener(R.id.btCancel, "预习", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        execPushTask(catelogIds, recvUsers, "预习");
                        getActivity().onBackPressed();
                    }
                }).setClickListener(R.id.btSure, "学习", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        execPushTask(catelogIds, recvUsers, "学习");
                        getActivity().onBackPressed();
                    }
                }).show(getFragmentManager(), "push");
    }

    private void execPushTask(String catelogIds, String recvUsers, String type) {
        Map<String, String> params = new HashMap<>();
        params.put("groupId", mGroupId);
        params.put("catalogIds", catelogIds);
        params.put("recvUserIds", recvUsers);
        // The pushing user's id comes from the login model stored in preferences under
        // "login_model".
        params.put("pushUserId", String.valueOf(DorraliaPrefs.getPref().
                getModel("login_model", LoginModule.class).getUserId()));
        params.put("pushType", type);
        // Sent as GET with the base URL prefix added here, whereas loadData passes only a relative
        // path to execPostReq.
        HttpUtils.execGetReq(this, HttpUtils.basePreUrl + "/preview/app_push",
                params, new JsonCallback<LzyResponse<Void>>(
                        FragMemberSelct.this, false) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        // The response carries no payload (Void), so success only shows a toast.
                        if (response != null) {
                            Toastor.showToast("^_^推送成功");
                        }
                    }
                });
    }

    private void loadData() {
        Map<String, String> map = new HashMap<>();
        map.put("groupId", mGroupId);
        HttpUtils.execPostReq(this, "/group/get_group_member", map, new JsonCallback<LzyResponse<List<GroupMembersModel>>>(this, false) {
            @Override
            public void onSuccess(Response<LzyResponse<List<GroupMembersModel>>> response) {
                if (response != null) {
                    // Rows are appended to the adapter's own list, so notifyDataSetChanged is
                    // enough to display them.
                    mData.addAll(response.body().rows);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void setupRecyVw() {
        // Four members per row.
        xRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        adapter = new CommonAdapter<GroupMembersModel>(getActivity(), R.layout.item_gridview, mData) {
            @Override
            protected void convert(ViewHolder holder, GroupMembersModel mGroupMembersModel, int position) {
                SimpleDraweeView mSimpleDraweeView = holder.getView(R.id.img_logo_item_grid_view);
                TextView textView = holder.getView(R.id.tv_item_grid_view);
                textView.setText(mGroupMembersModel.getChineseName());
                FrescoHelper.loadImage(mGroupMembersModel.getHeadImgUrl(), mSimpleDraweeView);
                ImageView ivSrc = holder.getView(R.id.img_check_tick_item_gride_view);
                ImageView ivBg = holder.getView(R.id.img_check_bg_item_grid_view);
                // Tick and background overlays appear only in select mode and only for checked
                // members; they are hidden explicitly in every other case because recycled holders
                // may still show them from an earlier row.
                if (flag == HAS_SELECT) {
                    if (mGroupMembersModel.isCheck()) {
                        ivSrc.setVisibility(View.VISIBLE);
                        ivBg.setVisibility(View.VISIBLE);
                    } else {
                        ivSrc.setVisibility(View.GONE);
                        ivBg.setVisibility(View.GONE);
                    }
                } else {
                    ivSrc.setVisibility(View.GONE);
                    ivBg.setVisibility(View.GONE);
                }

            }
        };
        xRecyclerView.setAdapter(adapter);
        xRecyclerView.setLoadingMoreEnabled(true);
        // Pull-to-refresh is off, so the member list is fetched only once, from setupView.
        xRecyclerView.setPullRefreshEnabled(false);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                if (flag == HAS_SELECT) {
                    // the list's header view occupies position 0
                    GroupMembersModel mGroupMembersModel = adapter.getDatas().get(position - 1);
                    // Example: a tap at adapter position 3 toggles the member at mData index 2,
                    // and the full refresh then redraws its tick overlay; taps do nothing outside
                    // select mode.
                    if (mGroupMembersModel.isCheck()) {
                        mGroupMembersModel.setCheck(false);
                    } else {
                        mGroupMembersModel.setCheck(true);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    private void setupBottom() {
        // The bar is added to the activity's content FrameLayout, so it overlays the bottom of the
        // whole screen rather than sitting inside this fragment's layout.
        FrameLayout frameLayout = (FrameLayout) (getActivity().findViewById(android.R.id.content));
        View bottomLyt = LayoutInflater.from(getActivity()).inflate(R.layout.view_bottom_btn, null);
        final TextView button = (TextView) bottomLyt.findViewById(R.id.comm_long_btn);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER | Gravity.BOTTOM;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String txt = button.getText().toString();
                // The current label decides the action: the select-all label checks every member
                // and switches to the deselect label, and the deselect label does the reverse; any
                // other text changes no state and only refreshes.
                if ("全选".equals(txt)) {
                    button.setText("取消全选");
                    for (int i = 0; i < mData.size(); i++) {
                        mData.get(i).setCheck(true);
                    }
                } else if ("取消全选".equals(txt)) {
                    button.setText("全选");
                    for (int i = 0; i < mData.size(); i++) {
                        mData.get(i).setCheck(false);
                    }
                }
                // Check flags live on the model objects in mData, so one full refresh redraws
                // every tick overlay after a bulk change.
                adapter.notifyDataSetChanged();
            }
        });
        frameLayout.addView(bottomLyt, params);
    }
}
