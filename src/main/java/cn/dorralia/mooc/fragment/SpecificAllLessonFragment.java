/*
 * Shows a paged, searchable course list with a type filter in the toolbar, and lets the user
 * collect, uncollect or share each course. setupView builds the toolbar, the adapter and the
 * listeners, then loads page 1. Refresh, load more, the search box and the filter popup each
 * change courseType, cName or page and then call initList, which posts them to the course list
 * endpoint and merges the returned rows into list. Every list request takes a new reqSeq number,
 * so a late reply to an older query is dropped. Tapping a row opens the detail screen for a
 * result, and onActivityResult writes the returned course back into the same row.
 */
package cn.dorralia.mooc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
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

/**
 * 全部课程
 */
public class SpecificAllLessonFragment extends FragBaseRecy {
    private CommonAdapter<CourseClassifyModel> adapter;
    /**
     * Course type sent to the server. Empty means no filter and shows the all-courses title; "1"
     * and "2" pick the other two titles in setCurrentTitle.
     */
    private String courseType = "";
    /**
     * 1-based page number. Refresh, search and the type filter reset it to 1, and load more raises
     * it by one.
     */
    private int page = 1;
    // Counts list requests; only the reply to the latest one is applied.
    private int reqSeq;
    private String operationType = "1";
    /**
     * Search keyword from the search box. It is kept when the type filter changes, so both filters
     * apply together.
     */
    private String cName = "";
    /**
     * Rows shown by the adapter. A page 1 reply clears it, and later pages append to it.
     */
    private List<CourseClassifyModel> list = new ArrayList<>();
    private TextView tvTitle;
    /**
     * Kept from the last share tap so the share dialog can be shown again after a permission
     * grant.
     */
    private String shareTitle;
    private String shareUrl;
    /**
     * Request code of the detail screen. Only results that carry it are written back into the
     * list.
     */
    private final int REQUEST_CODE = 100;

    @Override
    public void setupView(View view) {
        super.setupView(view);
        setupTitle();
        setView();
        // setView must run before this line, because it creates the adapter that is handed to the
        // list here.
        xRecyclerView.setAdapter(adapter);
        //item点击事件
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The data index is position minus one, because XRecyclerView counts its refresh
                // header as position 0. For example, position 1 maps to the first course at index
                // 0.
                CourseClassifyModel item = adapter.getDatas().get(position - 1);
                //收藏/已收藏
                if (view.getId() == R.id.ivAttention) {
                    // Icon taps arrive through this same listener from the click handlers added in
                    // setView, so the view id tells them apart from a row tap. The collect flag is
                    // a string: "0" collects, "1" uncollects, and any other value does nothing.
                    if ("0".equals(item.getCourseCollectId())) {
                        attention(item);
                    } else if ("1".equals(item.getCourseCollectId())) {
                        cancelAttention(item);
                    }
                }
                //分享
                else if (view.getId() == R.id.ivShare) {
                    // Saved in fields rather than locals so onRequestPermissionsResult can reopen
                    // the dialog for the same course.
                    shareTitle = item.getShareTitle();
                    shareUrl = item.getShareUrl();
                    ShareUitls shareUitls = new ShareUitls();
                    shareUitls.showShareDialog(SpecificAllLessonFragment.this, shareTitle, shareUrl);
                }
                //课程点击
                else {
                    Bundle bundle = new Bundle();
                    if (position >= 1) {
                        bundle.putSerializable("flag_data", item);
                    }
                    bundle.putInt("position", position);
                    // The position travels with the course so onActivityResult can put the
                    // returned copy back into this row.
                    JumpUtils.entryJunior(mwf.get(), "", FragLessonEntry.class, bundle, REQUEST_CODE);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        //搜索框
        EditSearchView searchView = (EditSearchView) view.findViewById(R.id.edit_search);
        searchView.setFinishInput(new IDataCallback<String>() {
            @Override
            public void onItemClick(String keyword) {
                // A new search starts from page 1 and passes tag 0, so an empty result shows the
                // search-empty image instead of the plain empty view.
                cName = keyword;
                page = 1;
                foldKeyboard();
                initList(false, 0);
            }
        });
        //初始化课程列表
        initList(false, 1);
        // Load more raises page before calling initList, so the reply handler sees a page above 1
        // and appends instead of clearing.
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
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
        // The returned item replaces the row so changes made on the
        // detail screen, such as collect state, show in the list.
        if (requestCode == REQUEST_CODE && Activity.RESULT_OK == resultCode && data != null) {
            CourseClassifyModel item = (CourseClassifyModel) data.getSerializableExtra("flag_data");
            int position = data.getIntExtra("position", -1);
            adapter.getDatas().set(position - 1, item);
            adapter.notifyDataSetChanged();
        }
    }

    //获取课程列表
    public void initList(boolean isShow, final int tag) {
        // Captured in a final local so each callback remembers which request it belongs to. For
        // example, if a search sends request 5 while request 4 is still running, the reply to 4
        // finds reqSeq at 5 and is ignored.
        final int seq = ++reqSeq;
        Map<String, String> params = new HashMap<>(4);
        // Empty filters are left out of the request rather than sent as empty strings.
        if (!StringHelper.isEmpty(courseType)) {
            params.put("courseType", courseType);
        }
        if (!StringHelper.isEmpty(cName)) {
            params.put("cName", cName);
        }
        params.put("page", String.valueOf(page));
        // pageSize comes from the base class. It is also the threshold used below to spot the last
        // page.
        params.put("pageSize", String.valueOf(pageSize));

        HttpUtils.execPostReq(this, "/course/hbcjCourseList", params, new JsonCallback<LzyResponse<List<CourseClassifyModel>>>(this, isShow) {
            @Override
            public void onSuccess(Response<LzyResponse<List<CourseClassifyModel>>> response) {
                if (seq != reqSeq) {
                    return;
                }
                // A page 1 reply replaces the list and ends the pull-to-refresh animation. If it
                // has no rows, it also shows an empty view chosen by tag.
                if (page == 1) {
                    list.clear();
                    xRecyclerView.refreshComplete();
                    if (response.body().rows.size() == 0) {
                        // tag 1 comes from the first load, refresh, the type filter and load-more
                        // retries. The search box passes 0, which gets the search-empty image.
                        if (tag == 1) {
                            setEmptyView(getString(R.string.no_related_content));
                        } else {
                            setEmptyView(getString(R.string.no_related_content), R.mipmap.icon_comm_empty_search);
                        }
                    }
                }
                // Load-more state is ended on every reply, whatever page it was for.
                xRecyclerView.loadMoreComplete();
                if (response.body().rows.size() > 0) {
                    list.addAll(response.body().rows);
                }
                // A short page means the last page has arrived. After a short first page the
                // no-more footer is only set once more than 4 items are shown. For example, with a
                // pageSize of 10 and 3 rows on page 1, 3 is not above 4, so the footer is not set.
                if (response.body().rows.size() < pageSize) {
                    if (adapter.getDatas().size() > 4 || page > 1) {
                        xRecyclerView.setNoMore(true);
                    }
                } else {
                    // A full page means more may follow, so the no-more footer is cleared. This
                    // also undoes an earlier no-more state after a refresh or a new filter.
                    xRecyclerView.setNoMore(false);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Response<LzyResponse<List<CourseClassifyModel>>> response) {
                // The base handler runs even for stale replies; only the view changes below are
                // skipped for them.
                super.onError(response);
                if (seq != reqSeq) {
                    return;
                }
                // page still holds the failed page number, because load more raised it before the
                // request. A retry therefore asks for the same page, for example page 3 again
                // after page 3 fails.
                if (page == 1) {
                    setErrorView("点击重新加载", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The retry keeps the tag, so a failed search still shows the
                            // search-empty image if the retry comes back empty.
                            initList(false, tag);
                        }
                    });
                    xRecyclerView.refreshComplete();
                } else {
                    // On later pages only the footer offers the retry, so the rows already loaded
                    // stay on screen.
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

    //设置列表view
    private void setView() {
        // The adapter is built over list, so rows that initList adds there appear after
        // notifyDataSetChanged.
        adapter = new CommonAdapter<CourseClassifyModel>(getActivity(), R.layout.common_course_item, list) {
            @Override
            protected void setListener(ViewGroup parent, final ViewHolder viewHolder, int viewType) {
                super.setListener(parent, viewHolder, viewType);
                // Each icon gets its own click handler that calls the shared item listener. The
                // icon is passed as the view, so setupView can tell which one was tapped.
                int[] ids = {R.id.ivAttention, R.id.ivShare};
                for (int id : ids) {
                    viewHolder.getView(id).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnItemClickListener != null) {
                                // Read at click time rather than at bind time, so it reflects the
                                // row's current place in the adapter.
                                int position = viewHolder.getAdapterPosition();
                                mOnItemClickListener.onItemClick(v, viewHolder, position);
                            }
                        }
                    });
                }
            }

            @Override
            protected void convert(ViewHolder holder, CourseClassifyModel mCourseClassifyModel, int position) {
                //课程名称
                TextView tvTitle = holder.getView(R.id.tvTitle);
                tvTitle.setText(mCourseClassifyModel.getcName());
                //课程描述
                TextView tvDescription = holder.getView(R.id.tvDescription);
                tvDescription.setText(mCourseClassifyModel.getcInfo());
                //收藏
                TextView tvAttentionNumber = holder.getView(R.id.tvAttentionNumber);
                tvAttentionNumber.setText(String.valueOf(mCourseClassifyModel.getCourseCollection()));
                //阅读量
                TextView tvWatchNumber = holder.getView(R.id.tvWatchNumber);
                tvWatchNumber.setText(String.valueOf(mCourseClassifyModel.getStudyCount()));
                //课程封面
                SimpleDraweeView mSimpleDraweeView = holder.getView(R.id.ivImage);
                //收藏icon
                ImageView ivAttention = holder.getView(R.id.ivAttention);
                // Only the flags "1" and "0" set the icon. Any other value leaves whatever image
                // the recycled view already had.
                if ("1".equals(mCourseClassifyModel.getCourseCollectId())) {
                    ivAttention.setImageResource(R.mipmap.attention_c);
                } else if ("0".equals(mCourseClassifyModel.getCourseCollectId())) {
                    ivAttention.setImageResource(R.mipmap.attention);
                }
                //加载图片
                if (!StringHelper.isEmpty(mCourseClassifyModel.getCoverUrl())) {
                    // The cover is only loaded when a URL exists; otherwise the image view keeps
                    // what it had.
                    mSimpleDraweeView.setImageURI(mCourseClassifyModel.getCoverUrl());
                }
            }
        };
    }

    //设置title
    private void setupTitle() {
        //设置标题名称
        tvTitle = (TextView) toolbar.getView().findViewById(R.id.toolbar_title);
        final View parent = toolbar.getView();
        setCurrentTitle(courseType);
        //设置分类右侧图标
        final TextView right = (TextView) toolbar.getView().findViewById(R.id.title_right);
        right.setVisibility(View.VISIBLE);
        //设置右侧icon点击范围（把右侧图标扩大）
        parent.post(new Runnable() {
            @Override
            public void run() {
                // Runs in a posted task, after layout, so getHitRect returns the icon's real
                // bounds.
                Rect delegateArea = new Rect();
                TextView delegate = right;
                delegate.getHitRect(delegateArea);
                // The tap area grows 200 px to the left and 30 px on the other sides. For example,
                // a hit rect of (900,10,960,70) becomes (700,-20,990,100).
                delegateArea.left -= 200;
                delegateArea.top -= 30;
                delegateArea.bottom += 30;
                delegateArea.right += 30;
                TouchDelegate expandedArea = new TouchDelegate(delegateArea, right);
                // A TouchDelegate takes effect from the icon's parent, so it is installed only
                // when that parent is a View.
                if (View.class.isInstance(delegate.getParent())) {
                    ((View) delegate.getParent()).setTouchDelegate(expandedArea);
                }
            }
        });
        // The icon is drawn as an image span over a single space, so the TextView shows a picture
        // instead of text.
        ImageSpan imageSpan = new ImageSpan(getActivity(), R.mipmap.classifier);
        SpannableString spannableString = new SpannableString(" ");
        spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        right.setText(spannableString);

        right.setOnClickListener(new View.OnClickListener() {
            // Holds the popup from the latest click so the option handlers can dismiss it.
            private PopupWindow mPopupWindow;

            //右侧分类点击事件
            @Override
            public void onClick(View v) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.specific_course_classify, null);
                // A new popup is built on each click, so the options always reflect the current
                // courseType.
                mPopupWindow = new PopupWindow(getActivity());
                mPopupWindow.setContentView(view);
                showRightView(view);

                // The background, together with outside touchable and focusable, lets a tap
                // outside or the back key close the popup.
                mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                mPopupWindow.setOutsideTouchable(true);
                mPopupWindow.setFocusable(true);
                mPopupWindow.setWidth((int) (getResources().getDimension(R.dimen.item_width_120)));
                mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                // Offsets are scaled from values set for 480 dpi. For example, at 320 dpi the
                // factor is about 0.667, giving offsets of -200 px and 40 px.
                float densityDpi = getActivity().getApplicationContext().getResources().getDisplayMetrics().densityDpi / 480f;
                mPopupWindow.showAsDropDown(v, -(int) (300f * densityDpi), (int) (60f * densityDpi));
            }

            //判断哪个已选中，不显示选中的
            private void showRightView(View view) {
                TextView tvNetCourse = (TextView) view.findViewById(R.id.tvNetCourse);
                TextView tvMicroLesson = (TextView) view.findViewById(R.id.tvMicroLesson);
                TextView tvAllCourse = (TextView) view.findViewById(R.id.tvAllCourse);
                // The current choice is hidden along with one divider. "2" hides the micro-lesson
                // entry, "1" hides the net-course entry, and anything else hides the all-courses
                // entry.
                if ("2".equals(courseType)) {
                    tvMicroLesson.setVisibility(View.GONE);
                    View viewTwo = view.findViewById(R.id.view2);
                    viewTwo.setVisibility(View.GONE);
                } else if("1".equals(courseType)) {
                    View viewTwo = view.findViewById(R.id.view2);
                    tvNetCourse.setVisibility(View.GONE);
                    viewTwo.setVisibility(View.GONE);
                }else {
                    View viewOne = view.findViewById(R.id.view1);
                    tvAllCourse.setVisibility(View.GONE);
                    viewOne.setVisibility(View.GONE);
                }

                //网络课程列表
                tvNetCourse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each option sets the type, restarts at page 1, updates the title and
                        // reloads with tag 1, then closes the popup. The search keyword is kept.
                        courseType = "1";
                        page = 1;
                        setCurrentTitle(courseType);
                        initList(false, 1);
                        if (mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                    }
                });
                //微课课程列表
                tvMicroLesson.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        courseType = "2";
                        page = 1;
                        setCurrentTitle(courseType);
                        initList(false, 1);
                        if (mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                    }
                });
                //全部课程列表
                tvAllCourse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        courseType = "";
                        page = 1;
                        setCurrentTitle(courseType);
                        initList(false, 1);
                        if (mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                    }
                });
            }
        });
    }

    //取消收藏
    private void cancelAttention(final CourseClassifyModel item) {
        // Sends type "2" to remove the collect; attention sends "1" to add it to the same
        // endpoint.
        Map<String, String> map = new HashMap<>(2);
        map.put("courseId", String.valueOf(item.getId()));
        map.put("type", "2");
        HttpUtils.execPostReq(this, "/course/collectCourse", map, new JsonCallback<LzyResponse<Void>>(this, false) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                // On success the row is updated in place, both flag and count, without reloading
                // the list. item is the object taken from the adapter's data, so the change shows
                // after notify.
                item.setCourseCollectId("0");
                item.setCourseCollection(item.getCourseCollection() - 1);
                adapter.notifyDataSetChanged();
                Toast.makeText(getActivity(), response.body().resMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    //收藏课程
    private void attention(final CourseClassifyModel item) {
        Map<String, String> map = new HashMap<>(2);
        map.put("courseId", String.valueOf(item.getId()));
        map.put("type", "1");
        HttpUtils.execPostReq(this, "/course/collectCourse", map, new JsonCallback<LzyResponse<Void>>(this, false) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                item.setCourseCollectId("1");
                // Mirrors cancelAttention: the flag becomes "1" and the count goes up by one, so a
                // count of 12 becomes 13.
                item.setCourseCollection(item.getCourseCollection() + 1);
                adapter.notifyDataSetChanged();
                Toast.makeText(getActivity(), response.body().resMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    //设置title
    public void setCurrentTitle(String oType) {
        // Any value other than "1" or "2", including the empty string, shows the all-courses
        // title.
        if ("1".equals(oType)) {
            tvTitle.setText(R.string.net_course);
        } else if ("2".equals(oType)) {
            tvTitle.setText(R.string.micro_lesson);
        } else {
            tvTitle.setText(R.string.all_course);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same name, so each visit to the page is
        // recorded as one start and one end.
        MobclickAgent.onPageStart("AllLessonFragment"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AllLessonFragment");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The share dialog may ask for permissions. Once they are granted, the dialog opens again
        // with the title and URL saved at the share tap.
        if (PermsMgrUtils.onPermissionResult(permissions, grantResults)) {
            ShareUitls shareUitls = new ShareUitls();
            shareUitls.showShareDialog(this, shareTitle, shareUrl);
        }
    }
}
