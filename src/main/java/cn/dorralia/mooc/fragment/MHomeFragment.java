/*
 * Runs the home screen: a pull-to-refresh list filled with sections that arrive one by one through
 * callbacks, a no-network banner switched by handler messages, and a search bar that changes shape
 * as the list moves. setupView runs the version check, then builds the list and starts the first
 * load. setupListener uses the xRecyclerView that setupView assigns, so it must run after
 * setupView. The refresh, header-pull and scroll listeners all read and write the shared offY
 * offset. loadHomeData counts callbacks in times, and after the fourth it either sorts and shows
 * the collected sections or shows a retry view.
 */
package cn.dorralia.mooc.fragment;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.activity.SearchActivity;
import cn.dorralia.mooc.adapter.MainAdapter;
import cn.dorralia.mooc.cInterface.IDataCallback;
import cn.dorralia.mooc.cInterface.IMultiItem;
import cn.dorralia.mooc.delagates.ActionDelagateItem;
import cn.dorralia.mooc.model.ActivitiesModel;
import cn.dorralia.mooc.utils.InstallerUtils;
import cn.dorralia.mooc.utils.PermsMgrUtils;
import cn.dorralia.mooc.views.HomeRecyView;
import cn.dorralia.mooc.views.RecyFootView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lzy.okgo.utils.OkLogger;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 首页
 */
public class MHomeFragment extends JuniorBaseFrag {

    /**
     * Assigned in setupRecyView. Every listener and view helper below dereferences it, so none of
     * them may run before setupView.
     */
    HomeRecyView xRecyclerView;
    private MainAdapter adapter;
    /**
     * The adapter holds this same list, so adding, sorting or clearing it takes effect on the next
     * notifyDataSetChanged. The capacity of 4 matches the four callbacks that loadHomeData waits
     * for.
     */
    private List<IMultiItem> mMainList = new ArrayList<>(4);
    /**
     * Counts notifyRefresh callbacks since the last batch. It is reset to 0 when it reaches 4.
     */
    private int times = 0;
    /**
     * Running vertical scroll offset used to style the search bar. It is reset to 0 on refresh and
     * set negative while the refresh header is pulled down.
     */
    private int offY = 0;
    private RelativeLayout mNoNetLyt;

    /**
     * Receives no-network messages and also posts the delayed refresh-completion runnables.
     */
    public NetHandler handler = new NetHandler(this);

    public static class NetHandler extends Handler {

        /**
         * A soft reference lets the fragment be reclaimed while messages are still queued.
         * Messages that arrive after that are dropped by the check in handleMessage.
         */
        private SoftReference<MHomeFragment> mFrag;

        public NetHandler(MHomeFragment fragment) {
            mFrag = new SoftReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mFrag == null || mFrag.get() == null) return;
            RelativeLayout noNetLyt = mFrag.get().mNoNetLyt;
            if (noNetLyt != null) {
                // what 0 shows the banner and makes a tap open Wi-Fi settings. what 1 hides it.
                // Any other value is ignored.
                if (msg.what == 0) {
                    noNetLyt.setVisibility(View.VISIBLE);
                    noNetLyt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mFrag.get().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }
                    });
                } else if (msg.what == 1) {
                    noNetLyt.setVisibility(View.GONE);
                }
            }
        }
    }


    @Override
    public int setFragLayoutId() {
        return R.layout.frag_main_home;
    }

    @Override
    public void setupView(View view) {
        // Looked up first so that handler messages can reach the banner as soon as setup starts.
        mNoNetLyt = (RelativeLayout) view.findViewById(R.id.home_no_net_lyt);
        // Checks for a new version only if storage write permission is granted at this moment.
        // Otherwise onRequestPermissionsResult repeats the check once the permission is granted.
        checkVersion();
        setupSearchView(view);
        setupRecyView(view);
    }

    /********************** 判断是否更新版本 **********************/

    private void checkVersion() {
        if (PermsMgrUtils.checkPerms(this, "android.permission.WRITE_EXTERNAL_STORAGE", "下载新版本需要访问您的手机存储")) {
            InstallerUtils installer = new InstallerUtils();
            installer.checkVersion(this);
        }
    }

    /********************** 搜索功能跳转 **********************/

    private void setupSearchView(View view) {
        view.findViewById(R.id.home_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), SearchActivity.class);
                // On API 21 and above, the tapped search view is shared with SearchActivity under
                // the name "searchTransition" for an animated transition.
                if (Build.VERSION.SDK_INT >= 21) {
                    startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(MHomeFragment.this.getActivity(), v, "searchTransition").toBundle());
                } else {
                    startActivity(intent);
                }
            }
        });
    }

    /********************** 设置RecyclerView **********************/

    private void setupRecyView(View view) {
        xRecyclerView = (HomeRecyView) view.findViewById(R.id.comm_recycle_list);
        /** 加载更多 **/
        RecyFootView footView = new RecyFootView(mwf.get());
        xRecyclerView.setFootView(footView);
        xRecyclerView.setArrowImageView(R.mipmap.icon_pull_load);  // 下拉图标
        xRecyclerView.setRefreshProgressStyle(22);
        xRecyclerView.setLoadingMoreProgressStyle(22);
        xRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter is given mMainList itself, not a copy, so loadHomeData fills the list the
        // adapter shows.
        adapter = new MainAdapter(this, mMainList);
        xRecyclerView.setAdapter(adapter);
        // The loading view becomes the list's empty view, so the spinner shows until sections
        // arrive.
        setLoadView(view, "正在加载...");
        loadHomeData(view);
    }

    /********************** 设置监听 **********************/

    @Override
    public void setupListener(final View view) {
        final FrameLayout searchLytBg = (FrameLayout) view.findViewById(R.id.home_search_lyt);
        // The toolbar background starts fully transparent, and the scroll listener fades it in.
        searchLytBg.setAlpha(0F);
        final LinearLayout searchLyt = (LinearLayout) view.findViewById(R.id.home_search);
        final ImageView searchIcon = (ImageView) view.findViewById(R.id.home_search_icon);
        final TextView searchText = (TextView) view.findViewById(R.id.home_search_text);
        /** 刷新数据 **/
        setupRefresh(view, searchLyt);
        //整个Toolbar的布局属性
        final FrameLayout.LayoutParams plMatch = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        final FrameLayout.LayoutParams plWrap = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // plWrap is the compact, right-aligned search button. plMatch is the full-width bar with
        // side margins.
        plWrap.gravity = Gravity.RIGHT;
        int wspace = (int) getResources().getDimension(R.dimen.space_margin_8);
        plWrap.setMargins(0, wspace, wspace, 0);
        int mspace = (int) getResources().getDimension(R.dimen.space_margin_14);
        plMatch.setMargins(mspace, wspace, mspace, wspace);//4个参数按顺序分别是左上右下
        // Scroll distance over which the background fades in. offY equal to height would map to
        // alpha 255.
        final int height = (int) getResources().getDimension(R.dimen.item_image_width);
        //可刷新的高度
        final int measureH = xRecyclerView.getRefreshHeader().mMeasuredHeight;
        /** 下拉时隐藏搜索 **/
        setupSearchHide(searchLyt, measureH);
        /** 滚动到搜索缩小 **/
        setupSearchScale(searchLytBg, searchLyt, searchIcon, searchText, plMatch, plWrap, height);
    }

    /**
     * Restyles the search bar from the accumulated scroll offset. The layout params and views are
     * passed in so the listener can switch between the two shapes without looking them up again.
     */
    private void setupSearchScale(final FrameLayout searchLytBg, final LinearLayout searchLyt, final ImageView searchIcon, final TextView searchText, final FrameLayout.LayoutParams plMatch, final FrameLayout.LayoutParams plWrap, final int height) {
        xRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                OkLogger.d("onScrolled onScrollStateChanged start ");
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int headerVH = xRecyclerView.getRefreshHeader().getVisibleHeight();
                OkLogger.d("onScrolled status = " + xRecyclerView.getRefreshHeader().getState() + ", measureH = " + headerVH);
                //不是处于刷新状态
                ctrlSearchShape(dx, dy, headerVH);
            }

            private void ctrlSearchShape(int dx, int dy, int headerVH) {
                // Scroll is counted only while the header is idle (state 0) and not visible, so
                // pull-to-refresh movement is never added to offY.
                if (xRecyclerView.getRefreshHeader().getState() == 0 && headerVH <= 0) {
                    offY += dy;
                    OkLogger.d("onScrolled dx = " + dx + ", dy = " + dy + ", offY =" + offY);
                    // Example with height 200: offY 50 gives alpha 63, which is raised to the
                    // floor of 80. offY 150 gives alpha 191. For offY from 1 to 10, or at height
                    // and above, neither branch runs and the last style stays.
                    if (offY > 10 && offY < height) {
                        searchText.setText("搜索感兴趣的课程");
                        searchText.setTextColor(getResources().getColor(R.color.text_gray));
                        searchLyt.setBackgroundResource(R.drawable.background_while_round);
                        searchIcon.setImageResource(R.mipmap.icon_gray_search);
                        int alpha = offY * 255 / height;
                        if (alpha < 80) {
                            searchLytBg.setBackgroundColor(Color.WHITE);
                            searchLytBg.getBackground().setAlpha(80);
                        } else if (alpha < 255) {
                            searchLytBg.setBackgroundColor(Color.WHITE);
                            searchLytBg.getBackground().setAlpha(alpha);
                        } else if (alpha >= 255) {
                            searchLytBg.setAlpha(1F);
                            searchLytBg.setBackgroundColor(Color.TRANSPARENT);
                        }
                        searchLyt.setLayoutParams(plMatch);
                    } else if (offY <= 0) {
                        searchText.setText("搜索");
                        searchLytBg.setAlpha(1F);
                        searchLyt.setAlpha(1F);
                        searchLytBg.setBackgroundColor(Color.TRANSPARENT);
                        searchText.setTextColor(getResources().getColor(R.color.white));
                        searchIcon.setImageResource(R.mipmap.icon_white_search);
                        searchLyt.setLayoutParams(plWrap);
                        searchLyt.setBackgroundResource(R.drawable.background_search_round);
                    }
                }
            }
        });
    }

    /**
     * Fades the search bar out as the refresh header is pulled. The callback value is the header
     * height it reports.
     */
    private void setupSearchHide(final LinearLayout searchLyt, final int measureH) {
        xRecyclerView.setHeaderListener(new IDataCallback<Integer>() {
            @Override
            public void onItemClick(Integer model) {
                int changeH = model;
                if (changeH < measureH) {
                    // Example: measureH 100 and a reported height of 40 give a ratio of 0.4, so
                    // the bar's alpha becomes 0.6. At measureH or more the bar is fully hidden.
                    float alpha = (float) model / measureH;
                    searchLyt.setAlpha(1 - alpha);
                } else {
                    searchLyt.setAlpha(0F);
                }
                //向下Y为负偏移量
                if (changeH != 0) {
                    // A reported height of 0 leaves offY unchanged. A nonzero height makes offY
                    // negative, which selects the compact style on the next scroll.
                    offY = -changeH;
                }
                OkLogger.d("onScrolled onHeader move height " + changeH);
            }
        });
    }

    private void setupRefresh(final View view, final LinearLayout searchLyt) {
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Resets the offset before reloading so that scroll styling starts again from the
                // top.
                offY = 0;
                loadHomeData(view);
                // The refresh is marked complete after a fixed 1200 ms, whether or not the data
                // has arrived. The search bar is made opaque again 500 ms after that.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        xRecyclerView.refreshComplete();
                        xRecyclerView.setNoMore(true);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                searchLyt.setAlpha(1F);
                            }
                        }, 500);
                    }
                }, 1200);
            }

            @Override
            public void onLoadMore() {
                // There is no paging, so a load-more request is ended at once.
                xRecyclerView.setNoMore(true);
            }
        });
    }

    /**
     * 加锁避免多次加载数据
     */
    private synchronized void loadHomeData(final View view) {
        // Each callback from the adapter counts toward times, whether or not it carries a section.
        adapter.notifyRefresh(new IDataCallback() {
            @Override
            public void onItemClick(Object model) {
                times++;
                if (model instanceof IMultiItem) {
                    // contains uses equals, so a section that is already in the list is not added
                    // twice across reloads.
                    if (!mMainList.contains(model)) {
                        OkLogger.d("model is add " + model.getClass().getName());
                        mMainList.add((IMultiItem) model);
                    } else {
                        OkLogger.d("model is exist " + model.getClass().getName());
                    }
                } else {
                    OkLogger.d("model = " + model + ", times = " + times);
                }
                OkLogger.d("onItemClick times = " + times);
                // A batch is judged only after the fourth callback. Example: three sections plus
                // one non-section callback give size 3, which is enough to show the list.
                if (times == 4) {
                    times = 0;
                    OkLogger.d("onItemClick mMainList.size() = " + mMainList.size());
                    if (mMainList.size() >= 3) {
                        Collections.sort(mMainList, new Comparator<IMultiItem>() {
                            @Override
                            public int compare(IMultiItem o1, IMultiItem o2) {
                                // Sorts sections in ascending order of their pos field, so the
                                // display order does not depend on the order in which callbacks
                                // arrive.
                                return (o1.pos) - (o2.pos);
                            }
                        });
                        xRecyclerView.setNoMore(true);
                        adapter.notifyDataSetChanged();
                    } else {
                        // With fewer than three sections, the list is emptied so that a retry
                        // starts from nothing, and an error view with a retry tap is shown.
                        mMainList.clear();
                        setErrorView(view, "点击重新加载", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setLoadView(view, "正在加载...");
                                loadHomeData(view);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the banner section when the fragment stops. onResume re-attaches it.
        adapter.getDelegate(MainAdapter.HOME_BANNER).onViewDetachedFromWindow();
    }

    /********************** 活动详情返回后更新报名和收藏状态 **********************/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with code 511 from the activity-detail request updates the list.
        if (requestCode == ActionDelagateItem.REQUEST_CODE && resultCode == 511) {
            if (data != null) {
                // 2 is the default used when an extra is absent. A flag is copied only when it is
                // present and differs. Example: stored sign-up 0 with extra 1 becomes 1, and a
                // missing extra leaves it at 0.
                int mSignActId1 = data.getIntExtra("mSignActId1", 2);
                int mCollectActId1 = data.getIntExtra("mCollectActId1", 2);
                int position = data.getIntExtra("position", -1);
                if (position != -1) {
                    ActionDelagateItem delagateItem = (ActionDelagateItem) adapter.getDelegate(MainAdapter.HOME_ACTIONS);
                    // The position indexes the data of the actions section's own adapter. That
                    // entry is cast to ActivitiesModel.
                    ActivitiesModel activitiesModel = (ActivitiesModel) delagateItem.adapter.getDatas().get(position);
                    if (mSignActId1 != activitiesModel.getSignActId() && mSignActId1 != 2) {
                        activitiesModel.setSignActId(mSignActId1);
                    }
                    if (mCollectActId1 != activitiesModel.getCollectActId() && mCollectActId1 != 2) {
                        activitiesModel.setCollectActId(mCollectActId1);
                    }
                    // Only the actions section's adapter is refreshed, not the whole home list.
                    delagateItem.adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 设置加载或为空view
     *
     * @param view view
     * @param txt  加载txt
     */
    public View setLoadView(View view, String txt) {
        // Shows the spinner and hides the tip image, then sets this view as the list's empty view.
        View empty = view.findViewById(R.id.empty_view);
        TextView textView = (TextView) empty.findViewById(R.id.comm_tip_text);
        empty.findViewById(R.id.comm_tip_img).setVisibility(View.INVISIBLE);
        textView.setText(txt);
        view.findViewById(R.id.comm_load_prog).setVisibility(View.VISIBLE);
        xRecyclerView.setEmptyView(empty);
        return empty;
    }

    public View setEmptyView(View view, String txt) {
        View empty = view.findViewById(R.id.empty_view);
        TextView textView = (TextView) empty.findViewById(R.id.comm_tip_text);
        // The reverse of setLoadView: the spinner is hidden and the empty-result image is shown.
        view.findViewById(R.id.comm_load_prog).setVisibility(View.INVISIBLE);
        ImageView imageView = (ImageView) empty.findViewById(R.id.comm_tip_img);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.mipmap.icon_comm_empty_search);
        textView.setText(txt);
        xRecyclerView.setEmptyView(empty);
        return empty;
    }

    /**
     * 网络错误显示
     */
    public void setErrorView(View view, String txt, View.OnClickListener listener) {
        // Builds on setEmptyView, then swaps in the retry image and makes it the click target.
        View view1 = setEmptyView(view, txt);
        ImageView imageView = (ImageView) view1.findViewById(R.id.comm_tip_img);
        imageView.setImageResource(R.mipmap.icon_retry_load);
        imageView.setOnClickListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.getDelegate(MainAdapter.HOME_BANNER).onViewAttachedToWindow();
        // Starts analytics for this page. It is paired with the page-end call in onPause.
        MobclickAgent.onPageStart("MHomeFragment");
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MHomeFragment");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once the storage permission is granted, repeats the version check that checkVersion
        // skipped.
        if (PermsMgrUtils.onPermissionResult(permissions, grantResults)) {
            InstallerUtils installer = new InstallerUtils();
            installer.checkVersion(this);
        }
    }
}
