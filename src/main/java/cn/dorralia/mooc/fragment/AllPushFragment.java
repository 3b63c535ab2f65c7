/*
 * Shows a paged, searchable list of course resources pushed between teachers and students, and
 * opens the matching viewer when a row is tapped. The user type read from preferences picks the
 * branch: type 1 loads with GET /push/pushList into a layout with a study-count ring, and type 2
 * loads with POST /push/teacherPushStuList into a layout that greys out studied items and names
 * the pusher. Search, pull-to-refresh, load-more and retry all go through initData, which reads
 * the shared page, pushSearchName and reqSeq fields. The list callbacks fill the shared list that
 * both adapters display. Taps go to initItem, which dispatches on the resource type code,
 * sometimes through a further request, and for type 2 users often posts a study record.
 */
package cn.dorralia.mooc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorralia.library.common.StringHelper;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.activity.Unity3DActivity;
import cn.dorralia.mooc.cInterface.IDataCallback;
import cn.dorralia.mooc.model.CourseClassifyModel;
import cn.dorralia.mooc.model.ExerciseModel;
import cn.dorralia.mooc.model.LzyRespOther;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.model.PPtShowModel;
import cn.dorralia.mooc.model.Product3DResModel;
import cn.dorralia.mooc.model.PushListModel;
import cn.dorralia.mooc.model.ScanDetailModel;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.FrescoHelper;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.utils.NetworkUtil;
import cn.dorralia.mooc.utils.Toastor;
import cn.dorralia.mooc.views.EditSearchView;
import cn.dorralia.mooc.views.RingProportion;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.lzy.okgo.utils.OkLogger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AllPushFragment extends FragBaseRecy {
    /**
     * Last resource address built for opening an item; initItem and getPPT write it just before
     * passing it on as "flag_data".
     */
    private String url;
    /**
     * One-based page number. Search and refresh reset it to 1, and load-more raises it before
     * requesting. The list callbacks read the field when the reply arrives, so the value at that
     * moment decides between clearing and appending.
     */
    private int page = 1;
    private CommonAdapter<PushListModel> adapter;
    /**
     * Backing list given to whichever adapter initView builds. Page-1 replies clear it and every
     * reply appends its rows, so notifyDataSetChanged is enough to redraw.
     */
    private List<PushListModel> list = new ArrayList<>();
    /**
     * Values 1 and 2 pick the endpoint, the row layout and parts of the tap handling. Any other
     * value builds no adapter and sends no list request.
     */
    private int userType;
    /**
     * When false, video plays only on Wi-Fi. It is read again in onResume, so a change made on the
     * settings screen opened from the dialog applies on return.
     */
    private Boolean wifiIsClose;
    /**
     * Search keyword kept after a search, so later refreshes and load-mores stay filtered; an
     * empty value is left out of the request.
     */
    private String pushSearchName;
    // Counts list requests; only the reply to the latest one is applied.
    private int reqSeq;

    /**
     * Takes no arguments, because setupView reads everything it needs from preferences.
     */
    public static AllPushFragment newInstance() {
        AllPushFragment mAllPushFragment = new AllPushFragment();
        return mAllPushFragment;
    }

    @Override
    public void setupView(final View view) {
        super.setupView(view);
        userType = DorraliaPrefs.getPref().getUserType();
        wifiIsClose = DorraliaPrefs.getPref().getBoolean("WIFI_IS_CLOSE", true);
        // The first load runs before initView creates the adapter and sets the listeners. The
        // success callbacks read adapter.getDatas(), so the adapter has to exist by the time a
        // reply is handled.
        initData(false, 1);
        initView();
        EditSearchView searchView = (EditSearchView) view.findViewById(R.id.edit_search);
        searchView.setFinishInput(new IDataCallback<String>() {
            @Override
            public void onItemClick(String text) {
                // A submitted search restarts at page 1 and passes tag 0, so an empty result shows
                // the search empty view rather than the no-pushes message.
                pushSearchName = text;
                page = 1;
                foldKeyboard();
                initData(false, 0);
            }
        });
    }

    // tag 0 means the load came from a search, which selects the empty view shown
    private void initData(boolean isShow, final int tag) {
        // Each call takes a new sequence number, and a success reply whose number is no longer the
        // latest is dropped. For example, if load-more sends request 2 and a search then sends
        // request 3, the late reply to 2 sees 2 != 3 and leaves the search results alone.
        final int seq = ++reqSeq;
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        // pageSize comes from the base class; the same value later decides whether a reply was a
        // short, final page.
        params.put("pageSize", String.valueOf(pageSize));
        // StringHelper.isEmpty guards against both null and "", so an unset keyword means an
        // unfiltered list.
        if (!StringHelper.isEmpty(pushSearchName)) {
            params.put("pushSearchName", pushSearchName);
        }
        if (userType == 1) {
            HttpUtils.execGetReq(this, "/push/pushList", params,
                    new JsonCallback<LzyResponse<List<PushListModel>>>(this, isShow) {
                        @Override
                        public void onSuccess(Response<LzyResponse<List<PushListModel>>> response) {
                            if (seq != reqSeq) {
                                return;
                            }
                            // A reply with null rows changes nothing: the list, the spinners and
                            // the no-more state stay as they were.
                            if (response.body().rows != null) {
                                // On page 1 the old rows are cleared before appending, so a
                                // refresh or a new search replaces the list instead of adding to
                                // it.
                                if (page == 1) {
                                    if (list.size() > 0) {
                                        list.clear();
                                    }
                                    xRecyclerView.refreshComplete();
                                    // The empty view is chosen only when page 1 comes back with no
                                    // rows. Tag 0, from a search, shows the no-related-content
                                    // view, and any other tag shows the teacher's no-pushes-yet
                                    // message.
                                    if (response.body().rows.size() == 0) {
                                        if (tag == 0) {
                                            setEmptyView(getString(R.string.no_related_content), R.mipmap.icon_comm_empty_search);
                                        } else {
                                            setEmptyView("您还没有推送过资源,快去试试推送课程资源吧!", R.mipmap.teacher_push);
                                        }
                                    }
                                }
                                // An empty later page appends nothing but still ends the
                                // load-more spinner.
                                xRecyclerView.loadMoreComplete();
                                if (response.body().rows.size() > 0) {
                                    list.addAll(response.body().rows);
                                }
                                // A page shorter than pageSize means there is nothing more to
                                // load. After a short first page the no-more footer is shown only
                                // once more than 4 rows are displayed; a short later page always
                                // shows it. For example, with a pageSize of 10 and 3 rows on page
                                // 1, the footer stays hidden. A full page re-enables load-more.
                                if (response.body().rows.size() < pageSize) {
                                    if (adapter.getDatas().size() > 4 || page > 1) {
                                        xRecyclerView.setNoMore(true);
                                    }
                                } else {
                                    xRecyclerView.setNoMore(false);
                                }
                                // The adapter holds the same list object, so one full notify after
                                // the clear and append redraws everything.
                                adapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onError(Response<LzyResponse<List<PushListModel>>> response) {
                            super.onError(response);
                            // A failed first page replaces the list with a tap-to-reload error
                            // view and stops the refresh spinner. A failed later page arms a retry
                            // on the footer instead. Neither path changes page, so the retry asks
                            // again for the page that failed (a failed page 3 retries page 3), and
                            // both retries pass tag 1.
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
                                    public void onClick(View v) {
                                        initData(false, 1);
                                    }
                                });
                            }
                        }
                    });
        } else if (userType == 2) {
            // Same flow for students, with three differences: the request is a POST, rows are used
            // without a null check, and page 1 always clears the list.
            HttpUtils.execPostReq(this, "/push/teacherPushStuList", params,
                    new JsonCallback<LzyResponse<List<PushListModel>>>(this, isShow) {
                        @Override
                        public void onSuccess(Response<LzyResponse<List<PushListModel>>> response) {
                            if (seq != reqSeq) {
                                return;
                            }
                            if (page == 1) {
                                list.clear();
                                xRecyclerView.refreshComplete();
                                if (response.body().rows.size() == 0) {
                                    if (tag == 0) {
                                        setEmptyView(getString(R.string.no_related_content), R.mipmap.icon_comm_empty_search);
                                    } else {
                                        // The student empty view says no teacher has pushed
                                        // resources yet; it shows only for non-search loads.
                                        setEmptyView("您还没有接受到老师推送的课程资源哦!", R.mipmap.student_push);
                                    }
                                }
                            }
                            xRecyclerView.loadMoreComplete();
                            if (response.body().rows.size() > 0) {
                                list.addAll(response.body().rows);
                            }
                            // Same footer rule as the teacher branch: a short page ends loading,
                            // but after a first page the footer shows only when more than 4 rows
                            // are displayed.
                            if (response.body().rows.size() < pageSize) {
                                if (adapter.getDatas().size() > 4 || page > 1) {
                                    xRecyclerView.setNoMore(true);
                                }
                            } else {
                                xRecyclerView.setNoMore(false);
                            }
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Response<LzyResponse<List<PushListModel>>> response) {
                            super.onError(response);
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
                                    public void onClick(View v) {
                                        initData(false, 1);
                                    }
                                });
                            }
                        }
                    });
        }
    }

    private void initView() {
        if (userType == 1) {
            // Teacher rows show the thumbnail, title, type label, push date, and a ring and text
            // for how many students studied the push.
            xRecyclerView.setAdapter(adapter = new CommonAdapter<PushListModel>(getActivity(), R.layout.all_push_item, list) {
                @Override
                protected void convert(ViewHolder holder, PushListModel pushResources, int position) {
                    SimpleDraweeView mSimpleDraweeView = holder.getView(R.id.picture);
                    FrescoHelper.loadImage(pushResources.getCatalogImageUrl(), mSimpleDraweeView);
                    TextView tvTitle = holder.getView(R.id.tvTitle);
                    tvTitle.setText(pushResources.getCatalogFullName());
                    ImageView ivPlay = holder.getView(R.id.ivPlay);
                    TextView tvType = holder.getView(R.id.tvType);
                    if (!StringHelper.isEmpty(pushResources.getResType())) {
                        // Type codes "1" to "8" map to the labels image, video, Flash, 3D, case,
                        // courseware, exercise and product. A code outside that set sets no text,
                        // and an empty code clears the label.
                        switch (pushResources.getResType()) {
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
                                tvType.setText("课件");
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
                    TextView tvTime = holder.getView(R.id.tvTime);
                    // Only the first 10 characters of the push time are shown, so a 16-character
                    // value shows its first 10. A value of 10 characters or fewer shows an empty
                    // label.
                    if (pushResources.getPushTime().length() > 10) {
                        tvTime.setText(pushResources.getPushTime().substring(0, 10));
                    } else {
                        tvTime.setText("");
                    }
                    RingProportion ringProportion = holder.getView(R.id.ringProportion);
                    // The study count is cast to int before it goes to the ring.
                    ringProportion.setScore((int) pushResources.getPushStudyCount());
                    TextView tvStudyCount = holder.getView(R.id.tvStudyCount);
                    ((LinearLayout) holder.getView(R.id.ring)).setVisibility(View.VISIBLE);
                    tvStudyCount.setVisibility(View.VISIBLE);
                    // Codes "2" and "3" (video and Flash) show the play icon. Other codes use
                    // INVISIBLE rather than GONE, so the icon keeps its space in the layout.
                    if ("2".equals(pushResources.getResType()) || "3".equals(pushResources.getResType())) {
                        ivPlay.setVisibility(View.VISIBLE);
                    } else {
                        ivPlay.setVisibility(View.INVISIBLE);
                    }
                }
            });
        } else if (userType == 2) {
            // Student rows show the same thumbnail, title, type and date, plus a studied or
            // not-studied colouring and the name of the pusher.
            xRecyclerView.setAdapter(adapter = new CommonAdapter<PushListModel>(getActivity(), R.layout.student_push_item, list) {
                @Override
                protected void convert(ViewHolder holder, PushListModel pushListModel, int position) {
                    SimpleDraweeView mSimpleDraweeView = holder.getView(R.id.picture);
                    FrescoHelper.loadImage(pushListModel.getCatalogImageUrl(), mSimpleDraweeView);
                    TextView tvTitle = holder.getView(R.id.tvTitle);
                    tvTitle.setText(pushListModel.getCatalogFullName());
                    ImageView ivPlay = holder.getView(R.id.ivPlay);
                    // Same play-icon rule as the teacher rows: shown only for codes "2" and "3".
                    if ("2".equals(pushListModel.getResType()) || "3".equals(pushListModel.getResType())) {
                        ivPlay.setVisibility(View.VISIBLE);
                    } else {
                        ivPlay.setVisibility(View.INVISIBLE);
                    }
                    View view = holder.getView(R.id.view);
                    TextView tvType = holder.getView(R.id.tvType);
                    if (!StringHelper.isEmpty(pushListModel.getResType())) {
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
                                tvType.setText("课件");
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
                    // Same 10-character date cut as the teacher rows.
                    TextView tvTime = holder.getView(R.id.tvTime);
                    if (pushListModel.getPushTime().length() > 10) {
                        tvTime.setText(pushListModel.getPushTime().substring(0, 10));
                    } else {
                        tvTime.setText("");
                    }
                    // items already studied are shown greyed out
                    if ("1".equals(pushListModel.getIsStudy())) {
                        tvTitle.setTextColor(getResources().getColor(R.color.text_gray));
                        tvType.setTextColor(getResources().getColor(R.color.text_gray));
                        view.setBackgroundResource(R.color.text_gray);
                    } else {
                        tvTitle.setTextColor(getResources().getColor(R.color.normal_text_black));
                        tvType.setTextColor(getResources().getColor(R.color.normal_text_black));
                        view.setBackgroundResource(R.color.normal_text_black);
                    }
                    TextView tvPushUserName = holder.getView(R.id.tvPushUserName);
                    // The pusher label uses the Chinese name first, then the user name, and
                    // otherwise shows only the prefix.
                    if (!StringHelper.isEmpty(pushListModel.getChineseName())) {
                        tvPushUserName.setText("推送人：" + pushListModel.getChineseName());
                    } else {
                        if (!StringHelper.isEmpty(pushListModel.getUserName())) {
                            tvPushUserName.setText("推送人：" + pushListModel.getUserName());
                        } else {
                            tvPushUserName.setText("推送人：");
                        }
                    }
                }
            });
        }
        // The adapter stays null when the user type is neither 1 nor 2, so no item listener is set
        // in that case.
        if (adapter != null) adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The raw holder position is passed on; initItem adjusts it for the header row.
                initItem(position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        // Refresh resets to page 1 and load-more advances the page before requesting. Both pass
        // tag 1, so an empty refresh shows the no-pushes view even while a keyword is still set.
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
        // Re-reading the Wi-Fi flag here picks up a change made on the settings screen that the
        // video dialog opens.
        wifiIsClose = DorraliaPrefs.getPref().getBoolean("WIFI_IS_CLOSE", true);
        // Analytics page timing: this start is paired with the end call in onPause under the same
        // page name.
        MobclickAgent.onPageStart("AllPushFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AllPushFragment");
    }

    private void initItem(int position) {
        // the clicked position includes the list's header row
        PushListModel pushListModel = adapter.getDatas().get(position - 1);
        // The ids are copied before the switch because some branches hand them to further requests
        // or bundles.
        final String catalogId = pushListModel.getCatalogId();
        final String resId = pushListModel.getResId();
        final String resType = pushListModel.getResType();
        // A row without a type code shows a not-found toast and returns before anything opens or
        // any study record is sent.
        if (TextUtils.isEmpty(resType)) {
            Toastor.showToast("该资源不存在哦");
            return;
        }
        OkLogger.d("all push resType = " + resType);
        // Dispatches on the type code. For type 2 users, a study record is posted right after
        // opening types 1, 2/3 (when played), 5 and 8. Type 4 posts it only after the 3D detail
        // request succeeds. Type 6 posts none here but passes the push fields to the viewer, and
        // type 7 posts none.
        switch (resType) {
            case "1":
                // The address is built from the resource id by Toastor.getAliyunUrl and passed to
                // the web preview under "flag_data".
                url = Toastor.getAliyunUrl(resId);
                Bundle bundle = new Bundle();
                bundle.putString("flag_data", url);
                JumpUtils.entryJunior(getActivity(), "图片资源", PreviewWebViewFragment.class, bundle);
                if (userType == 2) {
                    studyRecord(pushListModel);
                }
                break;
            case "2":
            case "3":
                // With the Wi-Fi-only restriction on, playback starts only on Wi-Fi. Otherwise a
                // dialog offers to open settings, its cancel button does nothing, and no study
                // record is sent.
                if (!wifiIsClose) {
                    if (NetworkUtil.isWifi(getActivity())) {
                        url = Toastor.getAliyunUrl(resId);
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("flag_data", url);
                        JumpUtils.entryLandJunior(getActivity(), "", FragVideoFull.class, bundle1);
                        if (userType == 2) {
                            studyRecord(pushListModel);
                        }
                    } else {
                        new CommDialog().setDialogLayout(R.layout.common_dialog_layout)
                                .setItemText(R.id.tvPrompt, "是否关闭仅WIFI播放视频？")
                                .setClickListener(R.id.btCancel, "取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                })
                                .setClickListener(R.id.btSure, "确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        JumpUtils.entryJunior(view.getContext(), "设置", SettingFragment.class);
                                    }
                                })
                                .show(getFragmentManager(), "tag");
                    }
                } else {
                    // With the restriction off, the video opens in the landscape full-screen
                    // fragment on any network.
                    url = Toastor.getAliyunUrl(resId);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("flag_data", url);
                    JumpUtils.entryLandJunior(getActivity(), "", FragVideoFull.class, bundle1);
                    if (userType == 2) {
                        studyRecord(pushListModel);
                    }
                }
                break;
            case "4":
                // 3D items need their placement data fetched first; getUnity3D launches the viewer
                // when that reply arrives.
                getUnity3D(resId, pushListModel);
                break;
            case "5":
                // Case resources open in the same web preview as images, titled with the catalog
                // name.
                url = Toastor.getAliyunUrl(resId);
                Bundle bundle5 = new Bundle();
                bundle5.putString("flag_data", url);
                JumpUtils.entryJunior(getActivity(), pushListModel.getCatalogFullName(), PreviewWebViewFragment.class, bundle5);
                if (userType == 2) {
                    studyRecord(pushListModel);
                }
                break;
            case "6":
                // Teachers get the slide list through getPPT. Students open FragPPtShow directly
                // with the resource id and the push identifiers in the bundle.
                if (userType == 1) {
                    getPPT(resId, pushListModel);
                } else if (userType == 2) {
                    Bundle bundle6 = new Bundle();
                    bundle6.putString("flag_data", resId);
                    bundle6.putString("catalogId", catalogId);
                    bundle6.putString("pushId", pushListModel.getId());
                    bundle6.putString("pushType", pushListModel.getPushType());
                    bundle6.putString("pushUserId", pushListModel.getPushUserId());
                    bundle6.putString("resType", resType);
                    JumpUtils.entryLandJunior(getActivity(), pushListModel.getCatalogFullName(), FragPPtShow.class, bundle6);
                }
                break;
            case "7":
                // Exercises take two requests: catalog id to action URL, then action URL to
                // exercise detail, before the exercise screen opens.
                getActionUrl(catalogId);
                break;
            case "8":
                Bundle bundle8 = new Bundle();
                CourseClassifyModel classifyModel = new CourseClassifyModel();
                // The product id is parsed from resId, so resId must be a decimal integer or
                // Integer.parseInt throws NumberFormatException.
                classifyModel.setId(Integer.parseInt(resId));
                bundle8.putSerializable("flag_data", classifyModel);
                JumpUtils.entryJunior(getActivity(), "", FragProductEntry.class, bundle8);
                if (userType == 2) {
                    studyRecord(pushListModel);
                }
                break;
            default:
        }

    }

    /**
     * Posts the resource id and opens the landscape web preview for each returned slide whose
     * pageIndex is "0". That slide's address is stored in url first; if no slide has index "0",
     * nothing opens.
     */
    private void getPPT(String resId, final PushListModel pushListModel) {
        Map<String, String> map = new HashMap<>(1);
        map.put("resId", resId);
        HttpUtils.execPostReq(this, "/ppt", map, new JsonCallback<LzyResponse<List<PPtShowModel>>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<List<PPtShowModel>>> response) {
                for (PPtShowModel pptModel : response.body().rows) {
                    if ("0".equals(pptModel.getPageIndex())) {
                        url = pptModel.getPageUrl();
                        Bundle bundle = new Bundle();
                        bundle.putString("flag_data", url);
                        JumpUtils.entryLandJunior(getActivity(), pushListModel.getCatalogFullName(), PreviewWebViewFragment.class, bundle);
                    }
                }
            }
        });
    }

    /**
     * Asks for the resource detail of the catalog and passes its action URL on to initUrl; the
     * true flag goes to the callback along with the fragment.
     */
    private void getActionUrl(String catalogId) {
        Map<String, String> map = new HashMap<>(1);
        map.put("catalogid", catalogId);
        HttpUtils.execPostReq(this, "/active/res_type_by_catalogid_course", map, new JsonCallback<LzyResponse<ScanDetailModel>>(this, true) {
            @Override
            public void onSuccess(Response<LzyResponse<ScanDetailModel>> response) {
                String actionUrl = response.body().rows.getActionUrl();
                initUrl(actionUrl);
            }
        });
    }

    /**
     * Posts the push's catalog, id, push type, pusher and type code. The false flag goes to the
     * callback, and the reply is ignored, so a failed record does not affect what the user sees.
     */
    private void studyRecord(PushListModel pushListModel) {
        Map<String, String> params = new HashMap<>();
        params.put("catalogId", pushListModel.getCatalogId());
        params.put("pushId", pushListModel.getId());
        params.put("pushType", pushListModel.getPushType());
        params.put("pushUserId", pushListModel.getPushUserId());
        params.put("resType", pushListModel.getResType());
        HttpUtils.execPostReq(this, "/push/studyRecord", params, new JsonCallback<LzyResponse<Object>>(this, false) {
            @Override
            public void onSuccess(Response<LzyResponse<Object>> response) {

            }
        });
    }

    /**
     * Fetches the resource detail and passes it to Unity3DActivity as one JSON string in the
     * "url_3d" extra. The numeric translation and rotation values are turned into strings with
     * String.valueOf before the map becomes a JSONObject. The study record follows only after the
     * activity has been started.
     */
    private void getUnity3D(String resId, final PushListModel pushListModel) {
        Map<String, String> params = new HashMap<>();
        params.put("resId", resId);
        HttpUtils.execPostReq(this, "/course/get_resource_detail", params, new JsonCallback<LzyResponse<Product3DResModel>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<Product3DResModel>> response) {
                Intent intent = new Intent(getActivity(), Unity3DActivity.class);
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
                if (userType == 2) {
                    studyRecord(pushListModel);
                }
            }
        });
    }

    /**
     * Posts the action URL to the endpoint built from the sonat_old_url string resource. onStart
     * adds an authorization header before the request is sent. Only a non-null result whose
     * isSpecial is "EXERCISE" opens the exercise fragment, and any other reply does nothing.
     */
    private void initUrl(String actionUrl) {
        Map<String, String> map = new HashMap<>();
        map.put("qrUrl", actionUrl);
        HttpUtils.execPostReq(this, getString(R.string.sonat_old_url) + "/sdinternet/app/product/getProductDeatil.do", map, new JsonCallback<LzyRespOther<ExerciseModel>>(this) {
            @Override
            public void onStart(Request<LzyRespOther<ExerciseModel>, ? extends Request> request) {
                super.onStart(request);
                request.headers("authorization", "YOUR_AUTHORIZATION_TOKEN");
            }

            @Override
            public void onSuccess(Response<LzyRespOther<ExerciseModel>> response) {
                if (response.body().object != null && "EXERCISE".equals(response.body().object.getIsSpecial())) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("mExerciseModule", response.body().object);
                    bundle.putString("exercise", "exercise");
                    bundle.putString("type", "1");
                    JumpUtils.entryJunior(getActivity(), "习题练习", ExerciseFragment.class, bundle);
                    // After the exercise screen starts, the activity hosting this fragment is
                    // finished.
                    getActivity().finish();
                }
            }
        });
    }
}
