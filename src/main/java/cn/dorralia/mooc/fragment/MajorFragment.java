/*
 * Shows a paged, searchable list of courses for one kind and lets the user follow, unfollow, share
 * or open each one. setupView wires the screen in order: setupTitle reads cKind from the
 * arguments, setView builds the adapter over the shared list, and then search, refresh and
 * load-more each reset or advance page and call initList. initList posts cKind, the optional cName
 * and the paging values to the course list endpoint and puts the rows into list. It drops any
 * reply that is not for the newest request. A major picked on the all-majors screen comes back
 * through onActivityResult, which swaps cKind and reloads from page 1.
 */
package cn.dorralia.mooc.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
 * 专业
 */

public class MajorFragment extends FragBaseRecy {

    /**
     * Backing data shared with the adapter; cleared when a page-1 reply arrives and appended to
     * for later pages.
     */
    private List<CourseClassifyModel> list = new ArrayList<>();
    private CommonAdapter<CourseClassifyModel> adapter;
    private TextView tvTitle;
    /**
     * Kind filter sent with every list request; it first comes from the fragment arguments and is
     * later replaced by the chosen major.
     */
    private String cKind;
    /**
     * Search text from the search box; sent as cName only when non-empty, so an empty search lists
     * every course of the kind.
     */
    private String cName;
    // Counts list requests; only the reply to the latest one is applied.
    private int reqSeq;
    /**
     * Passed when opening the all-majors screen so that its result returns to onActivityResult.
     */
    public final int REQUEST_CODE = 100;

    @Override
    public void setupView(View view) {
        super.setupView(view);
        // setupTitle sets cKind and setView creates the adapter; both must run before setAdapter,
        // the click listener and the first initList, which use them.
        setupTitle();
        setView();
        xRecyclerView.setAdapter(adapter);
        //列表项的监听
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, final int position) {
                // Adapter positions are one ahead of the data index, so position 1 maps to the
                // first course.
                final CourseClassifyModel item = adapter.getDatas().get(position - 1);
                // Clicks on the follow and share icons arrive here with those views, forwarded by
                // setListener in setView; any other view means the row itself.
                if (view.getId() == R.id.ivAttention) {
                    // Collect id "0" means not followed and "1" means followed; any other value
                    // does nothing on an icon tap.
                    if ("0".equals(item.getCourseCollectId())) {
                        attention(item, position);
                    } else if ("1".equals(item.getCourseCollectId())) {
                        cancelAttention(item, position);
                    }
                } else if (view.getId() == R.id.ivShare) {
                    String shareTitle = item.getShareTitle();
                    String shareUrl = item.getShareUrl();
                    ShareUitls shareUitls = new ShareUitls();
                    shareUitls.showShareDialog(MajorFragment.this, shareTitle, shareUrl);
                } else {
                    // When buyState is anything other than 1 (1 is also the default when unset),
                    // the course opens only after DataAuthUtils.checkBjgmAuth calls back; with 1
                    // it opens directly.
                    if (DorraliaPrefs.getPref().getInt("buyState", 1) != 1) {
                        DataAuthUtils authUtils = new DataAuthUtils();
                        authUtils.checkBjgmAuth(MajorFragment.this, item, new IDataCallback() {
                            @Override
                            public void onItemClick(Object obj) {
                                Bundle bundle = new Bundle();
                                if (position >= 1) {
                                    bundle.putSerializable("flag_data", item);
                                }
                                JumpUtils.entryJunior((Context) mwf.get(), "", FragLessonEntry.class, bundle);
                            }
                        });
                    } else {
                        Bundle bundle = new Bundle();
                        if (position >= 1) {
                            bundle.putSerializable("flag_data", item);
                        }
                        JumpUtils.entryJunior((Context) mwf.get(), "", FragLessonEntry.class, bundle);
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
            public void onItemClick(String file) {
                // A new search restarts paging at page 1, so its reply replaces the list instead
                // of being appended.
                page = 1;
                cName = file;
                foldKeyboard();
                initList(false);
            }
        });
        //课程列表
        initList(false);
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                initList(false);
            }

            @Override
            public void onLoadMore() {
                // page is advanced before the request and is not rolled back on failure, so the
                // footer's retry fetches that same page again.
                page += 1;
                initList(false);
            }
        });
    }

    public void initList(
            final boolean isShow
    ) {
        // Each call takes a new sequence number that the callbacks compare with reqSeq. For
        // example, if a search starts request 3 while load-more request 2 is still pending, the
        // late reply to 2 is ignored.
        final int seq = ++reqSeq;
        Map<String, String> params = new HashMap<>();
        if (!StringHelper.isEmpty(cName)) {
            params.put("cName", cName);
        }
        params.put("cKind", cKind);
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        HttpUtils.execPostReq(this, "/course/getMoocCourseList", params, new JsonCallback<LzyResponse<List<CourseClassifyModel>>>(this, isShow) {
            @Override
            public void onSuccess(Response<LzyResponse<List<CourseClassifyModel>>> response) {
                if (seq != reqSeq) {
                    return;
                }
                // A page-1 reply replaces the list and ends the pull-to-refresh; an empty first
                // page also shows the empty view.
                if (page == 1) {
                    list.clear();
                    xRecyclerView.refreshComplete();
                    if (response.body().rows.size() == 0) {
                        // 没有数据
                        setEmptyView("没有相关内容");
                    }
                }
                // Called on every success, so the load-more footer stops spinning whichever page
                // arrived.
                xRecyclerView.loadMoreComplete();
                if (response.body().rows.size() > 0) {
                    list.addAll(response.body().rows);
                }
                // A short page ends paging only once the adapter holds more than four items. With
                // pageSize 10, a reply of 6 rows leaves paging open if the adapter holds 3 items
                // but closes it if it holds 26. A full page always reopens it.
                if (response.body().rows.size() < pageSize) {
                    if (adapter.getDatas().size() > 4) {
                        xRecyclerView.setNoMore(true);
                    }
                } else {
                    xRecyclerView.setNoMore(false);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Response<LzyResponse<List<CourseClassifyModel>>> response) {
                super.onError(response);
                // The base error handling runs even for stale replies; only the view updates below
                // are skipped.
                if (seq != reqSeq) {
                    return;
                }
                // A failed first page shows a tap-to-retry error view, and a failed later page
                // arms the footer's retry; both retries reuse the current page, cKind and cName.
                if (page == 1) {
                    setErrorView("点击重新加载", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            initList(false);
                        }
                    });
                    xRecyclerView.refreshComplete();
                } else {
                    footView.setFailListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initList(false);
                        }
                    });
                }
            }
        });
    }


    /**
     * 取消关注
     */
    private void cancelAttention(final CourseClassifyModel item, final int position) {
        Map<String, String> map = new HashMap<>(2);
        // type 2 asks the collect endpoint to unfollow; attention sends type 1 to the same
        // endpoint.
        map.put("courseId", String.valueOf(item.getId()));
        map.put("type", "2");
        HttpUtils.execPostReq(this, "/course/collectCourse", map, new JsonCallback<LzyResponse<Void>>(this, false) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                // The local flag is flipped and the rows redrawn only on success, so a failed
                // request leaves the icon as it was.
                item.setCourseCollectId("0");
                adapter.notifyDataSetChanged();
                Toast.makeText(getActivity(), response.body().resMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void attention(final CourseClassifyModel item, final int position) {
        Map<String, String> map = new HashMap<>(2);
        map.put("courseId", String.valueOf(item.getId()));
        map.put("type", "1");
        HttpUtils.execPostReq(this, "/course/collectCourse", map, new JsonCallback<LzyResponse<Void>>(this, false) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                // Setting the flag to "1" makes convert draw the filled follow icon on the next
                // redraw.
                item.setCourseCollectId("1");
                adapter.notifyDataSetChanged();
                Toast.makeText(getActivity(), response.body().resMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Uses a vertical list, and the adapter is built over the list field, so rows added to list
     * appear after notifyDataSetChanged.
     */
    private void setView() {
        xRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new CommonAdapter<CourseClassifyModel>(getActivity(), R.layout.common_course_item, list) {
            @Override
            protected void setListener(ViewGroup parent, final ViewHolder viewHolder, int viewType) {
                super.setListener(parent, viewHolder, viewType);
                // Each icon gets its own listener, which passes the clicked view and the current
                // position to the item click listener; that listener tells the icons apart by view
                // id.
                int[] ids = {R.id.ivAttention, R.id.ivShare};
                for (final int id : ids) {
                    viewHolder.getView(id).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnItemClickListener != null) {
                                // The position is read at click time, so it still matches the row
                                // after earlier rows have been added or removed.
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
                tvAttentionNumber.setText(String.valueOf(mCourseClassifyModel.getCourseCollection()));
                TextView tvWatchNumber = holder.getView(R.id.tvWatchNumber);
                tvWatchNumber.setText(String.valueOf(mCourseClassifyModel.getStudyCount()));
                SimpleDraweeView mSimpleDraweeView = holder.getView(R.id.ivImage);
                // The cover is loaded only when a URL is present, and animated images start
                // playing on their own.
                if (!StringHelper.isEmpty(mCourseClassifyModel.getCoverUrl())) {
                    Uri uri = Uri.parse(mCourseClassifyModel.getCoverUrl());
                    DraweeController controller = Fresco.newDraweeControllerBuilder().setUri
                            (uri).setAutoPlayAnimations(true).build();
                    mSimpleDraweeView.setController(controller);
                }
                ImageView ivAttention = holder.getView(R.id.ivAttention);
                if ("1".equals(mCourseClassifyModel.getCourseCollectId())) {
                    ivAttention.setImageResource(R.mipmap.attention_c);
                } else if ("0".equals(mCourseClassifyModel.getCourseCollectId())) {
                    ivAttention.setImageResource(R.mipmap.attention);
                }
            }
        };
    }

    private void setupTitle() {
        // cKind from the arguments becomes the filter for the first list request.
        cKind = getArguments().getString("cKind");
        tvTitle = toolbar.getView().findViewById(R.id.toolbar_title);
        View parent = toolbar.getView();
        final TextView right = toolbar.getView().findViewById(R.id.title_right);
        right.setVisibility(View.VISIBLE);
        // Posting delays the hit-rect read until the button has been laid out and its bounds are
        // set.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect delegateArea = new Rect();
                TextView delegate = right;
                delegate.getHitRect(delegateArea);
                // Grows the tap area by 200 px to the left and 30 px on the other sides. For
                // example, a hit rect of (900,10,960,70) becomes (700,-20,990,100).
                delegateArea.left -= 200;
                delegateArea.top -= 30;
                delegateArea.bottom += 30;
                delegateArea.right += 30;
                TouchDelegate expandedArea = new TouchDelegate(delegateArea, right);
                // The touch delegate is set on the button's parent, and only when that parent is a
                // View.
                if (View.class.isInstance(delegate.getParent())) {
                    ((View) delegate.getParent()).setTouchDelegate(expandedArea);
                }
            }
        });
        ImageSpan imageSpan = new ImageSpan(getActivity(), R.mipmap.classifier);
        // A one-character text whose only character is replaced by the classifier icon, so the
        // button shows an image instead of text.
        SpannableString spannableString = new SpannableString(" ");
        spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        right.setText(spannableString);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putInt("tag", 1);
                // Opens the all-majors screen with tag 1 and REQUEST_CODE, so the chosen major
                // comes back through onActivityResult.
                JumpUtils.entryJunior(getActivity(), "全部专业", AllMajorsFragment.class, data, new int[]{REQUEST_CODE});
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The picker returns cKind as an int, which is stored as text (0 when the extra is
            // absent), and majorName for the title. The list then reloads from page 1 and keeps
            // any search text.
            cKind = String.valueOf(data.getIntExtra("cKind", 0));
            tvTitle.setText(data.getStringExtra("majorName"));
            page = 1;
            initList(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start here and page end in onPause mark the time this screen is visible for
        // analytics.
        MobclickAgent.onPageStart("MajorFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MajorFragment");
    }
}
