/*
 * Lets a user write a discussion title and body for one course, posts them to the server, and then
 * opens the new discussion's detail page. The course id arrives through getReqParams. Submitting
 * is triggered by a toolbar right-click EventMessage that names this class, after which
 * commitDiscussionData validates, serializes and sends the input. On a successful reply it starts
 * DiscussionDetailFragment and finishes the host activity.
 */
package cn.dorralia.mooc.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnTouch;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.entities.EventMessage;
import cn.dorralia.mooc.model.CreatDiscussSucModel;
import cn.dorralia.mooc.model.LoginModule;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.FilterEmojiTextWatcher;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.utils.KeyboardHelper;
import cn.dorralia.mooc.utils.ToastUtils;

import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewDiscussionFragment extends BaseArgumentFragment {
    @BindView(R.id.et_new_discussion_title)
    AppCompatEditText etNewDiscussionTitle;
    @BindView(R.id.et_new_discussion_content)
    AppCompatEditText etNewDiscussionContent;

    /**
     * Replaced by the "discCourseId" argument. If the bundle lacks that key it becomes null, which
     * String.format writes as the text "null" in the request URL.
     */
    private String courseId = "";

    @Override
    public int setFragLayoutId() {
        return R.layout.fragment_new_discussion;
    }

    @Override
    protected void initViews() {
        // One emoji-filtering watcher is shared by both input fields.
        FilterEmojiTextWatcher filterEmojiTextWatcher = new FilterEmojiTextWatcher(mwf.get());
        etNewDiscussionTitle.addTextChangedListener(filterEmojiTextWatcher);
        etNewDiscussionContent.addTextChangedListener(filterEmojiTextWatcher);
    }

    @Override
    protected void loadData() {
    }

    private void commitDiscussionData() {
        KeyboardHelper.hideSoftInput(mwf.get());
        String discTitle = etNewDiscussionTitle.getText().toString();
        String discContent = etNewDiscussionContent.getText().toString();
        // Both fields must be non-empty. Otherwise a toast names the missing field, checking the
        // title first, so with both empty it asks for the title.
        if (!TextUtils.isEmpty(discTitle) && !TextUtils.isEmpty(discContent)) {
            Map<String, String> params = new HashMap<>();
            try {
                // The two fields go to the server as one JSON string under the single form key
                // "discussInfo". If building it fails, the request still goes out without that
                // key.
                JSONObject jsonObjectData = new JSONObject();
                jsonObjectData.put("title", discTitle);
                jsonObjectData.put("content", discContent);
                params.put("discussInfo", jsonObjectData.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LoginModule loginModule = DorraliaPrefs.getPref().getModel("login_model", LoginModule.class);
            // With no stored login model, nothing is sent and no message is shown.
            if (loginModule != null) {
                String netUrl = String.format("courseDiscuss/createDiscuss?token=%1$s&courseId=%2$s", loginModule.getToken(), courseId);
                HttpUtils.execPostTwoReq(this, netUrl,
                        params, new JsonCallback<LzyResponse<CreatDiscussSucModel>>(this, true) {
                            @Override
                            public void onSuccess(Response<LzyResponse<CreatDiscussSucModel>> response) {
                                ToastUtils.show(mwf.get(), response.body().resMsg);
                                // The server message is always shown. Navigation happens only for
                                // resCode 1 with a non-null body carrying the new discussion id.
                                if (response.body().resCode == 1 && response.body().rows != null) { //跳转详情主题
                                    String discThemeId = response.body().rows.getDiscussId();
                                    Bundle data = new Bundle();
                                    data.putString("discThemeId", discThemeId);
                                    data.putString("discCourseId", courseId);
                                    data.putString("tbTitle", "主题详情");
                                    JumpUtils.entryContentJunior(mwf.get(), DiscussionDetailFragment.class, data);
                                    // Finishing the host activity closes this editor once the
                                    // detail page has been requested.
                                    mwf.get().finish();
                                }
                            }

                            @Override
                            public void onError(Response<LzyResponse<CreatDiscussSucModel>> response) {
                                ToastUtils.show(mwf.get(), response.getException().getMessage());
                            }
                        });
            }
        } else {
            ToastUtils.show(mwf.get(), "请输入" + (TextUtils.isEmpty(discTitle) ? "标题" : "内容"));
        }
    }

    /**
     * @param str 需要过滤的字符串
     *            除去其中的\字符
     */
    public String removeEscape(String str) {
        // The pattern is a regex matching one backslash, so "a\b" becomes "ab".
        return str.replaceAll("\\\\", "");
    }

    @Override
    protected void postEventResult(@NonNull EventMessage result) {
        if ("tbRClickEvent".equals(result.type)) {
            // Only events whose result equals this class's simple name trigger a submit, so the
            // same toolbar event sent for another screen is ignored.
            if (getClass().getSimpleName().equals(result.result)) {
                commitDiscussionData();
            }
        }
    }

    @Override
    protected void getReqParams(Bundle bundle) {
        if (bundle != null) {
            courseId = bundle.getString("discCourseId");
        }
    }

    @OnTouch({R.id.et_new_discussion_title, R.id.et_new_discussion_content})
    boolean getFocuseShowKeyboard(View view) {
        KeyboardHelper.getFocuseShowKeyBoard(mwf.get(), (EditText) view);
        // Returning false leaves the touch unconsumed, so the EditText still handles it normally
        // for focus and cursor placement.
        return false;
    }
}
