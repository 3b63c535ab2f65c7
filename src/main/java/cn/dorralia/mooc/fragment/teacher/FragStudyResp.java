/*
 * Shows resources a teacher has pushed as a paged, pull-to-refresh list, optionally filtered by
 * course and resource type. setupView sends the first request, then initView builds the adapter
 * over the list field and wires row clicks and paging. setCourseId and setResType, called by
 * FragPushRespEntry, store a filter, reset to page 1 and reload through initData, which applies
 * only the latest reply. Tapping a row opens a web page of study details for that row's catalog.
 */
package cn.dorralia.mooc.fragment.teacher;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorralia.library.common.StringHelper;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.fragment.FragBaseRecy;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.model.PagerMgrModel;
import cn.dorralia.mooc.model.PushListModel;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.FrescoHelper;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推送回复页面
 */

public class FragStudyResp extends FragBaseRecy {

    private CommonAdapter<PushListModel> adapter;
    /**
     * This class keeps its own page counter, which refresh, load-more and the filter setters
     * change before each request.
     */
    private int page = 1;

    /**
     * Read by FragPushRespEntry when switching tabs; null or empty leaves courseId out of the
     * query.
     */
    public String courseId;
    /**
     * Digit code as a string; null or empty leaves resType out, so no type filter is sent.
     */
    private String resType;
    private List<PushListModel> list = new ArrayList<>();
    // Counts list requests; only the reply to the latest one is applied.
    private int reqSeq;

    @Override
    public int setFragLayoutId() {
        return R.layout.comm_recycleview;
    }


    @Override
    public void setupView(View view) {
        super.setupView(view);
        initData(false, 0);
        initView();
    }

    public void setCourseId(String cId) {
        this.courseId = cId;
        page = 1;
        // Passes true as the callback's show flag, where refresh and load-more pass false.
        initData(true, 1);
    }

    public void setResType(String resT) {
        this.resType = resT;
        page = 1;
        initData(true, 1);
    }

    private void initData(final boolean isShow, int tag) {
        // Worked example: picking a course and then a resource type quickly sends seq 5 and 6;
        // reply 5 finds reqSeq at 6 and is skipped, so the list that stays is the one matching
        // both filters.
        final int seq = ++reqSeq;
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        if (!TextUtils.isEmpty(courseId)) params.put("courseId", courseId);
        if (!TextUtils.isEmpty(resType)) params.put("resType", resType);
        String url = "/push/teacherPushList";
        HttpUtils.execGetReq(this, url, params, new JsonCallback<LzyResponse<List<PushListModel>>>(this, isShow) {

            @Override
            public void onSuccess(Response<LzyResponse<List<PushListModel>>> response) {
                if (seq != reqSeq) {
                    return;
                }
                // This endpoint puts its items in rows, not data; only a reply with a non-null
                // rows list changes the view.
                if (null != response.body().rows) {
                    if (page == 1) {
                        if (list.size() > 0)
                            list.clear();
                        xRecyclerView.refreshComplete();
                        if (response.body().rows.size() == 0) {
                            setEmptyView("您尚未收到任何反馈", R.mipmap.icon_comm_empty);
                        }
                    }
                    xRecyclerView.loadMoreComplete();
                    if (response.body().rows.size() > 0) {
                        // rows is added through a raw Collection cast, so its element type is not
                        // checked at compile time.
                        list.addAll((Collection) response.body().rows);
                    }
                    // Same paging rule as the paper list: a short page sets no-more only past page
                    // 1 or when more than four rows are shown, and a full page turns loading more
                    // back on.
                    if (response.body().rows.size() < pageSize) {
                        if (adapter.getDatas().size() > 4 || page > 1) {
                            xRecyclerView.setNoMore(true);//一屏固定4条，无需设置是否禁用上拉加载模式
                        }
                    } else {
                        xRecyclerView.setNoMore(false);//设置息屏上拉有效
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Response<LzyResponse<List<PushListModel>>> response) {
                super.onError(response);
                // Both retries reuse the current page, which onLoadMore already advanced, so a
                // failed page 3 is fetched again as page 3.
                if (page == 1) {
                    setErrorView("点击重新加载", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData(false, 1);
                        }
                    });
                    xRecyclerView.refreshComplete();
                } else {
                    footView.setFailListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData(false, 1);
                        }
                    });
                }
            }
        });
    }

    private void initView() {
        xRecyclerView.setAdapter(adapter = new CommonAdapter<PushListModel>(getActivity(), R.layout.item_push_study_resp, list) {
            @Override
            protected void convert(ViewHolder holder, PushListModel pushResources, int position) {
                SimpleDraweeView simpleDraweeView = holder.getView(R.id.picture);
                FrescoHelper.loadImage(pushResources.getCatalogImageUrl(), simpleDraweeView);
                TextView tvTitle = holder.getView(R.id.tvTitle);
                tvTitle.setText(pushResources.getCatalogFullName());
                TextView titleDes = holder.getView(R.id.tvDescription);
                titleDes.setText(pushResources.getResName());
                ImageView ivPlay = holder.getView(R.id.ivPlay);
                TextView tvType = holder.getView(R.id.tvType);
                // Codes 1 to 8 map to labels; another non-empty code leaves the text untouched,
                // and an empty code clears it.
                if (!StringHelper.isEmpty(pushResources.getResType())) {
                    switch (pushResources.getResType()) {
                        case "1"://图片
                            tvType.setText("图片");
                            break;
                        case "2"://视频
                            tvType.setText("视频");
                            break;
                        case "3"://Flash
                            tvType.setText("Flash");
                            break;
                        case "4"://3D
                            tvType.setText("3D");
                            break;
                        case "5"://案例
                            tvType.setText("案例");
                            break;
                        case "6"://课件
                            tvType.setText("课件");
                            break;
                        case "7"://习题
                            tvType.setText("习题");
                            break;
                        case "8"://产品
                            tvType.setText("产品");
                            break;
                        default:
                            break;
                    }
                } else tvType.setText("");

                TextView tvTime = holder.getView(R.id.tvTime);
                // A push time like yyyy-MM-dd HH:mm:ss is cut to its first ten characters, the
                // date part; a value of ten characters or fewer shows nothing.
                if (pushResources.getPushTime().length() > 10) {
                    tvTime.setText(pushResources.getPushTime().substring(0, 10));
                } else {
                    tvTime.setText("");
                }
                // Codes 2 and 3 get a play icon; INVISIBLE keeps its space so the row layout does
                // not shift.
                if ("2".equals(pushResources.getResType()) || "3".equals(pushResources.getResType())) {
                    ivPlay.setVisibility(View.VISIBLE);
                } else {
                    ivPlay.setVisibility(View.INVISIBLE);
                }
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
        // Refresh restarts at page 1 so the reply replaces the list; load-more moves to the next
        // page so the reply is appended.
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

    @Override
    public void onResume() {
        super.onResume();
        // Tracked under a fixed name, paired between resume and pause.
        MobclickAgent.onPageStart("FragStudyResp");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FragStudyResp");
    }

    private void initItem(int position) {
        // The click position is one above the index into the adapter's data, so the first row
        // arrives as position 1.
        PushListModel pushListModel = adapter.getDatas().get(position - 1);
        String catalogId = pushListModel.getCatalogId();
        Bundle bundle = new Bundle();

        StringBuilder builder = new StringBuilder();
        // Detail URL built from the base URL, the signed-in user id as teacherId and the row's
        // catalogId.
        builder.append(HttpUtils.basePreUrl).append("/externalApi")
                .append("/studeyDetail?teacherId=").append(DorraliaPrefs.getPref().getUserId()).append("&catalogId=").append(catalogId);

        // A fresh PagerMgrModel carries only the URL, matching the flag_data type the paper list
        // sends.
        PagerMgrModel model = new PagerMgrModel();
        model.setPreUrl(builder.toString());

        bundle.putSerializable("flag_data", model);
        bundle.putInt("flag_key", 3);//处理跳入网页结果的fragment，3：推送资源回复
        JumpUtils.entryJunior((Context) mwf.get(), pushListModel.getCatalogFullName(), PagerPushPrev.class, bundle);
    }
}
