/*
 * Shows a paged list of courses fetched from the server, with keyword search, pull-to-refresh and
 * load-more, and lets the user follow or unfollow a course, share it, or open its detail screen.
 * initList posts the current page, page size and optional name filter, and its callback clears or
 * appends to the list the adapter renders. The inherited page counter, the cName filter and the
 * reqSeq counter are shared by the search box, the refresh listener and the callbacks. Clicks on
 * an item's follow and share icons go through the same item listener as whole-row clicks and are
 * told apart by view id. A changed course returned by the detail screen replaces its row.
 */
package cn.dorralia.mooc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.utils.PermsMgrUtils;
import cn.dorralia.mooc.utils.ShareUitls;
import cn.dorralia.mooc.utils.Toastor;
import cn.dorralia.mooc.views.EditSearchView;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragAuthorLessons extends FragBaseRecy {

    /**
     * Backing rows handed to the adapter in setView; initList clears it on page 1 and appends
     * every later page.
     */
    private List<CourseClassifyModel> list = new ArrayList<>();
    private CommonAdapter<CourseClassifyModel> adapter;
    /**
     * Course-name filter from the search box; when empty it is left out of the request, so the
     * list is unfiltered.
     */
    private String cName = "";
    // Counts list requests; only the reply to the latest one is applied.
    private int reqSeq;
    /**
     * Kept from the last share click so onRequestPermissionsResult can reopen the same share
     * dialog after a permission prompt.
     */
    private String shareTitle, shareUrl;
    /**
     * Tags the detail-screen launch so onActivityResult applies only that screen's result.
     */
    private final int REQUEST_CODE = 100;

    @Override
    public void setupView(View view) {
        super.setupView(view);
        // Must run before setAdapter and setOnItemClickListener because it creates the adapter
        // they use.
        setView();

        xRecyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Positions reaching this listener are one ahead of the data index, so position 1
                // maps to list element 0.
                CourseClassifyModel item = adapter.getDatas().get(position - 1);
                if (view.getId() == R.id.ivAttention) {
                    // "0" means not followed and "1" means followed; any other value leaves the
                    // click with no effect.
                    if ("0".equals(item.getCourseCollectId()))
                        attention(item, position);
                    else if ("1".equals(item.getCourseCollectId())) {
                        cancelAttention(item, position);
                    }
                } else if (view.getId() == R.id.ivShare) {
                    shareTitle = item.getShareTitle();
                    shareUrl = item.getShareUrl();
                    ShareUitls shareUitls = new ShareUitls();
                    shareUitls.showShareDialog(FragAuthorLessons.this, shareTitle, shareUrl);
                } else {
                    Bundle bundle = new Bundle();
                    // Only positions from 1 upward point at a data row, so position 0 sends no
                    // course.
                    if (position >= 1) bundle.putSerializable("flag_data", item);
                    // The raw position is sent along and comes back in onActivityResult, which
                    // subtracts one to find the row again.
                    bundle.putInt("position", position);
                    JumpUtils.entryJunior(mwf.get(), "", FragLessonEntry.class, bundle, new int[]{REQUEST_CODE});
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
            public void onItemClick(String data) {
                cName = data;
                // A new search starts again from the first page; tag 0 makes an empty result show
                // the search-empty view.
                page = 1;
                foldKeyboard();
                initList(false, 0);
            }
        });

        // First load with tag 1, so an empty result shows the general empty message rather than
        // the search one.
        initList(false, 1);

        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                // Refresh reloads page 1, which the success callback treats as replacing the list.
                page = 1;
                initList(false, 1);
            }

            @Override
            public void onLoadMore() {
                // The page is raised before the request, and the callback appends because page is
                // no longer 1.
                page++;
                initList(false, 1);
            }
        });
    }

    private void setView() {
        xRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        adapter = new CommonAdapter<CourseClassifyModel>(getActivity(), R.layout.common_course_item, list) {
            @Override
            protected void setListener(final ViewGroup parent, final ViewHolder viewHolder, int viewType) {
                super.setListener(parent, viewHolder, viewType);
                // attention and share buttons are routed through the item click listener
                int[] ids = {R.id.ivAttention, R.id.ivShare};
                for (int id : ids) {
                    viewHolder.getView(id).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnItemClickListener != null) {
                                // The position is read at click time, not at bind time, so it
                                // stays correct after rows move.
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
                ImageView ivAttention = holder.getView(R.id.ivAttention);
                // The icon is set only for "0" or "1"; with any other value the row keeps whatever
                // image it had.
                if ("1".equals(mCourseClassifyModel.getCourseCollectId()))
                    ivAttention.setImageResource(R.mipmap.attention_c);
                else if ("0".equals(mCourseClassifyModel.getCourseCollectId()))
                    ivAttention.setImageResource(R.mipmap.attention);
                // The cover is loaded only when a URL is present; autoplay lets animated covers
                // run.
                if (!StringHelper.isEmpty(mCourseClassifyModel.getCoverUrl())) {
                    Uri uri = Uri.parse(mCourseClassifyModel.getCoverUrl());
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(uri)
                            .setAutoPlayAnimations(true)
                            .build();
                    mSimpleDraweeView.setController(controller);
                }
            }
        };
    }

    public void initList(boolean keepLastData, final int tag) {
        // Each call takes a new sequence number; a callback whose number no longer matches reqSeq
        // is dropped. For example, if a refresh is sent as 2 and a search as 3 before either
        // returns, the reply to 2 is ignored.
        final int seq = ++reqSeq;
        Map<String, String> params = new HashMap<>(4);
        params.put("courseType", "4");
        if (!StringHelper.isEmpty(cName))
            params.put("cName", cName);
        // page and pageSize come from the base class and are read when the request is built, so
        // callers set page first.
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        HttpUtils.execPostReq(this, "/course/get_my_course_list",
                params, new JsonCallback<LzyResponse<List<CourseClassifyModel>>>(this, keepLastData) {

                    @Override
                    public void onSuccess(Response<LzyResponse<List<CourseClassifyModel>>> response) {
                        if (seq != reqSeq) {
                            return;
                        }
                        // On page 1 the old rows are cleared and the refresh indicator stopped; an
                        // empty first page shows an empty view picked by tag.
                        if (page == 1) {
                            list.clear();
                            xRecyclerView.refreshComplete();
                            if (response.body().rows.size() == 0) {
                                if (tag == 1)
                                    setEmptyView("您所在院校还没有授权课程哦,\n您可以试看看示例MOOC的标准课程。", R.mipmap.teacher_course);
                                else
                                    setEmptyView("没有相关内容", R.mipmap.icon_comm_empty_search);
                            }
                        }
                        xRecyclerView.loadMoreComplete();
                        if (response.body().rows.size() > 0) {
                            list.addAll(response.body().rows);
                        }
                        // A short page ends paging only when more than four rows are shown. With
                        // pageSize 10, three new rows on top of ten give 13 rows and set no-more;
                        // three rows alone leave it unset. A full page turns paging back on.
                        if (response.body().rows.size() < pageSize) {
                            if (adapter.getDatas().size() > 4)
                                xRecyclerView.setNoMore(true);
                        } else {
                            xRecyclerView.setNoMore(false);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Response<LzyResponse<List<CourseClassifyModel>>> response) {
                        super.onError(response);
                        // Stale errors are dropped after the base handler runs, so only the latest
                        // request changes the views.
                        if (seq != reqSeq) {
                            return;
                        }
                        if (page == 1) {
                            // A first-page failure replaces the list with a retry view that
                            // reloads using the same tag.
                            setErrorView("点击重新加载", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    initList(false, tag);
                                }
                            });
                            xRecyclerView.refreshComplete();
                        } else {
                            // A later-page failure shows a retry action in the footer, which
                            // requests the current page again with tag 1.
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
     * Sends type "2" for the course; on success the row is marked not followed, its follower count
     * drops by one, and the server's message is shown.
     */
    private void cancelAttention(final CourseClassifyModel item, final int position) {
        Map<String, String> map = new HashMap<>(2);
        map.put("courseId", String.valueOf(item.getId()));
        map.put("type", "2");
        HttpUtils.execPostReq(this, "/course/collectCourse", map,
                new JsonCallback<LzyResponse<Void>>(this) {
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
     * Sends type "1" for the course; on success the row is marked followed and its follower count
     * rises by one. The row changes only after the server confirms.
     */
    private void attention(final CourseClassifyModel item, final int position) {
        Map<String, String> map = new HashMap<>(2);
        map.put("courseId", String.valueOf(item.getId()));
        map.put("type", "1");
        HttpUtils.execPostReq(this, "/course/collectCourse", map, new JsonCallback<LzyResponse<Void>>(this) {

            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                item.setCourseCollectId("1");
                item.setCourseCollection(item.getCourseCollection() + 1);
                adapter.notifyDataSetChanged();
                Toastor.showToast(response.body().resMsg);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Applies only to the detail screen launched with REQUEST_CODE when it returns RESULT_OK
        // with data.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            CourseClassifyModel item = (CourseClassifyModel) data.getSerializableExtra("flag_data");
            int position = data.getIntExtra("position", -1);
            // The returned course replaces the row at the position sent in the launch bundle, less
            // one, matching the offset used by the click listener.
            adapter.getDatas().set(position - 1, item);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The share dialog is reopened only when the permission helper reports the request was
        // granted, using the title and URL saved at the share click.
        if (PermsMgrUtils.onPermissionResult(permissions, grantResults)) {
            ShareUitls shareUitls = new ShareUitls();
            shareUitls.showShareDialog(this, shareTitle, shareUrl);
        }
    }
}
