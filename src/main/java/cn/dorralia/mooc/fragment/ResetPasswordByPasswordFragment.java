/*
 * Lets a signed-in user change the password by typing the old one and the new one twice, then
 * signs in again with the new one. Clicks from the three eye icons and the complete button all
 * arrive at onClick, which reads the three fields each time. An icon tap flips one field's flag
 * and input type, while the button validates the input and calls resetPassword. A successful reset
 * chains to loginApp, which posts the new password hashed with MD5, stores the returned login data
 * in DorraliaPrefs, sets RESULT_OK and closes the host activity.
 */
package cn.dorralia.mooc.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.dorralia.library.common.MD5Utils;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.LoginModule;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.Toastor;

import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 旧密码输入界面
 */

public class ResetPasswordByPasswordFragment extends JuniorBaseFrag implements View.OnClickListener {
    /**
     * Old, new and repeated new password fields; the three images below are their show/hide icons
     * in the same order (0 old, 1 new, 2 repeat).
     */
    private EditText mInputOldPwd;
    private EditText mInputNewPwd;
    private EditText mInputNewPwdAgain;
    private ImageView mVisibilityImg0;
    private ImageView mVisibilityImg1;
    private ImageView mVisibilityImg2;

    /**
     * Copied from the fields on every click. resetPassword sends both, and loginApp later hashes
     * mNewPwd, so the login uses whatever the most recent click captured.
     */
    private String mOldPwd;
    private String mNewPwd;
    /**
     * Each flag is true while its field is hidden. All start true, so the first tap on an icon
     * takes the else branch and shows the text.
     */
    private boolean isInvisible=true;
    private boolean isInvisibleNew=true;
    private boolean isInvisibleAgain=true;

    @Override
    public int setFragLayoutId() {
        return R.layout.fragment_reset_password_by_pwd;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        mInputOldPwd = (EditText) view.findViewById(R.id.edit_old_pwd_reset_pwd_by_pwd_frag);
        mInputNewPwd = (EditText) view.findViewById(R.id.edit_new_pwd_reset_pwd_by_pwd_frag);
        mInputNewPwdAgain = (EditText) view.findViewById(R.id.edit_pwd_again_reset_pwd_by_pwd_frag);
        view.findViewById(R.id.btn_complete_reset_pwd_by_pwd_frag).setOnClickListener(this);
        mVisibilityImg0 = (ImageView) view.findViewById(R.id.img_visibility0_reset_pwd_by_pwd_frag);
        mVisibilityImg1 = (ImageView) view.findViewById(R.id.img_visibility1_reset_pwd_by_pwd_frag);
        mVisibilityImg2 = (ImageView) view.findViewById(R.id.img_visibility2_reset_pwd_by_pwd_frag);

        mVisibilityImg0.setOnClickListener(this);
        mVisibilityImg1.setOnClickListener(this);
        mVisibilityImg2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read before the switch, so icon taps also refresh mOldPwd and mNewPwd. Because of trim,
        // a password made only of spaces counts as empty.
        this.mOldPwd = mInputOldPwd.getText().toString().trim();
        this.mNewPwd = mInputNewPwd.getText().toString().trim();
        String newPwdAgain = mInputNewPwdAgain.getText().toString().trim();
        switch (v.getId()){
            case R.id.img_visibility0_reset_pwd_by_pwd_frag:
                setVisibility();
                break;
            case R.id.img_visibility1_reset_pwd_by_pwd_frag:
                setVisibilityFirst();
                break;
            case R.id.img_visibility2_reset_pwd_by_pwd_frag:
                setVisibilityAgain();
                break;

            case R.id.btn_complete_reset_pwd_by_pwd_frag:

                // Checks run in this order and stop at the first failure: empty, then length, then
                // match. Example: new "abc12" and repeat "abc12" (5 characters each) pass the
                // empty check but stop at the length check with a toast.
                if (TextUtils.isEmpty(mOldPwd)||TextUtils.isEmpty(mNewPwd)||TextUtils.isEmpty(newPwdAgain)){
                    Toastor.showToast("密码不能为空");
                    return;
                }

                if (mNewPwd.length()<6||newPwdAgain.length()<6){
                    Toastor.showToast("密码不能少于6位");
                    return;
                }

                if (!mNewPwd.equals(newPwdAgain)){
                    Toastor.showToast("新密码输入不一致");
                    return;
                }
                resetPassword();
                break;
        }
    }

    /**
     * Switches the repeat field between two input types and swaps the icon image to match the new
     * state.
     */
    private void setVisibilityAgain() {
        if (!isInvisibleAgain){
            mVisibilityImg2.setBackgroundResource(R.mipmap.invisible);
            mInputNewPwdAgain.setInputType(129);
            isInvisibleAgain=true;
            // Puts the cursor after the last character once the input type has changed.
            mInputNewPwdAgain.setSelection(mInputNewPwdAgain.getText().length());
        }else {
            mVisibilityImg2.setBackgroundResource(R.mipmap.visible);
            mInputNewPwdAgain.setInputType(145);
            isInvisibleAgain=false;
            mInputNewPwdAgain.setSelection(mInputNewPwdAgain.getText().length());
        }
    }

    /**
     * Same toggle as setVisibilityAgain, applied to the new-password field, the second icon and
     * isInvisibleNew.
     */
    private void setVisibilityFirst() {
        if (!isInvisibleNew){
            mVisibilityImg1.setBackgroundResource(R.mipmap.invisible);
            mInputNewPwd.setInputType(129);
            isInvisibleNew=true;
            mInputNewPwd.setSelection(mInputNewPwd.getText().length());
        }else {
            mVisibilityImg1.setBackgroundResource(R.mipmap.visible);
            mInputNewPwd.setInputType(145);
            isInvisibleNew=false;
            mInputNewPwd.setSelection(mInputNewPwd.getText().length());
        }
    }

    /**
     * Same toggle, applied to the old-password field, the first icon and isInvisible.
     */
    private void setVisibility() {
        if (!isInvisible){
            mVisibilityImg0.setBackgroundResource(R.mipmap.invisible);
            mInputOldPwd.setInputType(129);
            isInvisible=true;
            mInputOldPwd.setSelection(mInputOldPwd.getText().length());
        }else {
            mVisibilityImg0.setBackgroundResource(R.mipmap.visible);
            mInputOldPwd.setInputType(145);
            isInvisible=false;
            mInputOldPwd.setSelection(mInputOldPwd.getText().length());
        }
    }

    /**
     * 重置密码
     */
    private void resetPassword() {
        // Both passwords are sent as trimmed, without the MD5 step that loginApp applies.
        HashMap<String, String> params = new HashMap<>();
        params.put("oldPassWord",mOldPwd);
        params.put("newPassWord",mNewPwd);

        // Only onSuccess is overridden here; a successful reset goes straight on to the automatic
        // login.
        HttpUtils.execPostReq(this, "/user/resetPassWord", params, new JsonCallback<LzyResponse<Void>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                loginApp();
            }
        });
    }
    /**
     * 自动登录
     */
    private void loginApp() {
        HashMap<String, String> params = new HashMap<>();
        // The login request carries MD5Utils.Md5_32 of the new password rather than the trimmed
        // text itself.
        String md5_32Pwd = MD5Utils.Md5_32(mNewPwd);
        String userName = DorraliaPrefs.getPref().getString("userName");
        // When no user name is stored, loginName is left out, but the request is still sent.
        if (userName!=null) {
            params.put("loginName", userName);
        }
        params.put("userPass", md5_32Pwd);

        HttpUtils.execPostReq(this, "/user/login", params, new JsonCallback<LzyResponse<LoginModule>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<LoginModule>> response) {
                // Saves the user type, the whole LoginModule under login_model and login_flag
                // true, then the two ids. setResult runs before finish so the caller sees
                // RESULT_OK.
                DorraliaPrefs.getPref().setUserType(response.body().rows.getUserType());
                DorraliaPrefs.getPref().putModel("login_model", response.body().rows);
                DorraliaPrefs.getPref().putBoolean("login_flag", true);
                getActivity().setResult(Activity.RESULT_OK);
                DorraliaPrefs.getPref().putString("oldUserId",response.body().rows.getOldUserId());
                DorraliaPrefs.getPref().putInt("userId",response.body().rows.getUserId());
                getActivity().finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so MobclickAgent records time on this page under the
        // class name.
        MobclickAgent.onPageStart("ResetPasswordByPasswordFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ResetPasswordByPasswordFragment");
    }
}
