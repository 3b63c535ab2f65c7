/*
 * Resets a password using a phone number, an SMS code and a new password. Tapping the code button
 * checks the phone, disables the button, starts a sixty-second countdown and requests a code. The
 * countdown's finish or a failed request re-enables the button. The complete button checks all
 * three inputs and finishes the host activity on a successful reset, and the eye icon toggles
 * whether the new password is shown.
 */
package cn.dorralia.mooc.fragment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorralia.library.common.ValidateUtil;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.utils.Toastor;

import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class FindPasswordFragment extends JuniorBaseFrag implements View.OnClickListener {

    public EditText mInputUserName;
    public EditText mInputNewPassword;
    public EditText mInputCode;
    private ImageView mVisibilityImg;
    /**
     * True while the password is masked; each toggle flips it together with the input type.
     */
    private boolean isInvisible = true;
    private TextView mGetCode;
    private RelativeLayout mGetCodeLayout;
    private GradientDrawable mBackground;
    /**
     * 1000 * 30 * 2 is 60000 ms. The timer below reads it once, when the field is initialized, and
     * ticks every 1000 ms. It starts only from a click, after initViews has set the views it
     * touches.
     */
    private int countTime = 1000 * 30 * 2;

    /*
    倒计时*/
    private CountDownTimer timer = new CountDownTimer(countTime, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, rounded down: with 59500 ms remaining the label reads
            // 重发59s.
            mGetCode.setText("重发" + millisUntilFinished / 1000 + "s");
            mGetCode.setTextColor(Color.parseColor("#ffffff"));
            mBackground.setColor(Color.parseColor("#197fee"));
        }

        @Override
        public void onFinish() {
            // The button is re-enabled only here or in the code request's error path; until then
            // the layout ignores taps.
            mGetCodeLayout.setClickable(true);
            mGetCode.setText("重新发送");
            mGetCode.setTextColor(Color.parseColor("#999999"));
            mBackground.setColor(Color.parseColor("#f2f2f2"));

            countTime = 1000 * 30 * 2;
        }
    };

    @Override
    public int setFragLayoutId() {
        return R.layout.fragment_find_password;
    }

    @Override
    public void initViews(View rootFragView) {
        super.initViews(rootFragView);

        String userName = null;
        if (getArguments() != null) {
            userName = getArguments().getString("phone");
        }

        rootFragView.findViewById(R.id.btn_complete_find_password_frag).setOnClickListener(this);
        mGetCode = (TextView) rootFragView.findViewById(R.id.tv_get_code_find_password_frag);
        mGetCodeLayout = (RelativeLayout) rootFragView.findViewById(R.id.rl_get_code_find_password_frag);
        mBackground = (GradientDrawable) mGetCodeLayout.getBackground();
        mInputUserName = (EditText) rootFragView.findViewById(R.id.edit_account_find_password_frag);
        // A phone argument is copied into the account field only when it passes the mobile check;
        // otherwise the field starts empty.
        if (userName != null && ValidateUtil.isMobilePhone(userName)) {
            mInputUserName.setText(userName);
        }
        mInputCode = (EditText) rootFragView.findViewById(R.id.edit_input_code_find_password_frag);
        mInputNewPassword = (EditText) rootFragView.findViewById(R.id.edit_new_pwd_find_password_frag);
        mVisibilityImg = (ImageView) rootFragView.findViewById(R.id.img_visibility_find_password_frag);

        mGetCodeLayout.setOnClickListener(this);
        mVisibilityImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All three inputs are read and trimmed on every click, even for the visibility toggle, so
        // a password with leading or trailing spaces is sent without them.
        String userName = mInputUserName.getText().toString().trim();
        String userPwd = mInputNewPassword.getText().toString().trim();
        String userCode = mInputCode.getText().toString().trim();

        switch (v.getId()) {
            
            case R.id.rl_get_code_find_password_frag:
                if (TextUtils.isEmpty(userName) || !ValidateUtil.isMobilePhone(userName)) {
                    Toastor.showToast("请输入正确手机号");
                } else {
                    // The button is locked and the countdown started before the request goes out,
                    // so a quick second tap sends nothing.
                    mGetCodeLayout.setClickable(false);
                    timer.start();
                    getVerifyCode(userName);
                }
                break;
            
            case R.id.img_visibility_find_password_frag:
                if (!isInvisible) {
                    mVisibilityImg.setBackgroundResource(R.mipmap.invisible);
                    mInputNewPassword.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    isInvisible = true;
                    // Changing the input type can move the cursor, so it is put back at the end of
                    // the text.
                    mInputNewPassword.setSelection(mInputNewPassword.getText().length());

                } else {
                    mVisibilityImg.setBackgroundResource(R.mipmap.visible);
                    mInputNewPassword.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    isInvisible = false;
                    mInputNewPassword.setSelection(mInputNewPassword.getText().length());
                }
                break;
            
            case R.id.btn_complete_find_password_frag:
                // Empty fields are checked before length. For example, "12345" with a phone and a
                // code gives the six-character message, while an empty code gives the empty-fields
                // message first.
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userPwd) || TextUtils.isEmpty(userCode)) {
                    Toastor.showToast("信息不能为空");
                } else if (userPwd.length() < 6) {
                    Toastor.showToast("密码不能少于6位");
                } else {
                    resetPassword(userName, userPwd, userCode);
                }
                break;
        }

    }
    
    /*
    重置密码*/

    private void resetPassword(String phoneNum, String pwd, String code) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phoneNum);
        params.put("code", code);
        params.put("userPass", pwd);
        HttpUtils.execPostReq(this, "/user/resetPwd", params,
                new JsonCallback<LzyResponse<Void>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        Toastor.showToast(response.body().resMsg);
                        // The activity closes only on success; on failure the screen stays open
                        // for another try.
                        getActivity().finish();
                    }
                });
    }

    /*
    验证码获取*/
    private void getVerifyCode(String phone) {

        // Every code request sends type "2" along with the phone number.
        String type = "2";

        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("type", type);

        HttpUtils.execPostReq(this, "/register/sendCode", params,
                new JsonCallback<LzyResponse<Void>>(this) {

                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        Toastor.showToast(response.body().resMsg);
                    }

                    @Override
                    public void onErrorSub(Response<LzyResponse<Void>> response) {
                        super.onErrorSub(response);
                        // A failed request stops the countdown early, re-enables the button and
                        // shows a retry message in the same grey idle look as onFinish.
                        timer.cancel();
                        mGetCodeLayout.setClickable(true);
                        mGetCode.setText("请稍后再试");
                        mGetCode.setTextColor(Color.parseColor("#999999"));
                        mBackground.setColor(Color.parseColor("#f2f2f2"));

                        countTime = 1000 * 30 * 2;

                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from touching the views after the fragment is destroyed.
        timer.cancel();
        mBackground.setColor(Color.parseColor("#f2f2f2"));

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FindPasswordFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FindPasswordFragment");
    }
}
