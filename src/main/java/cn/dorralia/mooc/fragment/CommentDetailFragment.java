/*
 * Shows one course discussion theme as a list header and a paged list of its replies below, with
 * like/unlike, delete and post-reply actions. getReqParams reads the theme and course ids from the
 * arguments, initViews inflates and binds the header through DisHeaderHolder and builds the
 * adapter over detailCommentModels, and loadData then requests the header detail and the first
 * page of replies. The page field drives paging: refresh resets it to 1, load-more increments it,
 * and a posted reply resets it. Deletion goes through one reused confirm dialog, with the target
 * kept in pendingCommentId/pendingType; the index parentType (-1) stands for the theme itself, and
 * deleting it closes the host activity. Actions that require login pass request code 100, and
 * onActivityResult reloads the header when that code returns OK.
 */
package cn.dorralia.mooc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.dorralia.library.common.DensityUtils;
import cn.dorralia.library.common.StringHelper;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.entities.EventMessage;
import cn.dorralia.mooc.model.DiscussDetailCommentModel;
import cn.dorralia.mooc.model.DiscussionDetailModel;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.net.JsonCommonRecyclerCallback;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.FilterEmojiTextWatcher;
import cn.dorralia.mooc.utils.FrescoHelper;
import cn.dorralia.mooc.utils.KeyboardHelper;
import cn.dorralia.mooc.utils.StringUtils;
import cn.dorralia.mooc.utils.ToastUtils;
import cn.dorralia.mooc.utils.dialog.AlertDialogHelper;
import cn.dorralia.mooc.views.DivisionItemLine;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 课程主题及主题评论详情
 */
public class CommentDetailFragment extends BaseArgumentFragment {

    /**
     * 主题ID
     */
    private String discCommentId;

    /**
     * 课程ID
     */
    private String courseId;

    @BindView(R.id.comm_recycle_list)
    XRecyclerView xRecyclerView;
    private CommonAdapter<DiscussDetailCommentModel> commentDisAdapter;// 主题评论适配器
    private List<DiscussDetailCommentModel> detailCommentModels = new ArrayList<>();// 主题评论实体

    private DisHeaderHolder disHeaderHolder;// 头部主题布局
    @BindView(R.id.ev_discuss_content)
    AppCompatEditText evDiscussContent;
    @BindView(R.id.ll_discuss_edit_comment)
    LinearLayout llDiscussEditComment;
    @BindView(R.id.ll_discuss_comment)
    LinearLayout llDiscussComment;// 评论布局
    @BindView(R.id.tv_dis_comment_count)
    TextView tvDisCommentCount;
    @BindView(R.id.tv_dis_release_comment)
    TextView tvDisReleaseComment;
    @BindView(R.id.tv_dis_click_comment)
    TextView tvDisClickComment;

    @BindView(R.id.fl_comment)
    FrameLayout flComment;

    private DiscussDetailCommentModel detailCommentModel;// 主题详情数据
    /**
     * Sentinel index for the theme itself rather than a reply; the delete callback compares the
     * pending index against it to choose between finishing the activity and removing a list row.
     */
    private int parentType = -1;// 父类索引
    private AlertDialogHelper alertDialogHelper;// 对话框提示
    /**
     * Set just before the shared dialog is shown and read in its confirm handler, because the
     * listener is created only once and cannot capture per-call arguments.
     */
    private String pendingCommentId;// 待删除的评论Id
    private int pendingType;// 待删除的索引

    @Override
    public int setFragLayoutId() {
        return R.layout.fragment_discussion_detail;
    }

    @Override
    protected void initViews() {
        // Filters emoji out of the reply text as it is typed.
        evDiscussContent.addTextChangedListener(new FilterEmojiTextWatcher(mwf.get()));
        // Inflated without a parent, because it is attached later with addHeaderView, not through
        // a layout parent.
        View view = LayoutInflater.from(mwf.get()).inflate(R.layout.layout_theme_dis_header, null, false);
        disHeaderHolder = new DisHeaderHolder();
        ButterKnife.bind(disHeaderHolder, view);
        disHeaderHolder.initView();

        // 10dp is converted to pixels so the padding is the same physical size on every screen
        // density.
        int padding = DensityUtils.dp2px(mwf.get(), 10);
        xRecyclerView.setPadding(padding, padding, padding, padding);
        xRecyclerView.setBackgroundColor(getResources().getColor(R.color.background_gray));
        xRecyclerView.setLayoutManager(new LinearLayoutManager(mwf.get()));
        xRecyclerView.addItemDecoration(new DivisionItemLine(mwf.get(), 1));

        // 适配器
        commentDisAdapter = new CommonAdapter<DiscussDetailCommentModel>(mwf.get(), R.layout.item_theme_dis_comment,
                detailCommentModels) {
            @Override
            protected void convert(ViewHolder holder, final DiscussDetailCommentModel detailCommentModel, int position) {
                TextView tvDisComContent = holder.getView(R.id.tv_dis_com_content);
                SimpleDraweeView ivDisAvatar = holder.getView(R.id.iv_dis_avatar);
                TextView tvDisUserName = holder.getView(R.id.tv_dis_user_name);
                TextView tvDisRelTime = holder.getView(R.id.tv_dis_release_time);
                TextView tvDisThemeLike = holder.getView(R.id.tv_dis_theme_like);
                TextView tvDisThemeCommon = holder.getView(R.id.tv_dis_theme_common);
                TextView tvTeacherTag = holder.getView(R.id.tv_teacher_tag);

                // The teacher tag shows only when teacherCode is 1.
                tvTeacherTag.setVisibility(detailCommentModel.getTeacherCode() == 1 ? View.VISIBLE : View.GONE);

                // 删除评论
                tvDisThemeCommon.setVisibility(View.VISIBLE);

                tvDisComContent.setText(StringHelper.getShowStr(detailCommentModel.getContent()));
                FrescoHelper.loadImage(detailCommentModel.getHeadImgUrl(), ivDisAvatar);
                tvDisUserName.setText(StringHelper.getShowStr(detailCommentModel.getChineseName()));
                tvDisRelTime.setText(StringHelper.getShowStr(detailCommentModel.getCreateTime()));

                tvDisThemeLike.setText(String.valueOf(detailCommentModel.getSupportTotal()));
                tvDisThemeLike.setSelected(detailCommentModel.getIsSupport() == 1);// 是否被点赞了

                tvDisThemeCommon.setText(String.valueOf(detailCommentModel.getCommentTotal()));
                // This overrides the unconditional VISIBLE set above: the view shows the reply's
                // comment total but acts as the delete control, so it is visible and selected only
                // when delCode is 1.
                tvDisThemeCommon.setVisibility(detailCommentModel.getDelCode() == 1 ? View.VISIBLE : View.GONE);// 是否可删除
                tvDisThemeCommon.setSelected(detailCommentModel.getDelCode() == 1);// 是否可删除
                tvDisThemeCommon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The index is looked up at click time, not taken from the bound position,
                        // so it reflects replies removed since the row was bound.
                        deleteCurrentTheme(detailCommentModel.getCommentId(), detailCommentModels.indexOf
                                (detailCommentModel));
                    }
                });// 点击直接删除评论

                tvDisThemeLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selected state mirrors whether the user has liked this reply, so one tap
                        // toggles between cancelling and creating the like.
                        if (v.isSelected())// 取消点赞
                            cancelLikeData(detailCommentModel.getCommentId(), (TextView) v);
                        else
                            clickLikeData(detailCommentModel.getCommentId(), (TextView) v);
                    }
                });
            }
        };

        xRecyclerView.setAdapter(commentDisAdapter);
        xRecyclerView.addHeaderView(view);
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads both the header and page 1 of the replies.
                page = 1;
                loadData();
            }

            @Override
            public void onLoadMore() {
                // Load-more fetches only the next reply page; the header is not reloaded.
                page++;
                getCommentList();
            }
        });
    }

    @Override
    protected void loadData() {
        // Both requests are sent one after the other without waiting. getCommentList reads
        // detailCommentModel when it builds its callback, so what it sees depends on whether the
        // header response has already been handled.
        getHeaderDisData();
        getCommentList();
    }

    /**
     * 获取详情数据
     */
    private void getHeaderDisData() {
        Map<String, String> params = new HashMap<>();
        params.put("commentId", discCommentId);
        params.put("courseId", courseId);

        HttpUtils.execPostTwoReq(this, "courseDiscuss/findDiscussCommentDetail", params, new
                JsonCallback<LzyResponse<DiscussDetailCommentModel>>(this, false) {
                    @Override
                    public void onSuccess(Response<LzyResponse<DiscussDetailCommentModel>> response) {
                        // A missing body or missing rows leaves the header as it was, with no
                        // error shown.
                        if (response.body() == null || response.body().rows == null || response.body().rows == null)
                            return;

                        detailCommentModel = response.body().rows;
                        setDetailData(detailCommentModel);
                    }

                    @Override
                    public void onError(Response<LzyResponse<DiscussDetailCommentModel>> response) {
                        // On failure the error message is toasted and used as the empty-view text,
                        // and flComment is hidden.
                        ToastUtils.show(mwf.get(), response.getException().getMessage());
                        setEmptyView(StringHelper.getShowStr(response.getException().getMessage()));
                        flComment.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 获取回复列表
     */
    private void getCommentList() {
        Map<String, String> params = new HashMap<>();
        // Replies are requested by themeId using the same id the header request sends as
        // commentId.
        params.put("themeId", discCommentId);
        params.put("courseId", courseId);
        params.put("page", String.valueOf(page));
        // Fixed page size of 10, so page 3 asks for the third block of ten replies.
        params.put("pageSize", String.valueOf(10));

        HttpUtils.execPostTwoReq(this, "courseDiscuss/findDiscussComment", params, new
                JsonCommonRecyclerCallback<LzyResponse<List<DiscussDetailCommentModel>>,
                        DiscussDetailCommentModel>(this,
                detailCommentModel == null) {

                    @Override
                    public void onSuccess(Response<LzyResponse<List<DiscussDetailCommentModel>>> response) {
                        // Passes the backing list and the response to operateSuccessData,
                        // inherited from the callback base.
                        operateSuccessData(detailCommentModels, response);
                    }

                    @Override
                    public boolean isLoadEmpty() {
                        return false;
                    }
                });
    }

    /**
     * 设置详情页数据
     *
     * @param detailModel 详情实体
     */
    private void setDetailData(DiscussDetailCommentModel detailModel) {
        // Only the content is shown as header text, because initView hides the title view.
        disHeaderHolder.tvThemeDisHContent.setText(StringHelper.getShowStr(detailModel.getContent()));
        disHeaderHolder.tvDisReleaseTime.setText(StringHelper.getShowStr(detailModel.getCreateTime()));
        disHeaderHolder.tvDisUserName.setText(StringHelper.getShowStr(detailModel.getChineseName()));
        disHeaderHolder.tvDisThemeLike.setText(String.valueOf(detailModel.getSupportTotal()));
        disHeaderHolder.tvDisThemeLike.setSelected(detailModel.getIsSupport() == 1);// 是否被点赞了
        FrescoHelper.loadImage(detailModel.getHeadImgUrl(), disHeaderHolder.ivDisAvatar);
        // When delCode is 1, it posts the label 删除 for tbEditText, otherwise an empty label. A
        // click on that action comes back as tbRClickEvent in postEventResult.
        EventBus.getDefault().post(new EventMessage("tbEditText", detailModel.getDelCode() == 1 ? "删除" : ""));

        // The reply count shown comes from the header detail, not from the size of the loaded
        // list.
        tvDisCommentCount.setText(String.valueOf(detailModel.getCommentTotal()));
    }

    @Override
    protected void postEventResult(@NonNull EventMessage message) {
        // “删除”按钮事件
        if ("tbRClickEvent".equals(message.type) && getClass().getSimpleName().equals(message.result)) {
            // Passing parentType marks the theme itself as the target, so a successful delete
            // finishes the activity.
            deleteCurrentTheme(discCommentId, parentType);
        }
    }

    @Override
    protected void getReqParams(Bundle bundle) {
        // With no bundle, both ids stay null and are sent as null parameter values.
        if (bundle != null) {
            discCommentId = bundle.getString("discCommentId");// 主题详情评论Id
            courseId = bundle.getString("discCourseId");// 课程Id
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code passed to hasLogin, so returning OK from that flow refetches the
        // header, including its like state.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            getHeaderDisData();
        }
    }

    /**
     * 取消点赞
     *
     * @param id     id 主题或评论Id
     * @param textView   控件文本
     */
    private void cancelLikeData(String id, final TextView textView) {
        Map<String, String> params = new HashMap<>();
        // The same themeId key is used whether the id belongs to the theme or to a reply.
        params.put("themeId", id);

        HttpUtils.execPostTwoReq(this, "courseDiscuss/cancelDiscussSupport", params, new
                JsonCallback<LzyResponse<DiscussionDetailModel>>(this, false) {
                    @Override
                    public void onSuccess(Response<LzyResponse<DiscussionDetailModel>> response) {
                        // The server message is toasted on every success response. The count and
                        // selection change only when resCode is 1 and rows is present.
                        ToastUtils.show(mwf.get(), response.body().resMsg);
                        if (response.body().resCode == 1 && response.body().rows != null) {
                            // The count is recomputed from the view's current text instead of
                            // being refetched; clearing selection makes the next tap a like.
                            textView.setText(StringUtils.getStringNumber(StringUtils.TotalType.MINUS, textView
                                    .getText().toString()));
                            textView.setSelected(false);
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<DiscussionDetailModel>> response) {
                        ToastUtils.show(mwf.get(), response.getException().getMessage());
                    }
                });
    }

    /**
     * 点赞
     *
     * @param id 主题Id或评论Id
     * @param textView   控件文本显示
     */
    private void clickLikeData(String id, final TextView textView) {
        // Stops here when hasLogin returns false; its request code 100 is the one onActivityResult
        // checks.
        if (!DorraliaPrefs.getPref().hasLogin(getActivity(), 100))
            return;
        Map<String, String> params = new HashMap<>();
        params.put("themeId", id);

        HttpUtils.execPostTwoReq(this, "courseDiscuss/createDiscussSupport", params, new
                JsonCallback<LzyResponse<Object>>(this, false) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Object>> response) {
                        ToastUtils.show(mwf.get(), response.body().resMsg);
                        if (response.body().resCode == 1 && response.body().rows != null) {
                            // Same local update as cancelLikeData but with PLUS, and selection is
                            // set so the next tap cancels.
                            textView.setText(StringUtils.getStringNumber(StringUtils.TotalType.PLUS, textView
                                    .getText().toString()));
                            textView.setSelected(true);
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<Object>> response) {
                        ToastUtils.show(mwf.get(), response.getException().getMessage());
                    }
                });
    }

    /**
     * 删除当前主题
     *
     * @param commentId 主题Id
     */
    private void deleteCurrentTheme(final String commentId, final int type) {
        if (!DorraliaPrefs.getPref().hasLogin(getActivity(), 100))
            return;

        // The dialog and its listener are built once and reused by every later delete.
        if (alertDialogHelper == null) {
            alertDialogHelper = new AlertDialogHelper(mwf.get());
            alertDialogHelper.setMsg("是否删除该条评论？");
            alertDialogHelper.setAlertListener(new AlertDialogHelper.AlertConfirmCancelListener() {
                @Override
                public void confirm() {
                    // Copies the pending target into finals when the user confirms, so the
                    // response handler uses this deletion's values even if another delete is
                    // started before the response arrives.
                    final String deleteId = pendingCommentId;
                    final int deleteIndex = pendingType;
                    Map<String, String> params = new HashMap<>();
                    params.put("courseId", courseId);// 课程Id
                    params.put("commentId", deleteId);// 评论Id或主题Id

                    HttpUtils.execPostTwoReq(CommentDetailFragment.this, "courseDiscuss/delDiscussComment", params,
                            new JsonCallback<LzyResponse<Object>>(CommentDetailFragment.this, false) {
                                @Override
                                public void onSuccess(Response<LzyResponse<Object>> response) {
                                    ToastUtils.show(mwf.get(), response.body().resMsg);
                                    if (response.body().resCode != 1 || response.body().rows ==
                                            null)
                                        return;
                                    // Index -1 (parentType) means the theme was deleted, so the
                                    // host activity finishes. An in-range index removes that
                                    // reply; for example, index 2 of 5 replies leaves 4. Any other
                                    // index leaves the list unchanged.
                                    if (deleteIndex == parentType) {
                                        mwf.get().finish();
                                    } else if (deleteIndex >= 0 && deleteIndex < detailCommentModels.size()) {
                                        detailCommentModels.remove(deleteIndex);
                                        commentDisAdapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void onError(Response<LzyResponse<Object>> response) {
                                    ToastUtils.show(mwf.get(), response.getException().getMessage());
                                }
                            });
                }

                @Override
                public void cancel() {
                }
            });
        }
        pendingCommentId = commentId;
        pendingType = type;
        // The pending fields are set before show, so confirm always reads the most recent request.
        alertDialogHelper.show();
    }

    /**
     * 发表回复
     */
    private void releaseComment() {
        // The keyboard is hidden before the login check, so it closes even when posting is
        // refused.
        KeyboardHelper.hideSoftInput(mwf.get());
        if (!DorraliaPrefs.getPref().hasLogin(getActivity(), 100))
            return;

        String content = evDiscussContent.getText().toString();
        // Only null or zero-length text is rejected here; whitespace-only content is still sent.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(mwf.get(), "请填写评论内容");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("themeId", discCommentId);// 评论Id
        params.put("courseId", courseId);// 课程Id
        params.put("content", content);

        HttpUtils.execPostTwoReq(this, "courseDiscuss/createDiscussComment", params, new
                JsonCallback<LzyResponse<Object>>(this, false) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Object>> response) {
                        ToastUtils.show(mwf.get(), response.body().resMsg);
                        if (response.body().resCode != 1)
                            return;
                        // After a successful post, the input is cleared, the editor collapses back
                        // to the comment bar, and the reply list reloads from page 1.
                        evDiscussContent.setText("");
                        resetEditComment();
                        page = 1;
                        getCommentList();// 重新加载数据列表
                    }

                    @Override
                    public void onError(Response<LzyResponse<Object>> response) {
                        ToastUtils.show(mwf.get(), response.getException().getMessage());
                    }
                });
    }

    /**
     * 显示编辑控件
     */
    private void showEditComment() {
        // Toggles the editor: if the comment bar is visible, the editor opens; otherwise the bar
        // returns.
        showEditComment(llDiscussComment.getVisibility() == View.VISIBLE);
    }

    private void showEditComment(boolean isShowEdit) {
        // The bar and the editor are mutually exclusive. Opening the editor focuses the input and
        // shows the keyboard, and closing it moves focus back to the bar.
        llDiscussComment.setVisibility(isShowEdit ? View.GONE : View.VISIBLE);
        llDiscussEditComment.setVisibility(!isShowEdit ? View.GONE : View.VISIBLE);
        if (isShowEdit)
            KeyboardHelper.getFocuseShowKeyBoard(mwf.get(), evDiscussContent);
        else
            llDiscussComment.requestFocus();
    }

    /**
     * 重置编辑控件
     */
    private void resetEditComment() {
        showEditComment(false);
    }

    @Override
    public void downEvent(View v, MotionEvent ev) {
        // A touch outside the edit area while an EditText is focused hides the keyboard and
        // collapses the editor.
        if (isShouldHideKeyboard(v, ev)) {
            KeyboardHelper.hideSoftInput(mwf.get());
            resetEditComment();
        }
    }

    /**
     * Returns true only for an EditText and a touch outside llDiscussEditComment's bounds as read
     * from getLocationInWindow. The comparisons are strict, so a touch exactly on an edge counts
     * as outside. For example, with the layout at top 1500 and height 150, a touch at y 1200
     * returns true.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            llDiscussEditComment.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + llDiscussEditComment.getHeight(),
                    right = left + llDiscussEditComment.getWidth();
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @OnClick({R.id.tv_dis_click_comment, R.id.tv_dis_release_comment})
    void click(View view) {
        // Both buttons require login before any action, including just opening the editor.
        if (!DorraliaPrefs.getPref().hasLogin(getActivity(), 100))
            return;

        switch (view.getId()) {
            case R.id.tv_dis_click_comment:
                showEditComment();
                break;
            case R.id.tv_dis_release_comment:
                releaseComment();// 发表回复
                break;
        }
    }

    /**
     * 主题头部布局
     */
    class DisHeaderHolder {
        /**
         * Fields filled by the binding class for the inflated header layout.
         */
        @BindView(R.id.tv_theme_dis_h_title)
        TextView tvThemeDisHTitle;
        @BindView(R.id.tv_theme_dis_h_content)
        TextView tvThemeDisHContent;
        @BindView(R.id.iv_dis_avatar)
        SimpleDraweeView ivDisAvatar;
        @BindView(R.id.tv_dis_user_name)
        TextView tvDisUserName;
        @BindView(R.id.tv_dis_release_time)
        TextView tvDisReleaseTime;
        @BindView(R.id.tv_dis_comment_header)
        TextView tvDisCommentHeader;
        @BindView(R.id.tv_dis_theme_like)
        TextView tvDisThemeLike;

        @OnClick(R.id.tv_dis_theme_like)
        void clickLike(View view) {
            if (tvDisThemeLike.isSelected())// 取消点赞
                cancelLikeData(discCommentId, (TextView) view);
            else
                clickLikeData(discCommentId, (TextView) view);
        }

        /**
         * Must run after binding: it hides the title view and labels the section above the replies
         * as 全部回复.
         */
        public void initView() {
            tvThemeDisHTitle.setVisibility(View.GONE);
            tvDisCommentHeader.setText("全部回复");
        }
    }
}
