/*
 * Feeds the home page's hot-activities section. It fetches up to two activities, shows them in an
 * inner vertical RecyclerView, and handles collect, sign-up and detail clicks on each row.
 * isForViewType picks this delegate for any ActivitiesModel item, and onCreateViewHolder builds
 * the section card and wires its listeners. loadData is the entry point: depending on the stored
 * buyState, it either requests the list or skips the request. Fetched rows go only into
 * activitiesModels, which the inner CommonAdapter renders, while the caller's callback receives
 * the shared placeholder model. Collect and sign-up requests change the clicked model in place and
 * redraw the inner list when the server reports success.
 */
package cn.dorralia.mooc.delagates;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorralia.library.base.BaseFragment;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.cInterface.IDataCallback;
import cn.dorralia.mooc.cInterface.IMultiItem;
import cn.dorralia.mooc.fragment.AllEventFragment;
import cn.dorralia.mooc.fragment.EventDetailFragment;
import cn.dorralia.mooc.model.ActivitiesModel;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.FrescoHelper;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.utils.Toastor;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.AdapterDelegate;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页 -- 热门活动 Item Delagate
 */

public class ActionDelagateItem extends AdapterDelegate<IMultiItem> {

    /**
     * Backing list of the inner adapter. It is replaced as a whole when a fetch returns rows not
     * already in it.
     */
    private List<ActivitiesModel> activitiesModels = new ArrayList<>();
    public CommonAdapter<ActivitiesModel> adapter;
    /**
     * Empty placeholder handed to the load callback. It is an ActivitiesModel, so it satisfies
     * isForViewType.
     */
    private ActivitiesModel activitiesModel = new ActivitiesModel();
    /**
     * Read once when the delegate is built, with a default of 1. Changing the preference later
     * does not affect this instance.
     */
    private final int buyState = DorraliaPrefs.getPref().getInt("buyState", 1);//购买  0未购买  1已购买

    /**
     * Passed along when opening the event detail screen from a row.
     */
    public static final int REQUEST_CODE = 0x20c;

    public ActionDelagateItem(BaseFragment frag) {
        super(frag);
        // The adapter must exist before onCreateViewHolder runs, because both setupRecyView and
        // setupListener use it.
        initAdapter();
    }

    @Override
    public void loadData(IDataCallback callback) {
        if(buyState==1){//已购买
            requestActivitiesList(callback);
        }else{//未购买
            requestNewActivitiesList(callback);
        }


    }

    /**
     * Calls back at once with the placeholder model and no network call.
     */
    private void requestNewActivitiesList(IDataCallback callback) {
        if (callback != null) {
            callback.onItemClick(activitiesModel);
        }
    }

    private void initAdapter() {
        // Renders item_home_activities rows from activitiesModels. Since the list object is
        // shared, refilling it and calling notifyDataSetChanged is enough to redraw.
        adapter = new CommonAdapter<ActivitiesModel>(mFrag.getActivity(), R.layout.item_home_activities, activitiesModels) {
            @Override
            protected void setListener(ViewGroup parent, final ViewHolder viewHolder, int viewType) {
                super.setListener(parent, viewHolder, viewType);
                // This check runs as each inner row holder is created. The listener set in
                // setupListener must therefore already be in place, or those rows get no collect
                // or sign-up click handlers.
                if (mOnItemClickListener != null) {
                    // 设置收藏活动点击事件
                    viewHolder.getView(R.id.item_home_activities_special).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mOnItemClickListener != null) {
                                // The position is read at click time, not at bind time, so it
                                // stays correct after the list changes. It is still checked
                                // against the list size before use.
                                int position = viewHolder.getAdapterPosition();
                                mOnItemClickListener.onItemClick(view, viewHolder, position);
                            }
                        }
                    });
                    // 设置报名点击事件
                    viewHolder.getView(R.id.item_home_activities_sub).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mOnItemClickListener != null) {
                                int position = viewHolder.getAdapterPosition();
                                mOnItemClickListener.onItemClick(view, viewHolder, position);
                            }
                        }
                    });
                }
            }

            @Override
            protected void convert(ViewHolder viewHolder, ActivitiesModel item, int position) {
                SimpleDraweeView mImages = viewHolder.getView(R.id.item_home_activities_image);
                TextView mTitle = viewHolder.getView(R.id.item_home_activities_title);
                TextView mTime = viewHolder.getView(R.id.item_home_activities_time);
                TextView mSub = viewHolder.getView(R.id.item_home_activities_sub);
                ImageView mImageStart = viewHolder.getView(R.id.item_home_activities_icon_start);
                TextView mTextStart = viewHolder.getView(R.id.item_home_activities_text_start);
                // 如果 1 -- 已收藏
                if (1 == item.getCollectActId()) {
                    mImageStart.setImageResource(R.mipmap.selected_start);
                } else {
                    mImageStart.setImageResource(R.mipmap.start);
                }
                mTextStart.setText(mTextStart.getContext().getString(R.string.home_activities_start));

                // 如果 1 -- 已报名
                switch (item.getSignActId()) {
                    case 1: // 已报名
                        mSub.setEnabled(false);
                        mSub.setText(mSub.getContext().getString(R.string.home_activities_sign_));
                        break;
                    case 2: // 报名已结束
                        mSub.setEnabled(false);
                        mSub.setText(mSub.getContext().getString(R.string.home_activities_sign_end));
                        break;
                    default: // 报名
                        mSub.setEnabled(true);
                        mSub.setText(mSub.getContext().getString(R.string.home_activities_sign));
                        break;
                }

                mTitle.setText(item.getActiveTitle());
                int startTime;
                // Keeps at most the first 10 characters of each time string. For example, a
                // 19-character timestamp is cut to 10, and a 7-character value is kept whole.
                if (item.getActStartTime().length() > 10) {
                    startTime = 10;
                } else {
                    startTime = item.getActStartTime().length();
                }
                String start = item.getActStartTime().substring(0, startTime);
                int endTime;
                if (item.getActEndTime().length() > 10) {
                    endTime = 10;
                } else {
                    endTime = item.getActEndTime().length();
                }
                String end = item.getActEndTime().substring(0, endTime);
                mTime.setText(String.format("报名时间：%s-%s", start, end));
                // Clears the picture left on a recycled row before Fresco loads the new image.
                mImages.setImageResource(0);
                FrescoHelper.loadImage(item.getActPic(), mImages);
            }
        };
    }

    private void requestActivitiesList(final IDataCallback callback) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("operationType", "1");
        // Asks for a single page of two activities; operationType is sent as "1".
        params.put("pageSize", "2");
        HttpUtils.execGetReq(mFrag, "/active/getActiveList", params, new JsonCallback<LzyResponse<List<ActivitiesModel>>>(mFrag, false) {
            @Override
            public void onSuccess(Response<LzyResponse<List<ActivitiesModel>>> response) {
                // The callback runs before the rows are checked, so it fires even when the
                // response has no rows.
                if (callback != null) {
                    callback.onItemClick(activitiesModel);
                }
                if (response.body().rows != null && response.body().rows.size() > 0) {
                    // containsAll compares rows with ActivitiesModel.equals. If the stored list is
                    // A,B and the response is A,B, nothing changes and no redraw happens. If the
                    // response is A,C, the list is cleared and becomes A,C. If the stored list is
                    // A,B,C and the response is A, it stays A,B,C.
                    boolean flag = activitiesModels.containsAll(response.body().rows);
                    if (!flag) {
                        if (activitiesModels.size() > 0) {
                            activitiesModels.clear();
                        }
                        activitiesModels.addAll(response.body().rows);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(Response<LzyResponse<List<ActivitiesModel>>> response) {
               super.onError(response);
                if (callback != null) {
                    // On failure the callback receives the string "ActivitiesModel" instead of the
                    // placeholder model.
                    callback.onItemClick("ActivitiesModel");
                }
            }
        });
    }

    @Override
    public boolean isForViewType(IMultiItem item, int position) {
        return item instanceof ActivitiesModel;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        // Builds the outer section card that holds a title, a "more" link and the inner
        // RecyclerView.
        ViewHolder holder = ViewHolder.createViewHolder(mFrag.getActivity(), parent, R.layout.item_home_courses_recy);
        setupRecyView(holder);
        setupListener(holder);
        return holder;
    }

    // 设置 RecyclerView
    private void setupRecyView(ViewHolder holder) {
        // Uses the list size at the moment the card is created. With no rows yet, the inner
        // RecyclerView gets no adapter and home_course_more is hidden.
        if (activitiesModels.size() > 0) {
            RecyclerView mRecyclerView = (RecyclerView) holder.getView(R.id.home_course_recycler_view);
            TextView title = (TextView) holder.getView(R.id.home_course_list_title);
            title.setText("热门活动");
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mFrag.getActivity(), RecyclerView.VERTICAL, false));
            mRecyclerView.setAdapter(adapter);
        } else {
            // 数据为空时隐藏更多
            holder.getView(R.id.home_course_more).setVisibility(View.GONE);
        }
    }

    // 设置监听事件
    private void setupListener(ViewHolder holder) {
        // 设置更多活动监听事件
        holder.getView(R.id.item_home_title_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DorraliaPrefs.getPref().hasLogin(mFrag.getActivity())) {
                    JumpUtils.entryJunior(mFrag.getActivity(), "全部活动", AllEventFragment.class);
                }
            }
        });
        // 设置item监听事件
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Ignores positions outside the current list, such as the -1 that
                // getAdapterPosition returns for a detached row.
                if (activitiesModels.size() > position) {
                    ActivitiesModel activitiesModel = activitiesModels.get(position);
                    // Dispatches on the clicked view's id: the star collects, the button signs up,
                    // and any other id opens the detail screen. Every branch requires hasLogin to
                    // be true.
                    switch (view.getId()) {
                        case R.id.item_home_activities_special: // 收藏活动
                            if (DorraliaPrefs.getPref().hasLogin(mFrag.getActivity())) {
                                requestActivitiesCollect(activitiesModel);
                            }
                            break;
                        case R.id.item_home_activities_sub: // 报名
                            if (DorraliaPrefs.getPref().hasLogin(mFrag.getActivity())) {
                                requestActivitiesEnter(activitiesModel);
                            }
                            break;
                        default: // 活动专题
                            if (DorraliaPrefs.getPref().hasLogin(mFrag.getActivity())) {
                                // The detail screen receives the activity's type, id, current
                                // collect and sign states, and its row position.
                                Bundle bundle = new Bundle();
                                bundle.putString("activeType", activitiesModel.getActiveType());
                                bundle.putInt("activeId", activitiesModel.getActiveId());
                                bundle.putInt("collectActId", activitiesModel.getCollectActId());
                                bundle.putInt("signActId", activitiesModel.getSignActId());
                                bundle.putInt("position", position);
                                JumpUtils.entryJunior(mFrag.getActivity(), "活动专题", EventDetailFragment.class,
                                        bundle, new int[]{REQUEST_CODE});
                            }
                            break;
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    // 收藏活动
    private void requestActivitiesCollect(final ActivitiesModel activitiesModel) {
        // Toggles the state: an activity with collectActId 1 sends type "2", and any other value
        // sends type "1".
        final boolean isSelected = activitiesModel.getCollectActId() == 1;
        String type;
        if (isSelected) {
            type = "2";
        } else {
            type = "1";
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("activeId", String.valueOf(activitiesModel.getActiveId()));
        params.put("type", type);
        HttpUtils.execGetReq(mFrag, "/active/collectActive", params, new JsonCallback<LzyResponse<Void>>(mFrag, false) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                // Only resCode 1 flips the local state (1 becomes 0, anything else becomes 1). The
                // server message is shown as a toast whatever the result.
                if (response.body().resCode == 1) {
                    activitiesModel.setCollectActId(isSelected ? 0 : 1);
                    adapter.notifyDataSetChanged();
                }
                Toastor.showToast(response.body().resMsg);
            }
        });
    }

    // 报名活动
    private void requestActivitiesEnter(final ActivitiesModel activitiesModel) {
        // Sign-up always sends type "1" as a POST.
        String type = "1";
        Map<String, String> params = new LinkedHashMap<>();
        params.put("activeId", String.valueOf(activitiesModel.getActiveId()));
        params.put("type", type);
        HttpUtils.execPostReq(mFrag, "/active/enterActive", params, new JsonCallback<LzyResponse<Void>>(mFrag, false) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                if (response.body().resCode == 1) {
                    // Setting signActId to 1 makes convert disable the button and show the
                    // signed-up label on the next redraw.
                    activitiesModel.setSignActId(1);
                    adapter.notifyDataSetChanged();
                }
                Toastor.showToast(response.body().resMsg);
            }
        });
    }
}
