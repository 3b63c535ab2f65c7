/*
 * Shows a paged list of notices. Unread notices have coloured text and read ones are grey. A tap
 * opens the detail screen for a result, and a long press asks for confirmation before deleting.
 * initData(boolean) posts /msg/getMsgList with the current page. On success it clears the list for
 * page 1, appends the rows and sets the no-more footer. On failure it shows a retry view for page
 * 1, or a retry footer for later pages. A tapped item carries its list index in pos, and the
 * detail screen returns the item marked read, which onActivityResult writes back at that index.
 * Deleting posts /msg/updateMsgState and removes the item locally only after the server succeeds.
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

import cn.dorralia.library.common.StringHelper;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.model.NoticeModule;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NoticeFragment extends FragBaseRecy {

    /**
     * The same code launches the detail screen and is matched in onActivityResult, so the two must
     * stay equal.
     */
    private static final int REQUEST_CODE = 522;
    private List<NoticeModule> list = new ArrayList<NoticeModule>();
    private CommonAdapter<NoticeModule> adapter;
    /**
     * title and content are reassigned on every bind, so they only hold the views of the row bound
     * last.
     */
    private TextView title;
    private TextView content;

    @Override
    public void setupView(View view) {
        super.setupView(view);

        setupTitle();

        view.findViewById(R.id.edit_search).setVisibility(View.GONE);
        initView();
    }

    private void setupTitle() {
    }

    private void initView() {
        xRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter is assigned inline because the click listeners and the load callbacks below
        // all use the adapter field.
        xRecyclerView.setAdapter(adapter = new CommonAdapter<NoticeModule>(getActivity(), R.layout.item_notice_fragment, list) {
            @Override
            protected void convert(final ViewHolder holder, NoticeModule noticeModule, final int position) {
                title = holder.getView(R.id.tv_title_item_notice);
                if (!StringHelper.isEmpty(noticeModule.getMsgTitle())) {
                    title.setText(noticeModule.getMsgTitle());
                }
                content = holder.getView(R.id.tv_content_item_notice);
                if (!StringHelper.isEmpty(noticeModule.getSysMsg())) {
                    content.setText(noticeModule.getSysMsg());
                }
                TextView date = holder.getView(R.id.tv_date_item_notice);
                if (!StringHelper.isEmpty(noticeModule.getBeginTime())) {
                    date.setText(noticeModule.getBeginTime());
                }

                // A newsRead of 0 gives the unread colours, and any other value gives grey. The
                // detail screen sets the value to 1.
                if (noticeModule.getNewsRead() == 0) {
                    title.setTextColor(Color.parseColor("#197fee"));
                    content.setTextColor(Color.parseColor("#333333"));
                } else {
                    title.setTextColor(Color.parseColor("#999999"));
                    content.setTextColor(Color.parseColor("#999999"));
                }

            }

        });
        // The first page is requested here while the view is set up, with isShow false.
        initData(false);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Click positions run one ahead of the data list, so position 1 maps to list index
                // 0.
                NoticeModule item = adapter.getDatas().get(position - 1);
                // The list index is stored on the item so that it comes back with the detail
                // result and tells onActivityResult which entry to replace.
                item.setPos(position - 1);

                adapter.notifyDataSetChanged();

                Bundle bundle = new Bundle();
                bundle.putSerializable("flag_data", item);
                JumpUtils.entryJunior(getActivity(),
                        "公告详情",
                        NoticeDetailFragment.class,
                        bundle,
                        new int[]{REQUEST_CODE});
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, final int position) {
                final CommDialog dialog = new CommDialog();
                dialog.setDialogLayout(R.layout.common_dialog_layout)
                        .setItemText(R.id.tvPrompt, "是否删除此公告")
                        .setClickListener(R.id.btCancel, "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        })
                        .setClickListener(R.id.btSure, "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // deleteList gets the raw click position and subtracts 1 itself.
                                deleteList(position);
                            }
                        })
                        .show(getFragmentManager(), "tag");
                // Returning true consumes the long press.
                return true;
            }
        });
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Resetting page to 1 makes onSuccess clear the list before it adds the fresh
                // rows.
                page = 1;
                initData(false);
                // refreshComplete and loadMoreComplete are called as soon as the request is sent,
                // before any response arrives. onSuccess calls them again.
                xRecyclerView.refreshComplete();
            }

            @Override
            public void onLoadMore() {
                page++;
                initData(false);
                xRecyclerView.loadMoreComplete();
            }
        });
    }

    private void initData(boolean isShow) {
        // Every list request sends the fixed type "2".
        String type = "2";
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        HttpUtils.execPostReq(this, "/msg/getMsgList", params, new JsonCallback<LzyResponse<List<NoticeModule>>>(this, isShow) {
            @Override
            public void onSuccess(Response<LzyResponse<List<NoticeModule>>> response) {
                if (page == 1) {
                    list.clear();
                    xRecyclerView.refreshComplete();
                    // An empty first page returns early, so it skips the no-more footer and
                    // notifyDataSetChanged and leaves the empty view showing.
                    if (response.body().rows.size() == 0) {
                        setEmptyView(getActivity().getResources().getString(R.string.notice_default), R.mipmap.default_msg_notice_ac, "");
                        return;
                    }
                }
                if (response.body().rows.size() > 0) {
                    // The load-more spinner is only stopped here when rows came back. An empty
                    // later page reaches only the no-more branch.
                    xRecyclerView.loadMoreComplete();
                    list.addAll(response.body().rows);
                }
                if (response.body().rows.size() < pageSize) {
                    // A short page, for example a final page of 3 rows, sets the no-more footer.
                    xRecyclerView.setNoMore(true);
                } else {
                    xRecyclerView.setNoMore(false);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Response<LzyResponse<List<NoticeModule>>> response) {
                super.onError(response);
                // A retry reuses the current page, which was already raised before the failed
                // call. For example, a failed page 3 is retried as page 3.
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
        String newsType = "2";
        // This applies the same offset of one as the click handler: position 2 deletes list index
        // 1.
        final NoticeModule item = list.get(position - 1);
        int newsId1 = item.getNewsId();
        String newsId = String.valueOf(newsId1);
        HashMap<String, String> params = new HashMap<>();
        params.put("msgId", newsId);
        params.put("newsType", newsType);
        OkLogger.d("--newsType: " + newsType + "--newsId: " + newsId);
        HttpUtils.execPostReq(this, "/msg/updateMsgState", params, new JsonCallback<LzyResponse<Void>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                // The item is removed as an object rather than by index, so the right row goes
                // even if the list changed while the request was running.
                list.remove(item);
                Toastor.showToast(response.body().resMsg);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE:
                    // A result without data is ignored, and the row keeps its unread colours.
                    if (data == null) {
                        return;
                    }
                    NoticeModule item = (NoticeModule) data.getSerializableExtra("flag_data");
                    int idx = item.getPos();
                    // The item is written back at the index stored when it was tapped. For
                    // example, a click at position 3 stores pos 2 and replaces list index 2, so
                    // this relies on the list not having changed since.
                    adapter.getDatas().set(idx, item);
                    adapter.notifyDataSetChanged();

                    break;
            }
        }
    }

    /**
     * onResume and onPause only pass through to the superclass, and they do no analytics page
     * tracking here.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
