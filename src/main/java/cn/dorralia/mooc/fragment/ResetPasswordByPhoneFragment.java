/*
 * Resets the password with an SMS code sent to the mobile number saved in DorraliaPrefs, then logs
 * in again with the new password. onClick handles four views: the code button starts a 60-second
 * CountDownTimer and requests a code, the two eye icons switch the new-password fields between
 * hidden and shown, and the complete button validates the input and calls resetPassword. A
 * successful reset calls loginApp, which stores the returned LoginModule with the MD5 password set
 * on it and finishes the activity with RESULT_OK. The timer, the code button's background drawable
 * and its clickable state are shared by onClick, the timer callbacks, the send-code error handler
 * and onDestroy.
 */
package cn.dorralia.mooc.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorralia.library.common.MD5Utils;
import cn.dorralia.library.common.StringHelper;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.LoginModule;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.Toastor;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 手机号重置密码
 */

public class ResetPasswordByPhoneFragment extends JuniorBaseFrag implements View.OnClickListener {
    private RelativeLayout mGetCodeLayout;
    /**
     * The code button's background, cast to GradientDrawable in initViews. The timer recolors it
     * blue while counting, and it is set back to grey when the button is idle again.
     */
    private GradientDrawable mBackground;
    private TextView mGetCode;
    private EditText mInputCode;
    private EditText mInputNewPwd;
    private EditText mInputNewPwdAgain;

    /**
     * Read once in initViews. It is sent with both the send-code and the reset requests and shown
     * masked after a code is sent.
     */
    private String mMobile;
    private String mNewPwd;
    private LinearLayout mTipsLayout;
    private TextView mTips;
    private ImageView mVisibilityImg0;
    private ImageView mVisibilityImg1;

    /**
     * True while the matching field is hidden; both fields start hidden.
     */
    private boolean isInvisible=true;
    private boolean isInvisibleAgain=true;


    /**
     * 设定倒计时60秒
     */
    private int countTime=60000;
    /**
     * Built with a 60000 ms total and a 1000 ms interval. Each tick shows the whole seconds left:
     * for example, 42500 ms left gives 42500/1000 = 42, so the label reads 重发42s.
     */
    private CountDownTimer timer = new CountDownTimer(countTime, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mGetCode.setText("重发"+millisUntilFinished/1000+"s");
            mGetCode.setTextColor(Color.parseColor("#ffffff"));
            mBackground.setColor(Color.parseColor("#197fee"));
        }

        @Override
        public void onFinish() {
            // The button becomes clickable again when the count ends, and it returns to the idle
            // grey look.
            mGetCodeLayout.setClickable(true);
            mGetCode.setText("重新发送");
            mGetCode.setTextColor(Color.parseColor("#999999"));
            mBackground.setColor(Color.parseColor("#f2f2f2"));
            countTime=60000;
        }
    };

    @Override
    public int setFragLayoutId() {
        return R.layout.fragment_reset_password_by_phone;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        // May be null; the send-code and reset requests then leave out the mobile parameter.
        mMobile = DorraliaPrefs.getPref().getString("mobile");

        mGetCodeLayout = (RelativeLayout) view.findViewById(R.id.rl_get_code_reset_pwd_by_phone_frag);
        mBackground = (GradientDrawable) mGetCodeLayout.getBackground();

        mGetCode = (TextView) view.findViewById(R.id.tv_get_code_reset_pwd_by_phone_frag);
        mInputCode = (EditText) view.findViewById(R.id.edit_input_code_reset_pwd_by_phone_frag);
        mInputNewPwd = (EditText) view.findViewById(R.id.edit_new_pwd_reset_pwd_by_phone_frag);
        mInputNewPwdAgain = (EditText) view.findViewById(R.id.edit_pwd_again_reset_pwd_by_phone_frag);
        mTips = (TextView) view.findViewById(R.id.hint_reset_pwd_by_phone_frag);
        view.findViewById(R.id.btn_complete_reset_pwd_by_phone_frag).setOnClickListener(this);
        mVisibilityImg0 = (ImageView) view.findViewById(R.id.img_visibility0_reset_pwd_by_phone_frag);
        mVisibilityImg1 = (ImageView) view.findViewById(R.id.img_visibility1_reset_pwd_by_phone_frag);
        mTipsLayout = (LinearLayout) view.findViewById(R.id.ll_tips_reset_pwd_by_phone_frag);

        mGetCodeLayout.setOnClickListener(this);
        mVisibilityImg0.setOnClickListener(this);
        mVisibilityImg1.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All three fields are read on every click, but only the complete branch uses code and the
        // repeat value.
        String code = mInputCode.getText().toString().trim();
        this.mNewPwd = mInputNewPwd.getText().toString().trim();
        String newPwdAgain = mInputNewPwdAgain.getText().toString().trim();

        switch (v.getId()){
            case R.id.rl_get_code_reset_pwd_by_phone_frag:

                // The button is disabled before the request, so further taps are not handled until
                // onFinish or the send-code error handler enables it again.
                mGetCodeLayout.setClickable(false);
                // The countdown starts before the request returns; if the request fails,
                // onErrorSub cancels it.
                timer.start();
                getVerifyCode();

                break;

            case R.id.img_visibility0_reset_pwd_by_phone_frag:
                setVisibilityFirst();
                break;
            case R.id.img_visibility1_reset_pwd_by_phone_frag:
                setVisibilityAgain();
                break;

            case R.id.btn_complete_reset_pwd_by_phone_frag:

                // Checks run in this order: empty code or passwords, then fewer than 6 characters,
                // then a mismatch. The first failure shows a toast and returns without sending
                // anything.
                if (TextUtils.isEmpty(code)||TextUtils.isEmpty(mNewPwd)||TextUtils.isEmpty(newPwdAgain)){
                    Toastor.showToast("验证码和密码不能为空");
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

                resetPassword(code, mNewPwd);

                break;
        }
    }

    /**
     * Switches the repeat field and the second icon between the two states, logging the state it
     * switches to.
     */
    private void setVisibilityAgain() {
        if (!isInvisibleAgain){
            OkLogger.d("------不可见----");
            mVisibilityImg1.setBackgroundResource(R.mipmap.invisible);
            mInputNewPwdAgain.setInputType(129);
            isInvisibleAgain=true;
            mInputNewPwdAgain.setSelection(mInputNewPwdAgain.getText().length());
        }else {
            OkLogger.d("------可见----");
            mVisibilityImg1.setBackgroundResource(R.mipmap.visible);
            mInputNewPwdAgain.setInputType(145);
            isInvisibleAgain=false;
            mInputNewPwdAgain.setSelection(mInputNewPwdAgain.getText().length());
        }
    }

    /**
     * Same toggle, applied to the new-password field, the first icon and isInvisible.
     */
    private void setVisibilityFirst() {
        if (!isInvisible){
            OkLogger.d("------不可见----");
            mVisibilityImg0.setBackgroundResource(R.mipmap.invisible);
            mInputNewPwd.setInputType(129);
            isInvisible=true;
            mInputNewPwd.setSelection(mInputNewPwd.getText().length());
        }else {
            OkLogger.d("------可见----");
            mVisibilityImg0.setBackgroundResource(R.mipmap.visible);
            mInputNewPwd.setInputType(145);
            isInvisible=false;
            mInputNewPwd.setSelection(mInputNewPwd.getText().length());
        }
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode() {
        // A fixed type value is sent with every code request from this screen.
        String type = "5";
        HashMap<String, String> params = new HashMap<>();
        if (mMobile!=null) {
            params.put("mobile", mMobile);
        }
        params.put("type", type);

        HttpUtils.execPostReq(this, "/register/sendCode", params, new JsonCallback<LzyResponse<Void>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                // On success, the hint row appears with the number masked by setHidePhone, and the
                // server's resMsg is shown in a toast.
                mTipsLayout.setVisibility(View.VISIBLE);
                mTips.setText(StringHelper.setHidePhone(mMobile));
                Toastor.showToast(response.body().resMsg);
            }
            @Override
            public void onErrorSub(Response<LzyResponse<Void>> response) {
                // Runs the base error handling first. It then stops the countdown and enables the
                // button at once with a retry label, so the user does not wait out the 60 s.
                super.onErrorSub(response);

                timer.cancel();
                mGetCodeLayout.setClickable(true);
                mGetCode.setText("请点击重试");
                mGetCode.setTextColor(Color.parseColor("#999999"));
                mBackground.setColor(Color.parseColor("#f2f2f2"));
                countTime=60000;

            }
        });
    }

    /**
     * 重置密码
     */
    private void resetPassword(String code, String newPwd) {
        // Posts the mobile, the code and the trimmed new password. The password goes without the
        // MD5 step that loginApp uses.
        HashMap<String, String> params = new HashMap<>();
        if (mMobile!=null) {
            params.put("mobile", mMobile);
        }
        params.put("code",code);
        params.put("newPassWord",newPwd);

        HttpUtils.execPostReq(this, "/user/updatePwdWithMobile", params, new JsonCallback<LzyResponse<Void>>(this) {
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
        // Declared final because the callback below reads it. The same MD5 value is sent to the
        // login endpoint and written into the stored model.
        final String md5_32Pwd = MD5Utils.Md5_32(mNewPwd);
        String userName = DorraliaPrefs.getPref().getString("userName");
        if (userName!=null) {
            params.put("loginName", userName);
        }
        params.put("userPass", md5_32Pwd);

        HttpUtils.execPostReq(this, "/user/login", params, new JsonCallback<LzyResponse<LoginModule>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<LoginModule>> response) {

                LoginModule model = response.body().rows;
                // The hashed password is set on the returned model before it is saved under
                // login_model, so the stored model carries it.
                model.setPassword(md5_32Pwd);

                DorraliaPrefs.getPref().setUserType(model.getUserType());
                DorraliaPrefs.getPref().putModel("login_model", model);
                DorraliaPrefs.getPref().putBoolean("login_flag", true);
                // RESULT_OK is set before finish so the activity that opened this screen receives
                // it.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so no later tick updates this fragment's views, then returns the
        // button background to the idle grey.
        timer.cancel();
        mBackground.setColor(Color.parseColor("#f2f2f2"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause to record page time under the class name.
        MobclickAgent.onPageStart("ResetPasswordByPhoneFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ResetPasswordByPhoneFragment");
    }
}
