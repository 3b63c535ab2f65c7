/*
 * Lets a user request a verification code and enter a new password twice, with a 60-second resend
 * countdown that also restyles the code button. The code request reads the saved mobile number and
 * email from preferences; on success it shows the email in masked form, and on failure it cancels
 * the countdown and re-enables the button. The complete button validates the three inputs before
 * calling resetPassword.
 */
package cn.dorralia.mooc.fragment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorralia.library.common.StringHelper;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.Toastor;

import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ResetPasswordByEmailFragment extends JuniorBaseFrag implements View.OnClickListener {

    private TextView mGetCode;
    private EditText mInputCode;
    private EditText mInputNewPwd;
    private EditText mInputNewPwdAgain;
    private LinearLayout mTipsLayout;
    private TextView mTips;
    private RelativeLayout mGetCodeLayout;
    /**
     * The code layout's background cast to GradientDrawable, so the layout must use a shape
     * drawable. The timer, the error path and onDestroy recolor it.
     */
    private GradientDrawable mBackground;
    private int countTime = 60000;

    @Override
    public int setFragLayoutId() {
        return R.layout.fragment_reset_password_by_email;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        mGetCodeLayout = (RelativeLayout) view.findViewById(R.id.rl_get_code_reset_pwd_by_email_frag);
        mBackground = (GradientDrawable) mGetCodeLayout.getBackground();
        mGetCode = (TextView) view.findViewById(R.id.tv_get_code_reset_pwd_by_email_frag);
        mInputCode = (EditText) view.findViewById(R.id.edit_input_code_reset_pwd_by_email_frag);
        mInputNewPwd = (EditText) view.findViewById(R.id.edit_new_pwd_reset_pwd_by_email_frag);
        mInputNewPwdAgain = (EditText) view.findViewById(R.id.edit_pwd_again_reset_pwd_by_email_frag);
        view.findViewById(R.id.btn_complete_reset_pwd_by_email_frag).setOnClickListener(this);
        mTips = (TextView) view.findViewById(R.id.hint_reset_pwd_by_email_frag);
        mTipsLayout = (LinearLayout) view.findViewById(R.id.ll_tips_reset_pwd_by_email_frag);

        mGetCodeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_get_code_reset_pwd_by_email_frag:
                // Disabled until the countdown finishes or the request fails, so the countdown
                // cannot be restarted mid-run.
                mGetCodeLayout.setClickable(false);
                timer.start();
                getVerifyCode();
                break;
            case R.id.btn_complete_reset_pwd_by_email_frag:
                String code = mInputCode.getText().toString().trim();
                String newPwd = mInputNewPwd.getText().toString().trim();
                String newPwdAgain = mInputNewPwdAgain.getText().toString().trim();

                // Checks run in order: any field empty, either password under 6 characters, then
                // mismatch. Two matching 5-character passwords still get the length toast.
                if (TextUtils.isEmpty(code) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(newPwdAgain)) {
                    Toastor.showToast("验证码和密码不能为空");
                } else if (newPwd.length() < 6 || newPwdAgain.length() < 6) {
                    Toastor.showToast("密码不能少于6位");
                } else if (!newPwd.equals(newPwdAgain)) {
                    Toastor.showToast("新密码输入不一致");
                } else {
                    resetPassword();
                }

                break;
            default:
                break;
        }
    }


    private void resetPassword() {

    }


    private void getVerifyCode() {
        HashMap<String, String> params = new HashMap<>();
        // Both values come from saved preferences; mobile is added only when present, and the
        // request type is always "5".
        String email = DorraliaPrefs.getPref().getString("email");
        String mobile = DorraliaPrefs.getPref().getString("mobile");
        if (mobile != null) {
            params.put("mobile", mobile);
        }
        String type = "5";
        params.put("type", type);
        HttpUtils.execPostReq(this, "/register/sendCode",
                params, new JsonCallback<LzyResponse<Void>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        // The email read before the request is captured here, and the tip appears
                        // only when one was saved.
                        if (email != null) {
                            mTipsLayout.setVisibility(View.VISIBLE);
                            // The email is shown masked rather than in full.
                            mTips.setText(StringHelper.setHideEmail(email));
                        }
                    }

                    @Override
                    public void onErrorSub(Response<LzyResponse<Void>> response) {
                        // Restores the idle button state so the user can request again without
                        // waiting out the countdown.
                        timer.cancel();
                        mGetCodeLayout.setClickable(true);
                        mGetCode.setText("请稍后再试");
                        mGetCode.setTextColor(Color.parseColor("#999999"));
                        mBackground.setColor(Color.parseColor("#f2f2f2"));
                        countTime = 60000;
                    }
                });


    }

    private CountDownTimer timer = new CountDownTimer(countTime, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // With 45000 ms left, the label shows 45 seconds, in white on the blue active
            // background.
            mGetCode.setText("重发" + millisUntilFinished / 1000 + "s");
            mGetCode.setTextColor(Color.parseColor("#ffffff"));
            mBackground.setColor(Color.parseColor("#197fee"));
        }

        @Override
        public void onFinish() {
            // Returns the button to its grey idle look and makes it clickable again.
            mGetCodeLayout.setClickable(true);
            mGetCode.setText("重新发送");
            mGetCode.setTextColor(Color.parseColor("#999999"));
            mBackground.setColor(Color.parseColor("#f2f2f2"));
            countTime = 60000;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending ticks after destruction and leaves the shared background in its idle grey.
        timer.cancel();
        mBackground.setColor(Color.parseColor("#f2f2f2"));
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟页面统计
        MobclickAgent.onPageStart("ResetPasswordByEmailFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟页面统计
        MobclickAgent.onPageEnd("ResetPasswordByEmailFragment");
    }

}
