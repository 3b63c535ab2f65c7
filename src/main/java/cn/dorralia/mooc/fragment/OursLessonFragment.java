/*
 * Shows a paged, pull-to-refresh list of courses fetched by POST from
 * "/course/getIndexCourseList". The list is filtered by a category picked in a toolbar popup and
 * by a search keyword. setupView builds the title, the adapter and the listeners, then loads page
 * 1. The fields type and cName, with the inherited page counter, make up the query, and every
 * category change, search or refresh resets page to 1 before calling initList. initList's callback
 * clears and refills list on page 1 and appends to it on later pages. Row taps collect or
 * uncollect a course, open the share dialog, or open the lesson entry screen, whose edited item
 * comes back through onActivityResult.
 */
package cn.dorralia.mooc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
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
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.DataAuthUtils;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.utils.PermsMgrUtils;
import cn.dorralia.mooc.utils.ShareUitls;
import cn.dorralia.mooc.views.EditSearchView;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我们的课程
 */
public class OursLessonFragment extends FragBaseRecy {
    /**
     * Built in setView, so it is null until setupView has run; setupView attaches it to the
     * recycler view before any listener is registered.
     */
    private CommonAdapter<CourseClassifyModel> adapter;
    private TextView tvTitle;
    // 请求类型   空为全部  1正在学习  2历史  3收藏
    private String type = "";
    /**
     * Search keyword from the search box; sent as "cName" only when non-empty, and kept across
     * refreshes and category changes until a new search replaces it.
     */
    private String cName = "";
    /**
     * Request code used when opening FragLessonEntry; onActivityResult acts only on results
     * carrying this code.
     */
    private final int REQUEST_CODE = 100;
    /**
     * Backing data handed to the adapter in setView; initList clears it on page 1 and appends each
     * page's rows.
     */
    private List<CourseClassifyModel> list;
    /**
     * Share title and URL are kept in fields so onRequestPermissionsResult can reopen the share
     * dialog for the same row after the permission prompt returns.
     */
    private String shareTitle;
    private String shareUrl;
    /**
     * Sent unchanged as "operationType" with every list request.
     */
    private String operationType = "1";

    /**
     * Creates list before setupView runs, so the adapter built in setView receives a non-null
     * list.
     */
    public OursLessonFragment() {
        list = new ArrayList<>();
    }

    /**
     * Calls the base setup first, since setupTitle and setView use toolbar and xRecyclerView, then
     * wires the listeners and starts the first load with tag 1.
     */
    public void setupView(View view) {
        super.setupView(view);

        setupTitle();
        setView();
        xRecyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, final int position) {
                // The position received here is one more than the index into the adapter data, so
                // position 1 is the first course.
                final CourseClassifyModel item = adapter.getDatas().get(position - 1);
                // The attention and share icons report their clicks through this same listener
                // (see setListener in setView), so the clicked view's id selects the action; a tap
                // anywhere else opens the course.
                if (view.getId() == R.id.ivAttention) {
                    // A collect id of "0" means not collected and "1" means collected; any other
                    // value does nothing.
                    if ("0".equals(item.getCourseCollectId())) {
                        attention(item, position);
                    } else if ("1".equals(item.getCourseCollectId())) {
                        cancelAttention(item, position);
                    }
                } else if (view.getId() == R.id.ivShare) {
                    // Stored in fields rather than locals so the permission callback can reuse
                    // them.
                    shareTitle = item.getShareTitle();
                    shareUrl = item.getShareUrl();
                    ShareUitls shareUitls = new ShareUitls();
                    shareUitls.showShareDialog(OursLessonFragment.this, shareTitle, shareUrl);

                } else {
                    // buyState 不为1时需要先验证权限
                    if (DorraliaPrefs.getPref().getInt("buyState", 1) != 1) {
                        // The lesson screen opens only from this callback, that is, once
                        // checkBjgmAuth invokes it.
                        DataAuthUtils authUtils = new DataAuthUtils();
                        authUtils.checkBjgmAuth(OursLessonFragment.this, item, new IDataCallback() {
                            @Override
                            public void onItemClick(Object t) {
                                Bundle bundle = new Bundle();
                                // flag_data is attached only when position points at a course;
                                // position is always sent so the result can be written back to the
                                // same row.
                                if (position >= 1) {
                                    bundle.putSerializable("flag_data", item);
                                }
                                bundle.putInt("position", position);
                                // Opened with REQUEST_CODE so the edited course returns through
                                // onActivityResult.
                                JumpUtils.entryJunior(mwf.get(), "", FragLessonEntry.class, bundle, new int[]{REQUEST_CODE});
                            }
                        });
                    } else {
                        // Same launch as in the authorization callback, without the check.
                        Bundle bundle = new Bundle();
                        if (position >= 1) {
                            bundle.putSerializable("flag_data", item);
                        }
                        bundle.putInt("position", position);
                        JumpUtils.entryJunior(mwf.get(), "", FragLessonEntry.class, bundle, new int[]{REQUEST_CODE});
                    }
                }

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        // Finishing input in the search box runs a fresh search from page 1.
        EditSearchView searchView = (EditSearchView) view.findViewById(R.id.edit_search);
        searchView.setFinishInput(new IDataCallback<String>() {
            @Override
            public void onItemClick(String o) {
                cName = o;
                page = 1;
                foldKeyboard();
                // tag 0 marks a search, so an empty result shows the search-empty message instead
                // of the course-authorization one.
                initList(false, 0);
            }
        });

        // First load: page 1 of the current category, with tag 1.
        initList(false, 1);

        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from page 1 and keeps the current category and keyword.
                page = 1;
                initList(false, 1);
            }

            @Override
            public void onLoadMore() {
                // page is advanced before the request, so while the callback runs it names the
                // page that was fetched.
                page++;
                initList(false, 1);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from FragLessonEntry with RESULT_OK are applied; the returned course
        // replaces the row at position - 1, matching the offset used when the screen was opened.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                CourseClassifyModel item = (CourseClassifyModel) data.getSerializableExtra("flag_data");
                int position = data.getIntExtra("position", -1);
                adapter.getDatas().set(position - 1, item);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * isShow is passed to JsonCallback unchanged; tag only picks which empty message an empty page
     * 1 shows (1 for browsing, any other value for search). The request reads the current type,
     * cName, page and pageSize, so callers set these before calling.
     */
    public void initList(final boolean isShow, final int tag) {
        final Map<String, String> params = new HashMap<>(6);
        // An empty type (all courses) and an empty keyword are left out of the request instead of
        // being sent as empty strings.
        if (!StringHelper.isEmpty(type)) {
            params.put("type", type);
        }
        if (!StringHelper.isEmpty(cName)) {
            params.put("cName", cName);
        }
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("operationType", operationType);
        HttpUtils.execPostReq(this, "/course/getIndexCourseList", params,
                new JsonCallback<LzyResponse<List<CourseClassifyModel>>>(this, isShow) {
                    @Override
                    public void onSuccess(Response<LzyResponse<List<CourseClassifyModel>>> response) {
                        // page is read when the response arrives, so a first page replaces the
                        // list and later pages append to it.
                        if (page == 1) {
                            list.clear();
                            xRecyclerView.refreshComplete();
                            // The nested if/else runs only when the first page comes back with no
                            // rows.
                            if (response.body().rows.size() == 0)
                                if (tag == 1) {
                                    setEmptyView("您所在院校和授课老师还没有授权课程哦,\n您可以试看看青禾学堂的标准课程。", R.mipmap.student_course);
                                } else {
                                    setEmptyView("没有相关内容", R.mipmap.icon_comm_empty_search);
                                }
                        }
                        // Load-more is ended for every successful response, whatever the page.
                        xRecyclerView.loadMoreComplete();
                        if (response.body().rows.size() > 0) {
                            list.addAll(response.body().rows);
                        }
                        // A short first page marks the end only when more than 4 rows are shown;
                        // a short later page always does. With pageSize 10, a 3-row page after 10
                        // rows gives 13 rows and sets no-more.
                        // A first page of 3 rows leaves the footer as it was.
                        if (response.body().rows.size() < pageSize) {
                            if (adapter.getDatas().size() > 4 || page > 1) {
                                xRecyclerView.setNoMore(true);
                            }
                        } else {
                            // A full page (rows equal to or above pageSize) re-enables loading
                            // more, for example on a refresh after an earlier no-more.
                            xRecyclerView.setNoMore(false);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Response<LzyResponse<List<CourseClassifyModel>>> response) {
                        super.onError(response);
                        // On page 1 the whole list area becomes a retry view; on a later page only
                        // the footer offers a retry. Both retries use tag 1 and whatever page
                        // value is current when tapped.
                        if (page == 1) {
                            setErrorView("点击重新加载", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    initList(false, 1);
                                }
                            });
                            xRecyclerView.refreshComplete();
                        } else {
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

    /**
     * 取消关注
     *
     * @param item
     */
    private void cancelAttention(final CourseClassifyModel item, final int position) {

        // type "2" on "/course/collectCourse" removes the collection; attention sends "1" on the
        // same path to add it.
        Map<String, String> map = new HashMap<>(2);
        map.put("courseId", String.valueOf(item.getId()));
        map.put("type", "2");
        HttpUtils.execPostReq(this, "/course/collectCourse", map, new JsonCallback<LzyResponse<Void>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                // Local state changes only after the server reports success: the flag becomes "0"
                // and the shown count drops by one, e.g. 12 becomes 11, then the server's message
                // is shown.
                item.setCourseCollectId("0");
                item.setCourseCollection(item.getCourseCollection() - 1);
                adapter.notifyDataSetChanged();
                Toast.makeText(getActivity(), response.body().resMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 关注
     *
     * @param item
     */
    private void attention(final CourseClassifyModel item, final int position) {
        Map<String, String> map = new HashMap<>(2);
        map.put("courseId", String.valueOf(item.getId()));
        map.put("type", "1");
        HttpUtils.execPostReq(this, "/course/collectCourse", map, new JsonCallback<LzyResponse<Void>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                // On success the flag becomes "1" and the count rises by one, e.g. 12 becomes 13,
                // and the toast shows the server's message.
                item.setCourseCollectId("1");
                item.setCourseCollection(item.getCourseCollection() + 1);
                adapter.notifyDataSetChanged();
                Toast.makeText(getActivity(), response.body().resMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void setView() {
        // Vertical list, not reversed.
        xRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new CommonAdapter<CourseClassifyModel>(getActivity(), R.layout.common_course_item, list) {
            @Override
            protected void setListener(final ViewGroup parent, final ViewHolder viewHolder, int viewType) {
                super.setListener(parent, viewHolder, viewType);

                // Both icons in each row send their clicks to mOnItemClickListener with the icon
                // itself as the view, which is how onItemClick tells them apart by id. The null
                // check runs at click time, so a listener set after the adapter is built still
                // receives clicks.
                int[] ids = {R.id.ivAttention, R.id.ivShare};
                for (int id : ids)
                    viewHolder.getView(id).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnItemClickListener != null) {
                                // Read at click time, so the position follows the row even if
                                // items moved after binding.
                                int position = viewHolder.getAdapterPosition();
                                mOnItemClickListener.onItemClick(v, viewHolder, position);
                            }
                        }
                    });
            }

            @Override
            protected void convert(ViewHolder holder, final CourseClassifyModel mCourseClassifyModel, final int position) {

                TextView tvTitle = holder.getView(R.id.tvTitle);
                tvTitle.setText(mCourseClassifyModel.getcName());

                TextView tvDescription = holder.getView(R.id.tvDescription);
                tvDescription.setText(mCourseClassifyModel.getcInfo());

                TextView tvAttentionNumber = holder.getView(R.id.tvAttentionNumber);
                tvAttentionNumber.setText(String.valueOf(mCourseClassifyModel.getCourseCollection()));

                TextView tvWatchNumber = holder.getView(R.id.tvWatchNumber);
                tvWatchNumber.setText(String.valueOf(mCourseClassifyModel.getStudyCount()));

                SimpleDraweeView mSimpleDraweeView = holder.getView(R.id.ivImage);

                ImageView ivAttention = holder.getView(R.id.ivAttention);

                // Only "1" and "0" set the icon; any other value leaves the icon unchanged.
                if ("1".equals(mCourseClassifyModel.getCourseCollectId())) {
                    ivAttention.setImageResource(R.mipmap.attention_c);
                } else if ("0".equals(mCourseClassifyModel.getCourseCollectId())) {
                    ivAttention.setImageResource(R.mipmap.attention);
                }

                // The cover is requested only for a non-empty URL; animated images start playing
                // as soon as they load.
                if (!StringHelper.isEmpty(mCourseClassifyModel.getCoverUrl())) {
                    Uri uri = Uri.parse(mCourseClassifyModel.getCoverUrl());
                    DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
                    mSimpleDraweeView.setController(controller);
                }
            }
        };
    }

    private void setupTitle() {

        // tvTitle must be set before setStudentCurrentTitle, which writes to it.
        tvTitle = (TextView) toolbar.getView().findViewById(R.id.toolbar_title);
        View parent = toolbar.getView();
        // 设置学生当前进入什么课程主题
        setStudentCurrentTitle(type);
        final TextView right = (TextView) toolbar.getView().findViewById(R.id.title_right);
        right.setVisibility(View.VISIBLE);

        // Posted so it runs after layout, when getHitRect returns the button's real bounds; before
        // layout they would be zero.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect delegateArea = new Rect();
                //设置view为tv_right
                final TextView delegate = right;
                delegate.getHitRect(delegateArea);
                // Widens the tap area by 200 px to the left and by 30 px on the other sides, e.g.
                // a hit rect of (500, 10, 560, 70) becomes (300, -20, 590, 100).
                delegateArea.left = delegateArea.left - 200;
                delegateArea.top = delegateArea.top - 30;
                delegateArea.bottom = delegateArea.bottom + 30;
                delegateArea.right = delegateArea.right + 30;

                TouchDelegate expandedArea = new TouchDelegate(delegateArea, right);
                // The delegate goes on the button's parent, which receives touches outside the
                // button's own bounds; it takes the place of any touch delegate that parent
                // already had.
                if (View.class.isInstance(delegate.getParent())) {
                    ((View) delegate.getParent()).setTouchDelegate(expandedArea);
                }
            }
        });

        // The button shows an icon by spanning a single space with an image.
        ImageSpan imageSpan = new ImageSpan(getActivity(), R.mipmap.classifier);
        SpannableString spannableString = new SpannableString(" ");
        spannableString.setSpan(imageSpan, 0, 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        right.setText(spannableString);

        right.setOnClickListener(new View.OnClickListener() {
            private PopupWindow mPopupWindow;

            @Override
            public void onClick(View v) {
                // Each tap inflates a new menu and a new PopupWindow; mPopupWindow holds the
                // latest one so the menu entries can dismiss it.
                final View view = LayoutInflater.from(getActivity()).inflate(R.layout.student_ours_course_classify, null);
                mPopupWindow = new PopupWindow(getActivity());
                mPopupWindow.setContentView(view);
                showStudentRightView(view);
                // A background drawable together with outside-touchable and focusable lets a tap
                // outside the popup or the back key close it.
                mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                mPopupWindow.setOutsideTouchable(true);
                mPopupWindow.setFocusable(true);

                // Width comes from a dimension resource; height wraps the menu.
                int phoneWidth = (int) getResources().getDimension(R.dimen.item_width_120);
                mPopupWindow.setWidth(phoneWidth);
                mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                int densityDpi = getActivity().getApplicationContext().getResources().getDisplayMetrics().densityDpi;
                // Offsets are written for a 480 dpi screen and scaled by densityDpi / 480: at 480
                // dpi the popup shifts 300 px left and 60 px down, at 240 dpi 150 px and 30 px.
                float densityScale = densityDpi / 480f;
                mPopupWindow.showAsDropDown(v, -(int) (300 * densityScale), (int) (60 * densityScale));
            }

            /**
             *  显示学生右上角分类pop
             */
            private void showStudentRightView(View view) {

                TextView tvAllCourse = (TextView) view.findViewById(R.id.tvAllCourse);
                TextView tvStudyingCourse = (TextView) view.findViewById(R.id.tvStudyingCourse);
                TextView tvHistoryCourse = (TextView) view.findViewById(R.id.tvHistoryCourse);
                TextView tvCollectionCourse = (TextView) view.findViewById(R.id.tvCollectionCourse);

                // The entry for the category already shown is hidden along with one separator:
                // view2 for type 1, view3 for types 2 and 3, view1 otherwise.
                if ("1".equals(type)) {
                    tvStudyingCourse.setVisibility(View.GONE);
                    //正在对应的分隔条
                    View viewTwo = (View) view.findViewById(R.id.view2);
                    viewTwo.setVisibility(View.GONE);
                } else if ("2".equals(type)) {
                    tvHistoryCourse.setVisibility(View.GONE);
                    //历史对应的分隔条
                    View viewThree = (View) view.findViewById(R.id.view3);
                    viewThree.setVisibility(View.GONE);
                } else if ("3".equals(type)) {
                    tvCollectionCourse.setVisibility(View.GONE);
                    //收藏对应的分隔条
                    View viewThree = (View) view.findViewById(R.id.view3);
                    viewThree.setVisibility(View.GONE);
                } else {
                    tvAllCourse.setVisibility(View.GONE);
                    //全部对应的分隔条
                    View viewOne = (View) view.findViewById(R.id.view1);
                    viewOne.setVisibility(View.GONE);
                }

                // Each entry sets type, resets page to 1, reloads with tag 1 and updates the title
                // before closing the popup; cName is left as is, so an active search keyword still
                // applies.
                tvAllCourse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        type = "";
                        page = 1;
                        initList(false, 1);
                        setStudentCurrentTitle(type);
                        if (mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                    }
                });

                tvStudyingCourse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        type = "1";
                        page = 1;
                        initList(false, 1);
                        setStudentCurrentTitle(type);
                        if (mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                    }
                });

                tvHistoryCourse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        type = "2";
                        page = 1;
                        initList(false, 1);
                        setStudentCurrentTitle(type);
                        if (mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                    }
                });
                tvCollectionCourse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        type = "3";
                        page = 1;
                        initList(false, 1);
                        setStudentCurrentTitle(type);
                        if (mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                    }
                });
            }
        });
    }

    /**
     * 设置当前学生进入的模块标题
     */
    private void setStudentCurrentTitle(String type) {
        // Any type other than "1", "2" or "3", including the empty string, shows the all-courses
        // title.
        if ("1".equals(type)) {
            tvTitle.setText("正在学习的课程");
        } else if ("2".equals(type)) {
            tvTitle.setText("历史课程");
        } else if ("3".equals(type)) {
            tvTitle.setText("已收藏课程");
        } else {
            tvTitle.setText("全部课程");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and page end are reported under the same name in onResume and onPause, so
        // each visible period is counted once.
        MobclickAgent.onPageStart("OursLessonFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("OursLessonFragment");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When PermsMgrUtils reports the permissions granted, the share dialog opens again with
        // the title and URL saved at the share tap.
        if (PermsMgrUtils.onPermissionResult(permissions, grantResults)) {
            //执行申请到权限的代码
            ShareUitls shareUitls = new ShareUitls();
            shareUitls.showShareDialog(this, shareTitle, shareUrl);
        }
    }
}
