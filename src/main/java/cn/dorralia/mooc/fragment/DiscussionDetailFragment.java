/*
 * Shows one discussion theme as a list header (title, content, author, like count) above a paged
 * list of comments, and lets the user like or unlike the theme or a comment, post a comment, and
 * delete the theme. getReqParams reads the theme and course ids that every request uses. initViews
 * builds the header holder, adapter and refresh listener. loadData then requests the header and
 * the first comment page side by side. The inherited page counter is shared by refresh, load-more
 * and comment posting. Like, post and delete actions go through hasLogin with request code 100,
 * and an OK result for that code reloads the header.
 */
package cn.dorralia.mooc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.utils.KeyboardHelper;
import cn.dorralia.mooc.utils.StringUtils;
import cn.dorralia.mooc.utils.ToastUtils;
import cn.dorralia.mooc.utils.dialog.AlertDialogHelper;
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

import org.greenrobot.eventbus.EventBus;

public class DiscussionDetailFragment extends BaseArgumentFragment {

    @BindView(R.id.comm_recycle_list)
    XRecyclerView xRecyclerView;
    @BindView(R.id.tv_dis_comment_count)
    TextView tvDisCommentCount;
    @BindView(R.id.tv_dis_release_comment)
    TextView tvDisReleaseComment;
    @BindView(R.id.tv_dis_click_comment)
    TextView tvDisClickComment;
    @BindView(R.id.ll_discuss_comment)
    LinearLayout llDiscussComment;
    @BindView(R.id.ev_discuss_content)
    AppCompatEditText evDiscussContent;
    @BindView(R.id.ll_discuss_edit_comment)
    LinearLayout llDiscussEditComment;
    @BindView(R.id.fl_comment)
    FrameLayout flComment;

    /**
     * Its view fields stay null until initViews binds them; setDetailData writes into them.
     */
    private DisHeaderHolder disHeaderHolder;
    private String discussionId;
    private String courseId;
    /**
     * Passed to the comment adapter and handed to operateSuccessData on every comment response, so
     * it must remain the list the adapter was built with.
     */
    private List<DiscussDetailCommentModel> detailCommentModels = new ArrayList<>();
    private CommonAdapter<DiscussDetailCommentModel> commentDisAdapter;
    /**
     * Null until the first header response succeeds; getCommentList reads it to pick its
     * callback's second argument.
     */
    private DiscussionDetailModel.DiscussInfoBean discussInfo;
    /**
     * Created on the first delete request and reused afterwards, so the message and listener are
     * set only once.
     */
    private AlertDialogHelper alertDialogHelper;

    @Override
    public int setFragLayoutId() {
        return R.layout.fragment_discussion_detail;
    }

    @Override
    protected void initViews() {
        evDiscussContent.addTextChangedListener(new FilterEmojiTextWatcher(mwf.get()));
        // Inflated without a parent because it is attached later through addHeaderView, not to a
        // container here.
        View viewHeader = LayoutInflater.from(mwf.get()).inflate(R.layout.layout_theme_dis_header, null, false);
        disHeaderHolder = new DisHeaderHolder();
        // Fills the holder's view fields and routes debounced taps on its like view to clickLike.
        ButterKnife.bind(disHeaderHolder, viewHeader);

        // Ten dp converted to pixels for this screen, applied equally to all four sides.
        int padding = DensityUtils.dp2px(mwf.get(), 10);
        xRecyclerView.setPadding(padding, padding, padding, padding);
        xRecyclerView.setBackgroundColor(getResources().getColor(R.color.background_gray));
        xRecyclerView.setLayoutManager(new LinearLayoutManager(mwf.get()));
        xRecyclerView.addItemDecoration(new DivisionItemLine(mwf.get(), 1));
        commentDisAdapter = new CommonAdapter<DiscussDetailCommentModel>(mwf.get(),
                R.layout.item_theme_dis_comment, detailCommentModels) {
            @Override
            protected void convert(ViewHolder holder, final DiscussDetailCommentModel detailCommentModel, int position) {
                final TextView tvDisComContent = holder.getView(R.id.tv_dis_com_content);
                final SimpleDraweeView ivDisAvatar = holder.getView(R.id.iv_dis_avatar);
                final TextView tvDisUserName = holder.getView(R.id.tv_dis_user_name);
                final TextView tvDisRelTime = holder.getView(R.id.tv_dis_release_time);
                final TextView tvDisThemeLike = holder.getView(R.id.tv_dis_theme_like);
                final TextView tvDisThemeCommon = holder.getView(R.id.tv_dis_theme_common);
                final TextView tvTeacherTag = holder.getView(R.id.tv_teacher_tag);
                // Only a teacher code of exactly 1 shows the tag; any other value sets GONE, so a
                // recycled row never keeps the previous row's tag.
                tvTeacherTag.setVisibility(detailCommentModel.getTeacherCode() == 1 ? View.VISIBLE : View.GONE);
                // Set on every bind, so a recycled row whose comment counter had been hidden
                // elsewhere shows it again.
                tvDisThemeCommon.setVisibility(View.VISIBLE);

                tvDisComContent.setText(StringHelper.getShowStr(detailCommentModel.getContent()));
                FrescoHelper.loadImage(detailCommentModel.getHeadImgUrl(), ivDisAvatar);
                tvDisUserName.setText(StringHelper.getShowStr(detailCommentModel.getChineseName()));
                tvDisRelTime.setText(StringHelper.getShowStr(detailCommentModel.getCreateTime()));
                tvDisThemeLike.setText(String.valueOf(detailCommentModel.getSupportTotal()));
                // The selected state records whether this comment is liked, and the click listener
                // below reads it to choose between cancelling and creating a like.
                tvDisThemeLike.setSelected(detailCommentModel.getIsSupport() == 1);
                tvDisThemeCommon.setText(String.valueOf(detailCommentModel.getCommentTotal()));
                // A new listener per bind captures this row's model, so a recycled view acts on
                // the comment it currently shows.
                tvDisThemeLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The comment's own id is sent as the themeId parameter; on success only
                        // the tapped TextView's number and selection change.
                        if (v.isSelected())
                            cancelLikeData(String.valueOf(detailCommentModel.getCommentId()),
                                    (TextView) v);
                        else
                            clickLikeData(String.valueOf(detailCommentModel.getCommentId()),
                                    (TextView) v);
                    }
                });
                // The tag carries the model to the item click listener, which reads it back
                // instead of looking it up by position.
                holder.itemView.setTag(detailCommentModel);
            }
        };
        commentDisAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Views whose tag is not a comment model are ignored, so only rows filled by
                // convert open the reply detail.
                final Object tag = holder.itemView.getTag();
                if (tag instanceof DiscussDetailCommentModel) {
                    final DiscussDetailCommentModel detailCommentModel = (DiscussDetailCommentModel) tag;
                    Bundle bundle = new Bundle();
                    // The comment id and the comment's own course id go to CommentDetailFragment
                    // under these bundle keys.
                    bundle.putString("discCommentId", String.valueOf(detailCommentModel.getCommentId()));
                    bundle.putString("discCourseId", String.valueOf(detailCommentModel.getCourseId()));
                    JumpUtils.entryContentJunior(mwf.get(), "回复详情", CommentDetailFragment.class, bundle);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        // The adapter is set before the header is added; the header holds the theme views that
        // setDetailData fills.
        xRecyclerView.setAdapter(commentDisAdapter);
        xRecyclerView.addHeaderView(viewHeader);
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh resets the page to 1 and reloads both the header and the comments
                // through loadData.
                page = 1;
                loadData();
            }

            @Override
            public void onLoadMore() {
                // Load-more advances the page before the request, so it fetches the next ten
                // comments; the header is not fetched again.
                page++;
                getCommentList();
            }
        });
    }

    @Override
    protected void loadData() {
        // Both requests start without waiting for each other, so the first comment request can be
        // sent while discussInfo is still null.
        getHeaderDisData();
        getCommentList();
    }

    @Override
    protected void getReqParams(Bundle bundle) {
        // With no bundle both ids stay null and are put into every request's parameters as null.
        if (bundle != null) {
            discussionId = bundle.getString("discThemeId");
            courseId = bundle.getString("discCourseId");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 100, the code passed to every hasLogin call here,
        // refreshes the header.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            getHeaderDisData();
        }
    }

    private void getHeaderDisData() {
        final Map<String, String> params = new HashMap<>();
        params.put("discussId", discussionId);
        params.put("courseId", courseId);
        HttpUtils.execPostTwoReq(this, "courseDiscuss/toDiscussDetail", params,
                new JsonCallback<LzyResponse<DiscussionDetailModel>>(this, false) {
                    @Override
                    public void onSuccess(Response<LzyResponse<DiscussionDetailModel>> response) {
                        // Each step of the chain is checked, so a reply without discuss info
                        // leaves the header and the menu unchanged.
                        if (response.body() != null && response.body().rows != null && response.body().rows.getDiscussInfo() != null) {
                            final DiscussionDetailModel discussionDetailModel = response.body().rows;
                            discussInfo = response.body().rows.getDiscussInfo();
                            setDetailData(discussInfo);
                            // An isDel of 1 sends the delete label, and any other value sends an
                            // empty string.
                            EventBus.getDefault().post(new EventMessage("tbEditText",
                                    discussionDetailModel.getIsDel() == 1 ? "删除" : ""));// 控制菜单按钮
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<DiscussionDetailModel>> response) {
                        // A failed header load shows the exception message as a toast and as the
                        // empty view, and hides the comment frame.
                        ToastUtils.show(mwf.get(), response.getException().getMessage());
                        setEmptyView(StringHelper.getShowStr(response.getException().getMessage()));
                        flComment.setVisibility(View.GONE);
                    }
                });
    }

    private void getCommentList() {
        final Map<String, String> params = new HashMap<>();
        params.put("themeId", discussionId);
        params.put("courseId", courseId);
        // The shared page counter: onRefresh and a successful post reset it to 1, and onLoadMore
        // increments it.
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(10));
        HttpUtils.execPostTwoReq(this, "courseDiscuss/findDiscussComment", params,
                new JsonCommonRecyclerCallback<LzyResponse<List<DiscussDetailCommentModel>>, DiscussDetailCommentModel>(this, discussInfo == null) {
                    @Override
                    public void onSuccess(Response<LzyResponse<List<DiscussDetailCommentModel>>> response) {
                        // The shared comment list is handed over together with this page's
                        // response.
                        operateSuccessData(detailCommentModels, response);
                    }

                    @Override
                    public boolean isLoadEmpty() {
                        // Returns false whatever the response holds.
                        return false;
                    }
                });
    }

    /**
     * Fills each header view and the bottom comment count from one info bean. The like view's
     * selection comes from isSupport == 1, and clickLike reads it later to choose cancel or
     * create.
     */
    private void setDetailData(final DiscussionDetailModel.DiscussInfoBean detailModel) {
        disHeaderHolder.tvThemeDisHTitle.setText(StringHelper.getShowStr(detailModel.getTitle()));
        disHeaderHolder.tvThemeDisHContent.setText(StringHelper.getShowStr(detailModel.getContent()));
        disHeaderHolder.tvDisReleaseTime.setText(StringHelper.getShowStr(detailModel.getCreateTime()));
        disHeaderHolder.tvDisUserName.setText(StringHelper.getShowStr(detailModel.getChineseName()));
        disHeaderHolder.tvDisThemeLike.setText(String.valueOf(detailModel.getSupportTotal()));
        disHeaderHolder.tvDisThemeLike.setSelected(detailModel.getIsSupport() == 1);
        FrescoHelper.loadImage(detailModel.getHeadImgUrl(), disHeaderHolder.ivDisAvatar);
        // The comment count comes from the header bean, not from the number of comments loaded so
        // far.
        tvDisCommentCount.setText(String.valueOf(detailModel.getCommentTotal()));
    }

    @Override
    protected void postEventResult(@NonNull EventMessage message) {
        // Reacts only to right toolbar clicks whose result equals this class's simple name, so
        // events meant for other fragments are ignored.
        if ("tbRClickEvent".equals(message.type) && getClass().getSimpleName().equals(message.result)) {
            if (DorraliaPrefs.getPref().hasLogin(getActivity(), 100)) {
                // The dialog is created on the first qualifying event only; later events reuse it.
                if (alertDialogHelper == null) {
                    alertDialogHelper = new AlertDialogHelper(mwf.get());
                    alertDialogHelper.setMsg("是否删除该条主题？");
                    alertDialogHelper.setAlertListener(new AlertDialogHelper.AlertConfirmCancelListener() {
                        @Override
                        public void confirm() {
                            deleteCurrentTheme();
                        }

                        @Override
                        public void cancel() {
                        }
                    });
                }
                // Shown on each qualifying event once login is confirmed, including the first.
                alertDialogHelper.show();
            }
        }
    }

    /**
     * Used by both the header and the comment rows, so the id under themeId is either the theme id
     * or a comment id.
     */
    private void cancelLikeData(String id, final TextView textView) {
        final Map<String, String> params = new HashMap<>();
        params.put("themeId", id);
        HttpUtils.execPostTwoReq(this, "courseDiscuss/cancelDiscussSupport", params,
                new JsonCallback<LzyResponse<DiscussionDetailModel>>(this, false) {
                    @Override
                    public void onSuccess(Response<LzyResponse<DiscussionDetailModel>> response) {
                        // The server message is toasted on each success, even when resCode is not
                        // 1.
                        ToastUtils.show(mwf.get(), response.body().resMsg);
                        // The count changes only for resCode 1 with non-null rows, and it is
                        // decremented from the displayed text rather than reloaded; for example,
                        // "12" becomes the MINUS result of StringUtils.getStringNumber.
                        if (response.body().resCode == 1 && response.body().rows != null) {
                            textView.setText(StringUtils.getStringNumber(StringUtils.TotalType.MINUS,
                                    textView.getText().toString()));
                            textView.setSelected(false);
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<DiscussionDetailModel>> response) {
                        ToastUtils.show(mwf.get(), response.getException().getMessage());
                    }
                });
    }

    private void clickLikeData(String id, final TextView textView) {
        // Liking needs a login; without one the method returns before any request is sent.
        if (!DorraliaPrefs.getPref().hasLogin(getActivity(), 100)) {
            return;
        }
        final Map<String, String> params = new HashMap<>();
        params.put("themeId", id);
        HttpUtils.execPostTwoReq(this, "courseDiscuss/createDiscussSupport", params,
                new JsonCallback<LzyResponse<Object>>(this, false) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Object>> response) {
                        ToastUtils.show(mwf.get(), response.body().resMsg);
                        // Same rule as cancelling: only resCode 1 with rows present bumps the
                        // shown count with PLUS and marks the view selected.
                        if (response.body().resCode == 1 && response.body().rows != null) {
                            textView.setText(StringUtils.getStringNumber(StringUtils.TotalType.PLUS,
                                    textView.getText().toString()));
                            textView.setSelected(true);
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<Object>> response) {
                        ToastUtils.show(mwf.get(), response.getException().getMessage());
                    }
                });
    }

    private void deleteCurrentTheme() {
        // Login is checked again here because confirm runs later, after the dialog has been shown.
        if (!DorraliaPrefs.getPref().hasLogin(getActivity(), 100)) {
            return;
        }
        final Map<String, String> params = new HashMap<>();
        // Only discussId is sent; courseId is not part of this request.
        params.put("discussId", discussionId);
        HttpUtils.execPostTwoReq(this, "courseDiscuss/delDiscussInfo", params,
                new JsonCallback<LzyResponse<Object>>(this, false) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Object>> response) {
                        ToastUtils.show(mwf.get(), response.body().resMsg);
                        // The activity closes only for resCode 1 with non-null rows; otherwise the
                        // toast is the only feedback.
                        if (response.body().resCode == 1 && response.body().rows != null) {
                            // 销毁当前页面
                            mwf.get().finish();
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<Object>> response) {
                        ToastUtils.show(mwf.get(), response.getException().getMessage());
                    }
                });
    }

    /**
     * Header view holder; its generated binding fills these fields and calls clickLike on
     * debounced taps of the like view.
     */
    class DisHeaderHolder {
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
        @BindView(R.id.tv_dis_theme_like)
        TextView tvDisThemeLike;

        @OnClick({R.id.tv_dis_theme_like})
        void clickLike(View view) {
            // Passes the theme's discussionId, while comment rows pass their commentId; the
            // selected state picks cancel or create.
            if (view.isSelected())
                cancelLikeData(discussionId, (TextView) view);
            else
                clickLikeData(discussionId, (TextView) view);
        }
    }

    /**
     * One handler serves both the collapsed comment prompt and the send button.
     */
    @OnClick({R.id.tv_dis_click_comment, R.id.tv_dis_release_comment})
    void click(View view) {
        // The login check comes before either branch, so a logged-out tap neither opens the editor
        // nor sends anything.
        if (!DorraliaPrefs.getPref().hasLogin(getActivity(), 100)) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_dis_click_comment:
                showEditComment();
                break;
            case R.id.tv_dis_release_comment:
                releaseComment();
                break;
        }
    }

    private void releaseComment() {
        // The keyboard is hidden before the login check, so it closes even when the post goes no
        // further.
        KeyboardHelper.hideSoftInput(mwf.get());
        if (!DorraliaPrefs.getPref().hasLogin(getActivity(), 100)) {
            return;
        }
        final String content = evDiscussContent.getText().toString();
        // Empty input stops with a toast and sends nothing; text made only of spaces is not empty
        // and is sent.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(mwf.get(), "请填写评论内容");
            return;
        }
        final Map<String, String> params = new HashMap<>();
        params.put("themeId", discussionId);
        params.put("courseId", courseId);
        params.put("content", content);
        HttpUtils.execPostTwoReq(this, "courseDiscuss/createDiscussComment", params,
                new JsonCallback<LzyResponse<Object>>(this, false) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Object>> response) {
                        ToastUtils.show(mwf.get(), response.body().resMsg);
                        // Any resCode other than 1 leaves the input, the editor and the list as
                        // they are.
                        if (response.body().resCode != 1)
                            return;
                        // On success the input is cleared, the editor collapses and comments
                        // reload from page 1.
                        evDiscussContent.setText("");
                        resetEditComment();
                        page = 1;
                        getCommentList();
                    }

                    @Override
                    public void onError(Response<LzyResponse<Object>> response) {
                        ToastUtils.show(mwf.get(), response.getException().getMessage());
                    }
                });
    }

    private void showEditComment() {
        // Toggles by current visibility: when the collapsed bar is visible the editor opens,
        // otherwise it closes.
        showEditComment(llDiscussComment.getVisibility() == View.VISIBLE);
    }

    private void showEditComment(boolean isShowEdit) {
        // On each call one panel becomes VISIBLE and the other GONE.
        llDiscussComment.setVisibility(isShowEdit ? View.GONE : View.VISIBLE);
        llDiscussEditComment.setVisibility(isShowEdit ? View.VISIBLE : View.GONE);
        if (isShowEdit) {
            // The edit box gets focus and the keyboard when the editor opens.
            KeyboardHelper.getFocuseShowKeyBoard(mwf.get(), evDiscussContent);
        } else {
            // Focus moves to the collapsed bar when the editor closes, so the edit box loses it.
            llDiscussComment.requestFocus();
        }
    }

    private void resetEditComment() {
        showEditComment(false);
    }

    @Override
    public void downEvent(View v, MotionEvent ev) {
        // A down event outside the editor panel while v is an EditText hides the keyboard and
        // collapses back to the prompt bar.
        if (isShouldHideKeyboard(v, ev)) {
            KeyboardHelper.hideSoftInput(mwf.get());
            resetEditComment();
        }
    }

    /**
     * Returns true only when v is an EditText and the touch lies outside the editor panel's
     * rectangle. The bounds are strict, so a touch exactly on an edge counts as outside. Example:
     * a panel at left 0, top 1500, 1080 wide and 150 high gives true for y 1400, false for x 500
     * and y 1520, and true for y 1650.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            // Reads the panel's top-left corner in window coordinates; the right and bottom edges
            // add its width and height.
            llDiscussEditComment.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + llDiscussEditComment.getHeight(), right = left
                    + llDiscussEditComment.getWidth();
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }
}
