/*
 * Shows a paged, searchable list of courses loaded from "/course/homeMoreCourseList", filtered by
 * a course type (oType) picked from a toolbar popup and by a search keyword (cName). setupView
 * reads buyState, builds the title and adapter, then loads page 1. Refresh, load-more, search and
 * popup choices all reset or advance the shared page field and call initList, which numbers each
 * request so that only the newest reply changes the list. A row tap follows or unfollows the
 * course, opens a share dialog, or opens FragLessonEntry for a result, and the item that comes
 * back replaces the row.
 */
package cn.dorralia.mooc.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorralia.library.common.StringHelper;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.cInterface.IDataCallback;
import cn.dorralia.mooc.model.CourseClassifyModel;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.DataAuthUtils;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.utils.PermsMgrUtils;
import cn.dorralia.mooc.utils.ShareUitls;
import cn.dorralia.mooc.views.EditSearchView;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllLessonFragment extends FragBaseRecy {

    /**
     * An empty value sends no oType parameter. The popup sets "1" or "2", and setCurrentTitle
     * turns the current value into the toolbar title.
     */
    private String oType = ""; //1:精品课程
    /**
     * One-based page number sent with each list request. onSuccess reads it again when the reply
     * arrives, and page 1 replaces the list instead of appending to it.
     */
    private int page = 1;
    // Counts list requests; only the reply to the latest one is applied.
    private int reqSeq;
    /**
     * Sent as operationType with every list request. Nothing in this class changes it.
     */
    private String operationType = "1";
    /**
     * Search keyword from the search box. It is left out of the request while empty, and the popup
     * choices keep it.
     */
    private String cName = "";
    /**
     * Given to the adapter when it is built. initList clears this list or adds to it, then
     * notifies the adapter.
     */
    private List<CourseClassifyModel> list = new ArrayList<>();

    private CommonAdapter<CourseClassifyModel> adapter;
    private Toolbar mToolbar;

    private TextView tvTitle;
    /**
     * Cached copy of the "buyState" preference, default 1. With 1, the popup offers the fine, hot
     * and all choices; with any other value it offers only hot or all. onResume compares it with
     * the preference to detect a change.
     */
    private int buyState;
    /**
     * Passed with every FragLessonEntry launch. onActivityResult ignores results that carry any
     * other code.
     */
    private final int REQUEST_CODE = 100;

    /**
     * Kept in fields so onRequestPermissionsResult can reopen the share dialog with the same
     * course after permission is granted.
     */
    private String shareTitle;
    private String shareUrl;

    @Override
    public int setFragLayoutId() {
        return R.layout.comm_title_search_recycle_list;
    }

    @Override
    public void setupView(View view) {
        // The order matters here. buyState must be read before setupTitle, because setCurrentTitle
        // reads it. setView must create the adapter before it is attached and before its click
        // listener is set.
        super.setupView(view);
        buyState = DorraliaPrefs.getPref().getInt("buyState", 1);
        setupTitle(view);
        setView();
        xRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final View view, RecyclerView.ViewHolder holder, final int position) {


                // Positions here run one ahead of the data, so the first course arrives as
                // position 1 and maps to index 0.
                final CourseClassifyModel item = adapter.getDatas().get(position - 1);

                // Taps on the follow and share icons come from the listeners added in setListener,
                // which pass the tapped child view. Its id tells them apart from a tap on the
                // whole row.
                if (view.getId() == R.id.ivAttention) {//关注课程
                    // With any CourseCollectId other than "0" or "1", a tap on the follow icon
                    // does nothing.
                    if ("0".equals(item.getCourseCollectId())) {//未关注
                        attention(item);
                    } else if ("1".equals(item.getCourseCollectId())) {//取消关注
                        cancelAttention(item);
                    }
                } else if (view.getId() == R.id.ivShare) {//分享课程
                    shareTitle = item.getShareTitle();
                    shareUrl = item.getShareUrl();
                    ShareUitls shareUitls=new ShareUitls();
                    shareUitls.showShareDialog(AllLessonFragment.this,shareTitle,shareUrl);
                } else {
                    // Reads the preference fresh instead of the cached buyState. Any value other
                    // than 1 goes through the DataAuthUtils check, and its callback opens the
                    // lesson the same way the else branch does.
                    if (DorraliaPrefs.getPref().getInt("buyState", 1) != 1) {
                        DataAuthUtils authUtils = new DataAuthUtils();
                        authUtils.checkBjgmAuth(AllLessonFragment.this, item, new IDataCallback() {
                            @Override
                            public void onItemClick(Object data) {
                                Bundle bundle = new Bundle();
                                // The position is always sent so that onActivityResult can find
                                // the row to replace.
                                if (position >= 1) {
                                    bundle.putSerializable("flag_data", item);
                                }
                                bundle.putInt("position", position);
                                // Passing REQUEST_CODE means an OK result carrying flag_data and
                                // position comes back to onActivityResult.
                                JumpUtils.entryJunior(mwf.get(), "", FragLessonEntry.class, bundle, REQUEST_CODE);
                            }
                        });
                    } else {
                        Bundle bundle = new Bundle();
                        if (position >= 1) {
                            bundle.putSerializable("flag_data", item);
                        }
                        bundle.putInt("position", position);
                        JumpUtils.entryJunior(mwf.get(), "", FragLessonEntry.class, bundle, REQUEST_CODE);
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        EditSearchView searchView = (EditSearchView) view.findViewById(R.id.edit_search);
        searchView.setFinishInput(new IDataCallback<String>() {
            @Override
            public void onItemClick(String item) {
                // A new keyword restarts at page 1. Tag 0 makes an empty result show the
                // search-empty icon instead of the plain empty view.
                cName = item;
                page = 1;
                foldKeyboard();
                initList(false, 0);

            }
        });
        // First load: page 1, no progress display (isShow false), and the plain empty view if
        // there are no rows.
        initList(false, 1);
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh resets page to 1, so the reply replaces the list. Load-more increments
                // page before the request, so a reply with rows appends them.
                page = 1;
                initList(false, 1);
            }

            @Override
            public void onLoadMore() {
                page++;
                initList(false, 1);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is applied only if it carries this screen's request code, reports OK and holds
        // an Intent.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            CourseClassifyModel item = (CourseClassifyModel) data.getSerializableExtra("flag_data");
            int position = data.getIntExtra("position", -1);
            // Uses the same one-ahead position as the click: returned position 3 replaces index 2.
            // All rows are then redrawn.
            adapter.getDatas().set(position - 1, item);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Builds the request from the shared fields. oType and cName are sent only when they are
     * non-empty; page, pageSize and operationType are always sent. isShow goes to JsonCallback.
     * tag chooses the empty view (1 is plain, anything else shows the search icon), and the error
     * retry passes it on.
     */
    public void initList(boolean isShow, final int tag) {
        // Each call raises reqSeq and keeps its own number. Example: searching twice quickly sends
        // seq 1 and then seq 2. If the reply to seq 1 arrives last, reqSeq is already 2, so that
        // reply is dropped.
        final int seq = ++reqSeq;
        // Capacity 5 matches the most parameters ever put in this map.
        Map<String, String> params = new HashMap<String, String>(5);
        if (!StringHelper.isEmpty(oType)) {
            params.put("oType", oType);
        }
        if (!StringHelper.isEmpty(cName)) {
            params.put("cName", cName);
        }
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("operationType", operationType);
        HttpUtils.execPostReq(this, "/course/homeMoreCourseList", params, new JsonCallback<LzyResponse<List<CourseClassifyModel>>>(this, isShow) {
            @Override
            public void onSuccess(Response<LzyResponse<List<CourseClassifyModel>>> response) {
                if (seq != reqSeq) {
                    return;
                }
                // The old rows are cleared only when the page-1 reply arrives, so they stay
                // visible while the request is in flight.
                if (page == 1) {
                    list.clear();
                    xRecyclerView.refreshComplete();

                    // The empty view is set only when page 1 comes back with zero rows. A later
                    // empty page just adds nothing.
                    if (response.body().rows.size() == 0) {
                        if (tag == 1) {
                            setEmptyView(getString(R.string.no_related_content));
                        } else {
                            setEmptyView(getString(R.string.no_related_content), R.mipmap.icon_comm_empty_search);
                        }
                    }
                }

                // Called for every accepted reply, refreshes included, so the load-more state is
                // ended in every case.
                xRecyclerView.loadMoreComplete();
                if (response.body().rows.size() > 0) {
                    list.addAll(response.body().rows);
                }

                // A page shorter than pageSize is the last one. After a short first page the
                // no-more footer only appears once more than 4 items are loaded, so a short list
                // ends without it. For example, with pageSize 10 and 3 rows on page 1, no footer is shown.
                if (response.body().rows.size() < pageSize) {
                    if (adapter.getDatas().size() > 4 || page > 1) {
                        xRecyclerView.setNoMore(true);
                    }
                } else {
                    // A full page turns load-more back on, for example after a refresh that
                    // follows an earlier no-more state.
                    xRecyclerView.setNoMore(false);
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Response<LzyResponse<List<CourseClassifyModel>>> response) {
                // super.onError runs even for a stale reply. Only the screen updates below are
                // skipped.
                super.onError(response);
                if (seq != reqSeq) {
                    return;
                }
                if (page == 1) {
                    // A page-1 failure shows an error view. Tapping it repeats the request with
                    // the same tag, so a failed search keeps its empty-view style.
                    setErrorView("点击重新加载", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initList(false, tag);
                        }
                    });
                    xRecyclerView.refreshComplete();
                } else {
                    // On a later page, onLoadMore has already raised page. The footer retry
                    // therefore asks for that same page, always with tag 1.
                    footView.setFailListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initList(false, 1);
                        }
                    });
                }
            }
        });
    }

    private void setView() {
        // Binds each course to common_course_item over the shared list field.
        adapter = new CommonAdapter<CourseClassifyModel>(getActivity(), R.layout.common_course_item, list) {
            @Override
            protected void setListener(ViewGroup parent, final ViewHolder viewHolder, int viewType) {
                // Adds click listeners to the follow and share icons of every holder. They send
                // the tapped view to the same item listener, where onItemClick branches on its id.
                super.setListener(parent, viewHolder, viewType);
                int[] ids = {R.id.ivAttention, R.id.ivShare};
                for (int id : ids) {
                    viewHolder.getView(id).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnItemClickListener != null) {
                                // Read when the tap happens, so the position matches the row's
                                // current place even after rows have moved.
                                int position = viewHolder.getAdapterPosition();
                                mOnItemClickListener.onItemClick(v, viewHolder, position);
                            }
                        }
                    });
                }
            }

            @Override
            protected void convert(ViewHolder holder, CourseClassifyModel mCourseClassifyModel, int position) {
                TextView tvTitle = holder.getView(R.id.tvTitle);
                tvTitle.setText(mCourseClassifyModel.getcName());
                TextView tvDescription = holder.getView(R.id.tvDescription);
                tvDescription.setText(mCourseClassifyModel.getcInfo());
                TextView tvAttentionNumber = holder.getView(R.id.tvAttentionNumber);
                // The counts are turned into Strings because TextView.setText(int) would treat the
                // number as a resource id.
                tvAttentionNumber.setText(String.valueOf(mCourseClassifyModel.getCourseCollection()));
                TextView tvWatchNumber = holder.getView(R.id.tvWatchNumber);
                tvWatchNumber.setText(String.valueOf(mCourseClassifyModel.getStudyCount()));
                SimpleDraweeView mSimpleDraweeView = holder.getView(R.id.ivImage);
                ImageView ivAttention = holder.getView(R.id.ivAttention);

                if ("1".equals(mCourseClassifyModel.getCourseCollectId())) {//1为用户已经收藏
                    ivAttention.setImageResource(R.mipmap.attention_c);
                } else if ("0".equals(mCourseClassifyModel.getCourseCollectId())) {//0为用户未收藏
                    ivAttention.setImageResource(R.mipmap.attention);
                }


                if (!StringHelper.isEmpty(mCourseClassifyModel.getCoverUrl())) {
                    // The cover is loaded only when a URL is present.
                    mSimpleDraweeView.setImageURI(mCourseClassifyModel.getCoverUrl());
                }
            }
        };
    }

    /**
     * Used below API 21 with the one-argument getDrawable. Both variants set the back icon and
     * call onBackPressed on mwf.get().
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showBack() {
        Drawable d = getResources().getDrawable(R.mipmap.back);
        mToolbar.setNavigationIcon(d); //设置导航栏图标
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mwf.get().onBackPressed();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showBack21() {
        Drawable d = getResources().getDrawable(R.mipmap.back, null);
        mToolbar.setNavigationIcon(d); //设置导航栏图标
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mwf.get().onBackPressed();
            }
        });
    }

    /**
     * Reads oType and type from the fragment arguments; type 2 adds the back icon. This runs
     * before the first initList, so that load already uses the oType passed in.
     */
    private void setupTitle(final View view) {
        Bundle bundle = getArguments();
        int type = 0;
        if (bundle != null) {
            oType = bundle.getString("oType", "");
            type = bundle.getInt("type", 0);
        }
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (type == 2) {
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                showBack21();
            } else {
                showBack();
            }
        }
        tvTitle = (TextView) view.findViewById(R.id.toolbar_title);
        setCurrentTitle(oType);
        final TextView right = (TextView) view.findViewById(R.id.title_right);
        right.setVisibility(View.VISIBLE);
        // Posted so getHitRect runs after layout and returns real bounds. The touch area grows by
        // 200 px on the left and 30 px on each other side. Example: a hit rect of (500,10,560,70)
        // becomes (300,-20,590,100). The delegate is installed only when the parent is a View.
        view.post(new Runnable() {
            @Override
            public void run() {
                Rect delegateArea = new Rect();
                TextView delegate = right;
                delegate.getHitRect(delegateArea);
                delegateArea.left = delegateArea.left - 200;
                delegateArea.top = delegateArea.top - 30;
                delegateArea.bottom = delegateArea.bottom + 30;
                delegateArea.right = delegateArea.right + 30;
                TouchDelegate expandedArea = new TouchDelegate(delegateArea, right);
                if (View.class.isInstance(delegate.getParent()))
                    ((View) delegate.getParent()).setTouchDelegate(expandedArea);
            }
        });
        //将该字符串设置为TextView的文本内容
        ImageSpan imageSpan = new ImageSpan(getActivity(), R.mipmap.classifier);
        // A one-character string whose only character the span draws as the classifier icon (span
        // 0 to 1).
        SpannableString spannableString = new SpannableString(" ");
        spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        right.setText(spannableString);
        right.setOnClickListener(new View.OnClickListener() {
            // Holds the most recent popup so the choice handlers in showRightView can dismiss it.
            // Each tap creates a new window.
            private PopupWindow mPopupWindow;

            @Override
            public void onClick(View v) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.course_classify, null);

                // 创建PopupWindow对象
                mPopupWindow = new PopupWindow(getActivity());

                mPopupWindow.setContentView(view);

                showRightView(view);
                mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                // 设置点击窗口外边窗口消失
                mPopupWindow.setOutsideTouchable(true);
                mPopupWindow.setFocusable(true);

                //设置宽度
                mPopupWindow.setWidth((int) getResources().getDimension(R.dimen.item_width_120));
                mPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
                DisplayMetrics dm = getActivity().getApplicationContext().getResources().getDisplayMetrics();
                // Scales the offsets against 480 dpi. At 480 dpi the factor is 1.0, giving offsetX
                // 300 and offsetY 60. At 320 dpi it is about 0.667, giving 200 and 40.
                float density = ((float) dm.densityDpi) / 480;
                int offsetX = (int) (density * 300);
                int offsetY = (int) (density * 60);

                // Shows the popup below the icon, moved left by offsetX and down by offsetY.
                mPopupWindow.showAsDropDown(v, -offsetX, offsetY);
            }

            // With buyState 1, this hides the choice matching the current oType (any value other
            // than "1" or "2" counts as all) along with view2, or view1 for the all case. With any
            // other buyState it hides fine and both views, and keeps only hot when oType is empty,
            // or only all when it is not.
            private void showRightView(View view) {
                final TextView tvHotCourse = (TextView) view.findViewById(R.id.tvHotCourse);
                final TextView tvFineCourse = (TextView) view.findViewById(R.id.tvFineCourse);
                TextView tvAllCourse = (TextView) view.findViewById(R.id.tvAllCourse);
                if (buyState == 1) {
                    if ("2".equals(oType)) {
                        tvHotCourse.setVisibility(View.GONE);
                        view.findViewById(R.id.view2).setVisibility(View.GONE);
                    } else if ("1".equals(oType)) {
                        tvFineCourse.setVisibility(View.GONE);
                        view.findViewById(R.id.view2).setVisibility(View.GONE);
                    } else {
                        tvAllCourse.setVisibility(View.GONE);
                        view.findViewById(R.id.view1).setVisibility(View.GONE);
                    }
                } else {
                    view.findViewById(R.id.view2).setVisibility(View.GONE);
                    view.findViewById(R.id.view1).setVisibility(View.GONE);
                    tvFineCourse.setVisibility(View.GONE);
                    if (!oType.isEmpty()) {
                        tvHotCourse.setVisibility(View.GONE);
                    } else {
                        tvAllCourse.setVisibility(View.GONE);
                    }
                }

                tvHotCourse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each choice sets oType, restarts at page 1, updates the title and
                        // reloads with tag 1, keeping the current search keyword. The popup is
                        // then closed if it is still showing.
                        oType = "2";
                        page = 1;
                        setCurrentTitle(oType);
                        initList(false, 1);
                        if (mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                    }
                });

                tvFineCourse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        oType = "1";
                        page = 1;
                        setCurrentTitle(oType);
                        initList(false, 1);
                        if (mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                    }
                });

                tvAllCourse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        oType = "";
                        page = 1;
                        setCurrentTitle(oType);
                        initList(false, 1);
                        if (mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends type "2" for the course. On success it sets the flag to "0", lowers the follower count
     * by one locally instead of reloading, and shows the server's resMsg. With no onError override
     * here, the item stays unchanged when the request fails.
     */
    private void cancelAttention(final CourseClassifyModel item) {
        Map<String, String> map = new HashMap<String, String>(2);
        map.put("courseId", String.valueOf(item.getId()));//课程Id
        map.put("type", "2");//代表取消收藏


        HttpUtils.execPostReq(this, "/course/collectCourse", map, new JsonCallback<LzyResponse<Void>>(this, false) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                item.setCourseCollectId("0");
                item.setCourseCollection(item.getCourseCollection() - 1);
                adapter.notifyDataSetChanged();
                Toast.makeText(getActivity(), response.body().resMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The mirror of cancelAttention: type "1", the flag becomes "1" and the follower count rises
     * by one on success.
     */
    private void attention(final CourseClassifyModel item) {
        Map<String, String> map = new HashMap<String, String>(2);
        map.put("courseId", String.valueOf(item.getId()));//课程Id
        map.put("type", "1");//代表收藏

        HttpUtils.execPostReq(this, "/course/collectCourse", map, new JsonCallback<LzyResponse<Void>>(this, false) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                item.setCourseCollectId("1");
                item.setCourseCollection(item.getCourseCollection() + 1);
                adapter.notifyDataSetChanged();
                Toast.makeText(getActivity(), response.body().resMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The parameter shadows the field, so callers pass the type to show. With buyState 1, "1"
     * gives fine, "2" gives hot and anything else gives all. With any other buyState, any
     * non-empty value gives hot.
     */
    public void setCurrentTitle(String oType) {
        if (buyState == 1) {
            if ("1".equals(oType)) {
                tvTitle.setText(R.string.fine_course);
            } else if ("2".equals(oType)) {
                tvTitle.setText(R.string.hot_course);
            } else {
                tvTitle.setText(R.string.all_course);
            }
        } else {
            if (!oType.isEmpty()) {
                tvTitle.setText(R.string.hot_course);
            } else {
                tvTitle.setText(R.string.all_course);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Compares the preference with the cached buyState. On a change it caches the new value
        // and reloads from page 1, and the popup picks up the new value the next time it opens.
        int type = DorraliaPrefs.getPref().getInt("buyState", 1);
        if (buyState != type) {
            buyState = type;
            page = 1;
            initList(false, 1);
        }
        // Paired with onPageEnd in onPause, so the analytics page span covers the time the
        // fragment is resumed.
        MobclickAgent.onPageStart("AllLessonFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AllLessonFragment");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If PermsMgrUtils reports the permissions granted, the share dialog opens again with the
        // title and URL saved at the last share tap.
        if(PermsMgrUtils.onPermissionResult( permissions, grantResults)){
            ShareUitls shareUitls=new ShareUitls();
            shareUitls.showShareDialog(this,shareTitle,shareUrl);
        }
    }
}
