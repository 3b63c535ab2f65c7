/*
 * Shows a paged, pull-to-refresh list of pushed course resources and opens the one the user taps.
 * initData builds the query from courseId, resourceType, semestreId and page. It calls a student
 * or teacher endpoint chosen by type, and the reply either replaces the list (page 1) or is
 * appended to it before the adapter is notified. setCourseId and setResourceType restart at page 1
 * and fetch, while setType and setSemesterId only store, so they must be called first. A tap goes
 * to initItem for user type 2, which opens the resource by its type code, and to dealItem for
 * other users, which opens push statistics.
 */
package cn.dorralia.mooc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.activity.Unity3DActivity;
import cn.dorralia.mooc.model.CourseClassifyModel;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.model.PPtShowModel;
import cn.dorralia.mooc.model.Product3DResModel;
import cn.dorralia.mooc.model.PushListModel;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.FrescoHelper;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.utils.NetworkUtil;
import cn.dorralia.mooc.utils.Toastor;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ResourceFragResp extends FragBaseRecy {
    /**
     * User type read from preferences in setupView; the value 2 makes a tap open the resource
     * itself instead of its statistics.
     */
    private int uesrType;
    /**
     * 1-based page sent with each list request; refresh resets it to 1 and load-more increments it
     * before fetching.
     */
    private int page  = 1;
    // Counts list requests; only the reply to the latest one is applied.
    private int reqSeq;

    /**
     * Holds the last resource URL built by initItem or getPPT; each branch sets it just before
     * placing it in a Bundle, so no earlier value is read.
     */
    private String url;

    /**
     * True, the preference default, lets video and Flash play on any network; false allows them
     * only on Wi-Fi. It is read once in setupView, so a change made in settings is seen only when
     * setupView runs again.
     */
    private boolean wifiIsClose;
    /**
     * Backing data handed to the adapter; onSuccess clears it for page 1, appends each page's
     * rows, then notifies the adapter.
     */
    private List<PushListModel> list = new ArrayList<>();
    private CommonAdapter<PushListModel> adapter;
    private String courseId;
    /**
     * Sent as resType; empty by default.
     */
    private String resourceType = "";
    // 0: student push list, 1: teacher push list
    private int type = 0;
    /**
     * Sent as termId; setSemesterId does not refetch, so it must be set before the call that
     * triggers loading.
     */
    public String semestreId;

    @Override
    public int setFragLayoutId() {
        return R.layout.comm_recycleview;
    }

    public ResourceFragResp() {
    }

    @Override
    public void setupView(View view) {
        super.setupView(view);

        // The preferences are read before initView because the click handler it installs uses
        // uesrType and, through initItem, wifiIsClose.
        uesrType = DorraliaPrefs.getPref().getUserType();
        wifiIsClose = DorraliaPrefs.getPref().getBoolean("WIFI_IS_CLOSE", true);
        initView();
    }

    /**
     * Chooses the endpoint and the PPT handling in initItem; it takes effect on the next fetch, so
     * set it before setCourseId.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Restarts from page 1 and fetches with isShow true. Expected after setupView, since the reply
     * handler uses the adapter made in initView.
     */
    public void setCourseId(String cId) {
        this.courseId = cId;
        page = 1;
        initData(true,1);
    }

    /**
     * Same restart as setCourseId, but isShow is false.
     */
    public void setResourceType(String type) {
        this.resourceType = type;
        page = 1;
        initData(false,1);
    }
    public void setSemesterId(String id){
        this.semestreId=id;
    }
    /**
     * Every call takes a new sequence number from reqSeq before sending. onSuccess compares it
     * with the counter, so an older reply that arrives late, for example for a course chosen
     * earlier, cannot overwrite the list of a newer request.
     */
    private void initData(boolean isShow,int tag) {
        final int seq = ++reqSeq;
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(pageSize));
        params.put("courseId", courseId);
        params.put("resType", resourceType);
        params.put("termId", semestreId);

        // type 0 asks push/pushList; any other value asks push/teacherPushStuList.
        HttpUtils.execGetTwoReq(this, type == 0 ? "push/pushList" :
                "push/teacherPushStuList", params, new JsonCallback<LzyResponse<List<PushListModel>>>
                (this,isShow) {
            @Override
            public void onSuccess(Response<LzyResponse<List<PushListModel>>> response) {
                if (seq != reqSeq) {
                    return;
                }
                // A reply whose rows is null changes nothing, not even the refresh state.
                if (response.body().rows!=null) {
                    // Page 1 replaces the list and ends the pull-to-refresh; an empty first page
                    // also shows the empty view.
                    if (page == 1) {
                        if (list.size() > 0) {
                            list.clear();
                        }
                        xRecyclerView.refreshComplete();
                        if (response.body().rows.size() == 0) {
                            setEmptyView("暂无内容", R.mipmap.icon_comm_empty);
                        }
                    }

                    // Load-more completion is signalled for every page, including page 1.
                    xRecyclerView.loadMoreComplete();
                    if (response.body().rows.size() > 0) {
                        list.addAll(response.body().rows);
                    }
                    // A page shorter than pageSize is taken as the last one. After a short first
                    // page the end marker is shown only once the adapter holds at least 4 items.
                    if (response.body().rows.size() < pageSize) {
                        // With a pageSize of 10, a first page of 3 rows leaves 3 items and sets
                        // nothing. A first page of 6 rows, or any short page after page 1, sets
                        // no-more.
                        if (adapter.getDatas().size() >= 4 || page > 1) {
                            xRecyclerView.setNoMore(true);
                        }
                    } else {
                        // A full page re-enables load-more, so an end marker set earlier is
                        // cleared after a refresh.
                        xRecyclerView.setNoMore(false);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Response<LzyResponse<List<PushListModel>>> response) {
                super.onError(response);
                // Both retry paths re-request the current page, since page is not changed on
                // error; after a failed load-more the page stays incremented and the footer retry
                // asks for it again.
                if (page == 1) {
                    setErrorView("点击重新加载", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData(false,1);
                        }
                    });
                    xRecyclerView.refreshComplete();
                } else {
                    footView.setFailListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData(false,1);
                        }
                    });
                }
            }
        });
    }

    private void initView() {
        // The adapter binds each row's image, catalog name, push time and a type label derived
        // from the resType code.
        xRecyclerView.setAdapter(adapter = new CommonAdapter<PushListModel>(getActivity(), R.layout
                .new_push_res_item, list) {
            @Override
            protected void convert(ViewHolder holder, final PushListModel pushListModel, int
                    position) {
                SimpleDraweeView mSimpleDraweeView = (SimpleDraweeView) holder.getView(R.id
                        .picture);

                FrescoHelper.loadImage(pushListModel.getCatalogImageUrl(), mSimpleDraweeView);

                TextView tvTitle = (TextView) holder.getView(R.id.tvTitle);
                tvTitle.setText(pushListModel.getCatalogFullName());

                TextView tvTime = (TextView) holder.getView(R.id.tvTime);
                tvTime.setText(pushListModel.getPushTime());

                TextView tvType = (TextView) holder.getView(R.id.tvType);

                // Codes "1" to "8" map to labels; an empty or null code clears the label.
                if (!TextUtils.isEmpty(pushListModel.getResType())) {
                    switch (pushListModel.getResType()) {
                        case "1":
                            tvType.setText("图片");
                            break;
                        case "2":
                            tvType.setText("视频");
                            break;
                        case "3":
                            tvType.setText("Flash");
                            break;
                        case "4":
                            tvType.setText("3D");
                            break;
                        case "5":
                            tvType.setText("案例");
                            break;
                        case "6":
                            tvType.setText("PPT");
                            break;
                        case "7":
                            tvType.setText("习题");
                            break;
                        case "8":
                            tvType.setText("产品");
                            break;
                    }
                } else {
                    tvType.setText("");
                }


                ImageView ivPlay = (ImageView) holder.getView(R.id.ivPlay);
                // Only video ("2") and Flash ("3") show the play icon; INVISIBLE keeps its space
                // in the row layout.
                if ("2".equals(pushListModel.getResType()) || "3".equals(pushListModel
                        .getResType())) {
                    ivPlay.setVisibility(View.VISIBLE);
                } else {
                    ivPlay.setVisibility(View.INVISIBLE);
                }


            }

        });
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // uesrType 2 opens the resource directly; every other user type sees push
                // statistics.
                if (uesrType == 2) {
                    initItem(position);
                } else {
                    dealItem(position);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1; onSuccess then clears the list.
                page = 1;
                initData(false,1);
            }

            @Override
            public void onLoadMore() {
                // page is incremented before the request, and a failed request leaves it
                // incremented.
                page++;
                initData(false,1);
            }
        });
    }

    /**
     * Opens StatisticsFragment with the row's title, ids and resource type, with type fixed at 4
     * and pushType at 0.
     */
    private void dealItem(int position) {
        // Adapter positions are one ahead of list indices here, so position 1 is the first data
        // row; initItem does the same.
        PushListModel pushListModel = adapter.getDatas().get(position - 1);
        Bundle bundle = new Bundle();
        bundle.putString("title", pushListModel.getCatalogFullName());
        bundle.putString("courseId", courseId);
        bundle.putString("semestreId",semestreId);
        bundle.putString("resId", pushListModel.getResId());
        bundle.putString("resType", pushListModel.getResType());
        bundle.putInt("type",4);
        bundle.putInt("pushType", 0);
        JumpUtils.entryJunior(getActivity(), "", StatisticsFragment.class,bundle);
    }

    private void initItem(int position) {
        final PushListModel pushListModel = adapter.getDatas().get(position - 1);

        String catalogId = pushListModel.getCatalogId();
        final String resId = pushListModel.getResId();
        String resType = pushListModel.getResType();

        // An empty or null resType only shows a toast.
        if (TextUtils.isEmpty(resType)) {
            Toastor.showToast("该资源不存在哦");
        } else {
            OkLogger.d("all push resType = " + resType);
            switch (resType) {
                case "1"://图片
                    // Image, case and video links are all built from resId by
                    // Toastor.getAliyunUrl.
                    url = Toastor.getAliyunUrl(resId);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("flag_data", url);
                    JumpUtils.entryJunior(getActivity(), "图片资源", PreviewWebViewFragment
                            .class, bundle2);
                    break;
                case "2"://视频
                case "3"://flash
                    // With Wi-Fi-only playback on (wifiIsClose false), a non-Wi-Fi network gets a
                    // dialog whose confirm button opens SettingFragment instead of playing.
                    if (!wifiIsClose) {
                        if (NetworkUtil.isWifi(getActivity())) {
                            url = Toastor.getAliyunUrl(resId);
                            Bundle bundle = new Bundle();
                            bundle.putString("flag_data", url);
                            JumpUtils.entryLandJunior(getActivity(), "", FragVideoFull.class,
                                    bundle);
                        } else {
                            new CommDialog()
                                    .setDialogLayout(R.layout.common_dialog_layout)
                                    .setItemText(R.id.tvPrompt, "是否关闭仅WIFI播放视频？")
                                    .setClickListener(R.id.btCancel, "取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    })
                                    .setClickListener(R.id.btSure, "确定", new View
                                            .OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            JumpUtils.entryJunior(v.getContext(), "设置",
                                                    SettingFragment.class);
                                        }
                                    })
                                    .show(getFragmentManager(), "tag");
                        }
                    } else {
                        // Without the Wi-Fi restriction, FragVideoFull opens through
                        // entryLandJunior on any network.
                        url = Toastor.getAliyunUrl(resId);
                        Bundle bundle = new Bundle();
                        bundle.putString("flag_data", url);
                        JumpUtils.entryLandJunior(getActivity(), "", FragVideoFull.class,
                                bundle);
                    }
                    break;
                case "4"://3D
                    getUnity3D(resId, pushListModel);
                    break;
                case "5"://案例
                    url = Toastor.getAliyunUrl(resId);
                    Bundle bundle5 = new Bundle();
                    bundle5.putString("flag_data", url);
                    JumpUtils.entryJunior(getActivity(), pushListModel.getCatalogFullName(),
                            PreviewWebViewFragment.class, bundle5);
                    break;
                case "6"://PPT
                    // type 0 looks up the PPT pages first; type 1 opens FragPPtShow with the push
                    // details; any other value opens nothing.
                    if (type == 0) {
                        getPPT(resId, pushListModel);
                    } else if (type == 1) {
                        Bundle bundle3 = new Bundle();
                        bundle3.putString("flag_data", resId);
                        bundle3.putString("catalogId", catalogId);
                        bundle3.putString("pushId", pushListModel.getId());
                        bundle3.putString("pushType", pushListModel.getPushType());
                        bundle3.putString("pushUserId", pushListModel.getPushUserId());
                        bundle3.putString("resType", resType);
                        JumpUtils.entryLandJunior(getActivity(), pushListModel.getCatalogFullName
                                (), FragPPtShow.class, bundle3);
                    }
                    break;
                // Exercises ("7") open nothing.
                case "7"://习题
                    break;
                case "8"://产品
                    Bundle bundle = new Bundle();
                    CourseClassifyModel classifyModel = new CourseClassifyModel();
                    // resId must be a decimal integer string here; otherwise parseInt throws
                    // NumberFormatException.
                    classifyModel.setId(Integer.parseInt(resId));
                    bundle.putSerializable("flag_data", classifyModel);
                    JumpUtils.entryJunior(getActivity(), "", FragProductEntry.class, bundle);
                    break;
            }

        }
    }

    /**
     * Fetches the PPT pages for resId and opens a preview for each page whose index is the string
     * "0"; if none matches nothing opens, and several matches open several previews.
     */
    private void getPPT(final String resId, final PushListModel pushListModel) {
        Map<String, String> map = new HashMap<>(1);
        map.put("resId", resId);
        HttpUtils.execGetTwoReq(this, "ppt", map, new JsonCallback<LzyResponse
                <List<PPtShowModel>>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<List<PPtShowModel>>> response) {
                for (PPtShowModel pptModel : response.body().rows) {
                    if ("0".equals(pptModel.getPageIndex())) {
                        url = pptModel.getPageUrl();
                        Bundle bundle = new Bundle();
                        bundle.putString("flag_data", url);
                        JumpUtils.entryLandJunior(getActivity(), pushListModel.getCatalogFullName
                                (), PreviewWebViewFragment.class, bundle);
                    }
                }
            }
        });
    }

    /**
     * Fetches the 3D resource's details and starts Unity3DActivity with them packed as one JSON
     * string in the url_3d extra.
     */
    private void getUnity3D(final String resId, PushListModel pushModel) {
        Map<String, String> params = new HashMap<>();
        params.put("resId", resId);
        HttpUtils.execGetTwoReq(this, "course/get_resource_detail", params, new
                JsonCallback<LzyResponse<Product3DResModel>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Product3DResModel>> response) {
                        Intent intent = new Intent(getActivity(), Unity3DActivity.class);

                        // Keys are filled as written: title takes getName and name takes getTitle,
                        // while the position, rotation and scale values go in as strings.
                        Map<String, String> map = new HashMap<>();

                        map.put("id", response.body().rows.getId());
                        map.put("title", response.body().rows.getName());
                        map.put("name", response.body().rows.getTitle());
                        map.put("url", response.body().rows.getAndroidUrl());
                        map.put("tx", String.valueOf(response.body().rows.getTx()));
                        map.put("ty", String.valueOf(response.body().rows.getTy()));
                        map.put("tz", String.valueOf(response.body().rows.getTz()));
                        map.put("rx", String.valueOf(response.body().rows.getRx()));
                        map.put("ry", String.valueOf(response.body().rows.getRy()));
                        map.put("rz", String.valueOf(response.body().rows.getRz()));
                        map.put("scale", response.body().rows.getScale());
                        JSONObject jsonObject = new JSONObject(map);
                        OkLogger.d("TAG", "getUnity3D: " + jsonObject.toString());

                        intent.putExtra("url_3d", jsonObject.toString());
                        startActivity(intent);
                    }
                });
    }
}
