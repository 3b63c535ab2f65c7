/*
 * Lists the discussion topics of one course in pages of 10 and lets the user open a topic or start
 * a new one. getReqParams takes the course id from the arguments bundle. getData is reached from
 * loadData, refresh, load-more and the callback's retry hooks; it stops when the id is missing and
 * otherwise requests the current page. Replies are merged into discussionModels, the adapter's
 * backing list, through operateSuccessData. Each row keeps its model as the item view's tag, so
 * the click handler reads the topic and course ids without position arithmetic.
 */
package cn.dorralia.mooc.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.dorralia.library.common.StringHelper;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.DiscussionDetailModel;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCommonRecyclerCallback;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.FrescoHelper;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.views.DivisionItemLine;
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
 * 课程讨论列表
 */

public class CourseDiscussListFragment extends BaseArgumentFragment {

    @BindView(R.id.comm_recycle_list)
    XRecyclerView xRecyclerView;

    /**
     * Shared by the adapter and by operateSuccessData, which fills it from each reply.
     */
    private List<DiscussionDetailModel.DiscussInfoBean> discussionModels = new ArrayList<>();
    private CommonAdapter<DiscussionDetailModel.DiscussInfoBean> titleTimeAdapter;
    /**
     * Null until getReqParams finds discCourseId; getData and createDiscuss return early while it
     * is empty.
     */
    private String courseId;

    @Override
    public int setFragLayoutId() {
        return R.layout.fragment_course_discuss_list;
    }

    @Override
    protected void initViews() {
        titleTimeAdapter = new CommonAdapter<DiscussionDetailModel.DiscussInfoBean>(getActivity(), R.layout.item_course_discuss, discussionModels) {
            @Override
            protected void convert(ViewHolder holder, DiscussionDetailModel.DiscussInfoBean detailModel, int position) {
                TextView tvCourseDisTitle = holder.getView(R.id.tv_course_dis_h_title);
                TextView tvCourseDisContent = holder.getView(R.id.tv_course_dis_h_content);
                SimpleDraweeView ivCourseDisAvatar = holder.getView(R.id.iv_course_dis_avatar);
                TextView tvCourseDisName = holder.getView(R.id.tv_course_dis_user_name);
                TextView tvCourseDisTime = holder.getView(R.id.tv_course_dis_release_time);
                tvCourseDisTitle.setText(StringHelper.getShowStr(detailModel.getTitle()));
                tvCourseDisContent.setText(StringHelper.getShowStr(detailModel.getContent()));
                tvCourseDisTime.setText(StringHelper.getShowStr(detailModel.getCreateTime()));
                tvCourseDisName.setText(StringHelper.getShowStr(detailModel.getChineseName()));
                FrescoHelper.loadImage(detailModel.getHeadImgUrl(), ivCourseDisAvatar);
                // The click listener reads this tag back, so it is set on every bind to match the
                // row's current model.
                holder.itemView.setTag(detailModel);

            }
        };
        xRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        xRecyclerView.setAdapter(titleTimeAdapter);
        xRecyclerView.addItemDecoration(new DivisionItemLine(getContext(), 1));
        titleTimeAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Any row whose tag is not a discussion model is ignored.
                if (holder.itemView.getTag() instanceof DiscussionDetailModel.DiscussInfoBean) {
                    DiscussionDetailModel.DiscussInfoBean discussInfoBean = (DiscussionDetailModel.DiscussInfoBean) holder.itemView.getTag();
                    String discussId = discussInfoBean.getDiscussId();
                    Bundle bundle = new Bundle();
                    bundle.putString("discThemeId", discussId);
                    bundle.putString("discCourseId", String.valueOf(discussInfoBean.getCourseId()));
                    bundle.putString("tbTitle", "主题详情");
                    JumpUtils.entryContentJunior(mwf.get(), DiscussionDetailFragment.class, bundle);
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
                // Refresh restarts from page 1; load-more advances page before requesting it.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                page++;
                getData();
            }
        });
    }

    private void getData() {
        // Without a course id no request is made.
        if (TextUtils.isEmpty(courseId)) {
            StringHelper.getShowStr(getText(R.string.req_data_error).toString());
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        // Page size is fixed at 10 rows per request.
        params.put("rows", String.valueOf(10));
        params.put("courseId", courseId);
        // The second argument is true only while discussionModels is empty, that is for the first
        // load; once rows exist it is false.
        HttpUtils.execGetTwoReq(this, "courseDiscuss/findDiscussByPage", params, new JsonCommonRecyclerCallback<LzyResponse<List<DiscussionDetailModel.DiscussInfoBean>>, DiscussionDetailModel.DiscussInfoBean>(this, discussionModels.size() >= 1 ? false : true) {

            @Override
            public void onSuccess(Response<LzyResponse<List<DiscussionDetailModel.DiscussInfoBean>>> response) {
                operateSuccessData(discussionModels, response);
            }

            @Override
            public boolean isAutoError() {
                return true;
            }

            @Override
            public void resetData() {
                page = 1;
                getData();
            }

            @Override
            public void reloadData() {
                getData();
            }
        });
    }

    @Override
    protected void loadData() {
        getData();
    }

    @Override
    protected void getReqParams(Bundle bundle) {
        if (bundle != null) {
            courseId = bundle.getString("discCourseId");
        }
    }

    @OnClick(R.id.iv_course_create_discuss)
    void createDiscuss(View view) {
        //新建课程讨论
        if (TextUtils.isEmpty(courseId)) {
            StringHelper.getShowStr(getText(R.string.req_data_error).toString());
            return;
        }
        // Starting a discussion needs a logged-in user; when hasLogin returns false, nothing opens
        // here.
        if (DorraliaPrefs.getPref().hasLogin(mwf.get())) {
            Bundle bundle = new Bundle();
            bundle.putString("discCourseId", courseId);
            bundle.putString("tbTitle", "新建讨论");
            bundle.putString("tbRSel", "1");
            bundle.putString("tbRText", "提交");
            JumpUtils.entryContentJunior(mwf.get(), NewDiscussionFragment.class, bundle);
        }
    }
}
