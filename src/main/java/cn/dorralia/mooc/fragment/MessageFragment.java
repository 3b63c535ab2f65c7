/*
 * Shows the paged list of system messages in a pull-to-refresh list, marks read and unread rows
 * with different colours, opens a detail screen on tap and deletes a message on long press after
 * confirmation. setupView hides the search field and calls initView, which binds the adapter to
 * the shared list, triggers the first load and wires refresh and load-more to initData through the
 * inherited page counter. initData fetches one page and either replaces or appends rows.
 * deleteList and onActivityResult change single entries in the same list and redraw through
 * notifyDataSetChanged. A tapped item carries its list index out to the detail screen and back, so
 * the returned copy can replace the original.
 */
package cn.dorralia.mooc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.dorralia.library.base.ToolbarFragment;
import cn.dorralia.library.common.StringHelper;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.model.MessageModule;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.utils.Toastor;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息提醒页面
 *
 **/
@SuppressWarnings("unchecked")
public class MessageFragment extends FragBaseRecy {
    /**
     * Request code handed to the detail screen launch; onActivityResult only applies a returned
     * message when it comes back with this code.
     */
    private final static int REQUEST_CODE = 523; // 标识码
    private CommonAdapter<MessageModule> adapter;
    /**
     * Backing list shared by the adapter, initData, deleteList and onActivityResult; the adapter
     * is built over this same instance, so changes made here appear after notifyDataSetChanged.
     */
    private List<MessageModule> list = new ArrayList<>();
    /**
     * Reassigned on every bind, so these two fields only hold the views of the row bound most
     * recently.
     */
    private TextView mTitle;
    private TextView mContent;

    @Override
    public void setupView(View view) {
        // The inherited setup runs before the search field is hidden and the list view is
        // configured in initView.
        super.setupView(view);

        setupTitle();
        view.findViewById(R.id.edit_search).setVisibility(View.GONE);
        initView(); // 初始化所有的控件
    }

    // 初始化所有的控件
    private void initView() {
        xRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        // The adapter is stored in the field as it is created, because the click listeners and the
        // load callbacks below reach the data through it.
        xRecyclerView.setAdapter(adapter = new CommonAdapter<MessageModule>(getActivity(), R.layout.item_message_fragment, list) {
            @Override
            protected void convert(ViewHolder holder, MessageModule messageModule, int position) {
                mTitle = holder.getView(R.id.tv_title_item_message);
                if (!StringHelper.isEmpty(messageModule.getMsgTitle())) {
                    mTitle.setText(messageModule.getMsgTitle());
                }
                mContent = holder.getView(R.id.tv_content_item_message);
                if (!StringHelper.isEmpty(messageModule.getSysMsg())) {
                    mContent.setText(messageModule.getSysMsg());
                }

                TextView date = holder.getView(R.id.tv_date_item_message);
                if (!StringHelper.isEmpty(messageModule.getBeginTime())) {
                    date.setText(messageModule.getBeginTime());
                }
                //是否已读1已读，0未读
                if (messageModule.getNewsRead() == 0){
                    // Unread rows (newsRead 0) get a highlighted title and a darker content
                    // colour, and any other value greys both. Both branches set both colours, so a
                    // recycled row never keeps the colours of the message it showed before.
                    mTitle.setTextColor(Color.parseColor("#197fee"));
                    mContent.setTextColor(Color.parseColor("#333333"));
                }else {
                    mTitle.setTextColor(Color.parseColor("#999999"));
                    mContent.setTextColor(Color.parseColor("#999999"));
                }

            }
        });

        // Starts the first load only after the adapter exists, so onSuccess can notify it.
        initData(false);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Adapter positions run one ahead of the list index, the same offset deleteList
                // uses, so position 1 is list index 0. The index is stored in the item so the copy
                // returned by the detail screen can go back into the same slot.
                final MessageModule stueStudyListModel = (MessageModule) adapter.getDatas().get(position - 1);
                stueStudyListModel.setPos(position - 1);
                adapter.notifyDataSetChanged();
                Bundle bundle = new Bundle();
                // The item travels to the detail screen under the key flag_data, the same key
                // onActivityResult reads back.
                bundle.putSerializable("flag_data", stueStudyListModel);
                JumpUtils.entryJunior(getActivity(), "消息详情", MessageDetailFragment.class, bundle, new int[]{REQUEST_CODE});


            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, final int position) {
                // A confirm dialog guards deletion: only the confirm button calls deleteList with
                // the raw adapter position, and returning true consumes the long press.
                final CommDialog dialog = new CommDialog();
                dialog.setDialogLayout(R.layout.common_dialog_layout)
                        .setItemText(R.id.tvPrompt, "是否删除此消息?")
                        .setClickListener(R.id.btCancel, "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        })
                        .setClickListener(R.id.btSure, "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteList(position);
                            }
                        })
                        .show(getFragmentManager(), "tag");

                return true;
            }
        });
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh resets to page 1, so onSuccess clears the list before adding rows, while
                // load more advances the page and appends.
                page = 1;
                initData(false);
                // The indicator stops as soon as the request is sent; onSuccess calls
                // refreshComplete again once page 1 arrives.
                xRecyclerView.refreshComplete();
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request, so after a failed load page still names
                // the page that failed, and the footer retry in onError requests that page again.
                page++;
                initData(false);
                xRecyclerView.loadMoreComplete();
            }
        });
    }

    // 初始化所有数据
    private void initData(boolean isShow) {
        // A fixed type of 1, together with the current page and the inherited pageSize, forms the
        // request to /msg/getMsgList.
        String type = "1";

        final HashMap<String, String> params = new HashMap();
        params.put("type", type);
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        HttpUtils.execPostReq(
                this,
                "/msg/getMsgList",
                params,
                new JsonCallback<LzyResponse<List<MessageModule>>>(this, isShow) {
                    @Override
                    public void onSuccess(Response<LzyResponse<List<MessageModule>>> response) {
                        // Page 1 replaces the list: old rows are cleared first. An empty first
                        // page then shows the empty-message view and returns before either the
                        // no-more flag or the adapter is touched.
                        if (page == 1) {
                            list.clear();
                            xRecyclerView.refreshComplete();
                            if(response.body().rows.size() == 0){
                                setEmptyView(getActivity().getResources().getString(R.string.message_default), R.mipmap.default_msg_notice_ac, "");
                                return;
                            }
                        }
                        if (response.body().rows.size() > 0) {// 结果集总数大于0
                            xRecyclerView.loadMoreComplete();
                            list.addAll(response.body().rows);
                        }
                        // With pageSize 10, a 7-row or a 3-row page sets no-more, and a full page
                        // of 10 clears it so loading can
                        // continue.
                        if (response.body().rows.size() < pageSize) {
                            xRecyclerView.setNoMore(true);
                        } else {
                            xRecyclerView.setNoMore(false);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Response<LzyResponse<List<MessageModule>>> response) {
                        super.onError(response);
                        // A failed first page swaps in an error view whose tap reloads, while a
                        // failed later page arms the footer's retry and keeps the rows already
                        // shown. Both retries call initData with the unchanged page value.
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
                }
        );
    }

    private void deleteList(final int position) {
        // The item is read and captured before the request, with the same one-ahead position
        // offset used on click, so position 1 deletes list index 0.
        final MessageModule item = list.get(position - 1);
        int newsId = item.getNewsId();
        // 发送请求更新消息状态
        String newId = String.valueOf(newsId);
        final HashMap<String, String> params = new HashMap();
        // The message id is sent as a string, with newsType fixed at 2.
        params.put("msgId", newId);
        params.put("newsType", "2");
        OkLogger.d("--newsType: " + 2 + "--newsId: " + newId);
        HttpUtils.execPostReq(
                this,
                "/msg/updateMsgState",
                params,
                new JsonCallback<LzyResponse<Void>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        // The row is removed only after the server confirms, by the item
                        // itself, so a list reloaded meanwhile loses no other row.
                        list.remove(item);
                        // The toast shows the resMsg text returned by the server.
                        Toastor.showToast(response.body().resMsg);
                        OkLogger.d("-----删除消息成功----");
                        adapter.notifyDataSetChanged();
                    }

                }
        );
    }

    private void setupTitle() {
        // Hides the host toolbar's shadow when the toolbar provides one, and skips a null shadow
        // view.
        final ToolbarFragment titleFrag = mwf.get().getToolbarFrag();
        //隐藏导航栏阴影
        View shadow = titleFrag.getTitleShadow();
        if (shadow != null) {
            shadow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A returned message is applied only when the result is OK, the request code matches and
        // data is present. It overwrites the slot recorded in its pos field at click time, so
        // changed fields such as newsRead are drawn on the redraw.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case REQUEST_CODE:
                        if (data != null) {
                            MessageModule messageModule = (MessageModule) data.getSerializableExtra("flag_data");
                            int idx = messageModule.getPos();
                            adapter.getDatas().set(idx, messageModule);
                            adapter.notifyDataSetChanged();
                        }
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported to the analytics agent in onResume and onPause under the
        // same page name, so each visit is paired.
        MobclickAgent.onPageStart("MessageFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MessageFragment");
    }
}
