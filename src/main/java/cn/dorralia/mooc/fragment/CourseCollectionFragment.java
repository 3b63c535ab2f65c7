/*
 * Shows the user's collected courses as a paged list. setupView builds the adapter, requests page
 * one and hooks refresh and load-more to initList, which posts the current page and operationType
 * to the course list endpoint and merges the rows into list, the adapter's backing data. Tapping a
 * row opens the lesson screen, either directly or after an authorization check depending on the
 * stored buyState. Tapping the heart icon calls cancelCourse to un-collect the course and drop it
 * from the list. page, pageSize, xRecyclerView and footView are inherited, and every request path
 * shares them.
 */
package cn.dorralia.mooc.fragment;

import android.net.Uri;
import android.os.Bundle;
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
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.DataAuthUtils;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.views.EditSearchView;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * @Description: 课程收藏
 */

public class CourseCollectionFragment extends FragBaseRecy {

    /**
     * Backed by list, so adding to or clearing list changes what the adapter shows once it is
     * notified.
     */
    private CommonAdapter<CourseClassifyModel> adapter;
    private List<CourseClassifyModel> list = new ArrayList<>();
    /**
     * Never reassigned in this class, so every list request carries "2".
     */
    private String operationType = "2";
    // Counts list requests; only the reply to the latest one is applied.
    private int reqSeq;

    @Override
    public void setupView(View rootView){
        // The base setup runs before xRecyclerView is used here, since that field is inherited
        // rather than found in this class.
        super.setupView(rootView);
        xRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        EditSearchView editSearchView = (EditSearchView)rootView.findViewById(R.id.edit_search);
        // The search box in this layout is hidden, since this list offers no search.
        editSearchView.setVisibility(View.GONE);
        // The adapter must exist before setAdapter and before the first request, whose reply calls
        // adapter methods.
        initAdapter();
        xRecyclerView.setAdapter(adapter);
        initList(false);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, final int position) {
                // The item is read from the adapter's data at position - 1, and both the heart
                // branch and the row branch use it.
                final CourseClassifyModel item = adapter.getDatas().get(position - 1);
                if (view.getId() == R.id.ivHeart) {
                    //取消收藏课程
                    cancelCourse(position, item);
                } else {
                    // A missing buyState reads as 1, so by default the lesson opens without an
                    // authorization check.
                    if (DorraliaPrefs.getPref().getInt("buyState", 1) == 1) {
                        //直接进入课程
                        Bundle bundle = new Bundle();
                        // Only positions of one or more attach the course, so position 0 would
                        // open the lesson screen with an empty bundle.
                        if (position >= 1) {
                            bundle.putSerializable("flag_data", item);
                        }
                        JumpUtils.entryJunior(getActivity(), "", FragLessonEntry.class, bundle);
                    } else {
                        //需要校验权限,参数无用
                        DataAuthUtils authUtils = new DataAuthUtils();
                        // checkBjgmAuth receives this fragment and the item; the lesson screen
                        // opens only when it invokes the callback, with the same bundle as the
                        // direct path.
                        authUtils.checkBjgmAuth(CourseCollectionFragment.this, item, new IDataCallback() {
                            @Override
                            public void onItemClick(Object data) {
                                //课程权限校验回调
                                Bundle bundle = new Bundle();
                                if (position >= 1) {
                                    bundle.putSerializable("flag_data", item);
                                }
                                JumpUtils.entryJunior(getActivity(), "", FragLessonEntry.class, bundle);
                            }
                        });
                    }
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
                // Resetting to page 1 makes the reply clear list before adding rows.
                page = 1;
                initList(false);
            }

            @Override
            public void onLoadMore() {
                // page is advanced before the request, so onSuccess sees the number of the page
                // being loaded.
                page++;
                initList(false);
            }
        });

    }

    private void initAdapter() {
        adapter = new CommonAdapter<CourseClassifyModel>(getActivity(), R.layout.course_collection_item, list) {
            @Override
            protected void setListener(final ViewGroup parent, final ViewHolder viewHolder, int viewType) {
                super.setListener(parent, viewHolder, viewType);
                viewHolder.getView(R.id.ivHeart).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps that arrive before setOnItemClickListener has run find no listener
                        // and are ignored.
                        if (mOnItemClickListener != null) {
                            int position = viewHolder.getAdapterPosition();
                            mOnItemClickListener.onItemClick(v, viewHolder, position);
                        }
                    }
                });
            }

            @Override
            protected void convert(ViewHolder viewHolder, CourseClassifyModel item, final int position) {
                final CourseClassifyModel mCourseClassifyModel = item;
                SimpleDraweeView mSimpleDraweeView = viewHolder.getView(R.id.picture);
                //显示图片
                if (!StringHelper.isEmpty(mCourseClassifyModel.getCoverUrl())) {
                    Uri uri = Uri.parse(mCourseClassifyModel.getCoverUrl());
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(uri)
                            .setAutoPlayAnimations(true)
                            .build();
                    mSimpleDraweeView.setController(controller);
                }

                //课程名
                TextView tvTitle = viewHolder.getView(R.id.tvTitle);
                tvTitle.setText(mCourseClassifyModel.getcName());

                //课程大类
                TextView tvType = viewHolder.getView(R.id.tvType);
                tvType.setText(mCourseClassifyModel.getMajorName());

                //收藏按钮
                ImageView ivHeart = (ImageView) viewHolder.getView(R.id.ivHeart);
                ivHeart.setVisibility(View.VISIBLE);

                //收藏时间
                TextView tvTimeType = (TextView) viewHolder.getView(R.id.tvTimeType);
                tvTimeType.setText(getResources().getText(R.string.collection));
                TextView tvTime = (TextView) viewHolder.getView(R.id.tvTime);
                // Only values longer than 10 characters are shown, trimmed to their first 10. For
                // example, a 19-character value shows characters 0 to 9, while a value of exactly
                // 10 characters shows nothing.
                if (mCourseClassifyModel.getCollectionTime().length() > 10) {
                    tvTime.setText(mCourseClassifyModel.getCollectionTime().substring(0, 10));
                } else {
                    tvTime.setText("");
                }
            }
        };
    }

    private void initList(boolean isShow) {
        // Each call takes a new number. For example, if a refresh issues request 3 while request 2
        // is still pending, the reply to 2 sees reqSeq 3 and is dropped, so an old page cannot mix
        // into the new list.
        final int seq = ++reqSeq;
        Map<String, String> params = new HashMap<>(3);
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("operationType", operationType);
        HttpUtils.execPostReq(this, "/course/getCourseList", params, new JsonCallback<LzyResponse<List<CourseClassifyModel>>>(this, isShow) {
            @Override
            public void onSuccess(Response<LzyResponse<List<CourseClassifyModel>>> response) {
                if (seq != reqSeq) {
                    return;
                }
                // On the first page the old rows are cleared; an empty reply shows the empty view
                // and returns before the load-more and paging steps.
                if (page == 1) {
                    list.clear();
                    xRecyclerView.refreshComplete();
                    if (response.body().rows.size() == 0) {
                        setEmptyView("暂无收藏记录", R.mipmap.nscbg, "快去找到自己喜爱的课程吧");
                        return;
                    }
                }
                xRecyclerView.loadMoreComplete();
                if (response.body().rows.size() > 0) {
                    list.addAll(response.body().rows);
                }
                // A page shorter than pageSize means the end was reached, but "no more" is set
                // only when more than 4 items are listed; a full page re-enables loading more.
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
                // The base error handling runs before the stale check, so it also happens for
                // replies to superseded requests.
                super.onError(response);
                if (seq != reqSeq) {
                    return;
                }
                // A failed first page replaces the list with a retry view, and a failed later page
                // puts a retry on the footer. page is not rolled back, so either retry requests
                // the same page again.
                if (page == 1) {
                    setErrorView("点击重新加载", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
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
     * Un-collects the course (type "2"). On success it marks the item with collect id "0" and
     * removes that item locally if it is still in the list.
     */
    private void cancelCourse(final int position, final CourseClassifyModel item) {
        Map<String,String> map = new HashMap<>(2);
        String courseId = String.valueOf(item.getId());
        map.put("type", "2");
        map.put("courseId", courseId);
        HttpUtils.execPostReq(this, "/course/collectCourse", map, new JsonCallback<LzyResponse<Void>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                OkLogger.d("TAG", response.toString());
                item.setCourseCollectId("0");
                // Removing by object rather than by index keeps this correct even if rows shifted
                // while the request was pending.
                adapter.getDatas().remove(item);
                adapter.notifyDataSetChanged();
                Toast.makeText(getActivity(), "取消收藏成功", Toast.LENGTH_LONG).show();

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd under the same page name, so the analytics SDK can match the start
        // and end of the visit.
        MobclickAgent.onPageStart("CourseCollectionFragment"); //统计页面
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CourseCollectionFragment");
    }
}
