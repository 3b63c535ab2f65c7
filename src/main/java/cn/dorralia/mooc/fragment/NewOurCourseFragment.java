/*
 * Shows a paged list of courses in the pull-to-refresh list inherited from FragBaseRecy, either
 * the user's own or others' depending on the ownCourse argument. setupView hides the search box,
 * builds the adapter and listeners, and loads the first page. Refresh resets page to 1 and
 * load-more increments it, both before calling getData. getData's callback rebuilds or extends the
 * shared list and notifies the adapter. Tapping a row opens FragLessonEntry with that course.
 */
package cn.dorralia.mooc.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.CourseClassifyModel;
import cn.dorralia.mooc.model.HomeCourseListMode;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.utils.FrescoHelper;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.views.EditSearchView;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的课程
 */

public class NewOurCourseFragment extends FragBaseRecy {
    private int ownCourse; //1自己课程，0别人课程
    private CommonAdapter<HomeCourseListMode> newOurCourseModelCommonAdapter;
    /**
     * This backing list is shared by reference with the adapter, so it is changed in place and
     * then notified rather than replaced.
     */
    private List<HomeCourseListMode> newOurCourseFragmentList = new ArrayList<>();
    // Counts list requests; only the reply to the latest one is applied.
    private int reqSeq;

    @Override
    public void setupView(View rootView) {
        super.setupView(rootView);
        EditSearchView editSearchView = (EditSearchView) rootView.findViewById(R.id.edit_search);
        editSearchView.setVisibility(View.GONE);
        initView();
        getData(true);
    }

    private void getData(boolean isShow) {
        // Capturing seq before the request means that if a refresh starts while a load-more is
        // still in flight, the older reply is dropped.
        final int seq = ++reqSeq;
        Map<String, String> reqMap = new HashMap<>();
        // page and pageSize are inherited fields, and the loading listeners change page before
        // calling here.
        reqMap.put("page", String.valueOf(page));
        reqMap.put("rows", String.valueOf(pageSize));
        reqMap.put("ownCourse", String.valueOf(ownCourse));
        HttpUtils.execGetTwoReq(this, "myCourse/findMyCourseListPage",
                reqMap, new JsonCallback<LzyResponse<List<HomeCourseListMode>>>(this, isShow) {

                    @Override
                    public void onSuccess(Response<LzyResponse<List<HomeCourseListMode>>> response) {
                        if (seq != reqSeq) {
                            return;
                        }
                        // On the first page the old rows are cleared. An empty first page shows
                        // the empty view and returns before the adapter is notified.
                        if (page == 1) {
                            newOurCourseFragmentList.clear();
                            xRecyclerView.refreshComplete();
                            if (response.body().rows.size() == 0) {
                                setEmptyView("暂无相关内容", R.mipmap.icon_comm_empty);
                                return;
                            }
                        }

                        if (response.body().rows.size() > 0) {
                            xRecyclerView.loadMoreComplete();
                            newOurCourseFragmentList.addAll(response.body().rows);
                        }
                        // A short page ends paging. With pageSize 10, a reply of 7 rows sets
                        // no-more, while 10 rows keeps load-more enabled.
                        if (response.body().rows.size() < pageSize) {
                            xRecyclerView.setNoMore(true);
                        } else {
                            xRecyclerView.setNoMore(false);
                        }
                        newOurCourseModelCommonAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Response<LzyResponse<List<HomeCourseListMode>>> response) {
                        super.onError(response);
                        // A first-page failure replaces the list with a retry view, and a later
                        // page failure puts the retry on the footer. page is not rolled back, so
                        // after page 3 fails the retry asks for page 3 again.
                        if (page == 1) {
                            setErrorView("点击重新加载", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getData(false);
                                }
                            });
                            xRecyclerView.refreshComplete();
                        } else {
                            footView.setFailListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getData(false);
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void getArgumentData(){
        Bundle bundle = getArguments();
        if(bundle != null){
            // getInt returns 0 when the key is missing, so an absent argument loads others'
            // courses.
            ownCourse = bundle.getInt("ownCourse");
        }
    }

    private void initView() {
        newOurCourseModelCommonAdapter = new CommonAdapter<HomeCourseListMode>(getActivity(), R.layout.new_course_item, newOurCourseFragmentList) {
            @Override
            protected void convert(ViewHolder holder, HomeCourseListMode newOurCourseModel, int position) {

                SimpleDraweeView ivImage = (SimpleDraweeView) holder.getView(R.id.ivImage);
                FrescoHelper.loadImage(newOurCourseModel.getCoverUrl(),ivImage);

                TextView tvTile = (TextView) holder.getView(R.id.tvTitle);
                tvTile.setText(newOurCourseModel.getcName());

                TextView tvCourseName = (TextView) holder.getView(R.id.tvCourseName);
                tvCourseName.setText(newOurCourseModel.getcMajorName());

                TextView tvCreateTime = (TextView) holder.getView(R.id.tvTime);
                String createTime = newOurCourseModel.getCreateTime();
                // Only the first 10 characters are shown. A 19-character value keeps 10, and any
                // value shorter than 10 characters shows as empty text.
                if(createTime != null && createTime.length() >= 10){
                    tvCreateTime.setText(createTime.substring(0, 10));
                }else{
                    tvCreateTime.setText("");
                }

                TextView tvStudyCount = (TextView) holder.getView(R.id.tvWatchNumber);
                tvStudyCount.setText(newOurCourseModel.getStudyCount());
            }
        };
        xRecyclerView.setAdapter(newOurCourseModelCommonAdapter);
        newOurCourseModelCommonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                initItem(position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });


        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 1, which makes the success handler clear the list
                // before adding rows.
                page = 1;
                getData(false);
            }

            @Override
            public void onLoadMore() {
                page++;
                getData(false);
            }
        });
    }

    private void initItem(int position) {
        // The click position is one higher than the list index, so position 1 opens element 0.
        HomeCourseListMode homeCourseModel = newOurCourseFragmentList.get(position - 1);
        //1为自己
        if (ownCourse == 1) {
            Bundle data = new Bundle();
            data.putSerializable("flag_data", homeCourseModel);
            data.putString("courseDetailType", "courseTypeMine");
            JumpUtils.entryJunior(getActivity(), "", FragLessonEntry.class, data);
        } else {
            CourseClassifyModel courseClassifyModel = new CourseClassifyModel(homeCourseModel.getcName(), homeCourseModel.getId(), homeCourseModel.getCourseCollectId());
            Bundle data = new Bundle();
            data.putSerializable("flag_data", courseClassifyModel);
            data.putString("courseDetailType", "courseTypeMine");
            JumpUtils.entryJunior(getActivity(), "", FragLessonEntry.class, data);
        }

    }
}
