/*
 * Lets the user prove control of the phone number saved under "mobile" in preferences before
 * changing it. It shows that number masked, asks the server to send a code to it, and posts the
 * typed code for checking. A 60-second CountDownTimer drives the send button's label and colours,
 * and keeps its layout unclickable until the countdown finishes or the send fails. After a
 * successful check it opens VerifyPhoneFragment with the old number in its arguments and finishes
 * the current activity.
 */
package cn.dorralia.mooc.fragment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorralia.library.common.StringHelper;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.utils.Toastor;

import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class VerifyOldPhoneFragment extends JuniorBaseFrag implements View.OnClickListener {

    private TextView mGetCode;
    private RelativeLayout mGetCodeLayout;
    private EditText mInputCode;
    private String mMobile;
    private String mCode;
    private GradientDrawable mBackground;
    /**
     * Read once, when the timer field below is built: 60 * 1000 ms with 1000 ms ticks gives about
     * 60 onTick calls.
     */
    private int countTime = 60 * 1000;
    /**
     * Shared state: onClick starts it, and both the send-code error callback and onDestroy cancel
     * it.
     */
    private CountDownTimer timer = new CountDownTimer(countTime, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left. For example, 59999 ms / 1000 = 59, which gives "重发59s".
            mGetCode.setText("重发" + millisUntilFinished / 1000 + "s");
            mGetCode.setTextColor(Color.parseColor("#ffffff"));
            mBackground.setColor(Color.parseColor("#197fee"));
        }

        @Override
        public void onFinish() {
            // Re-enables the send layout that onClick disabled, so another code can be requested.
            mGetCodeLayout.setClickable(true);
            mGetCode.setText("重新发送");
            mGetCode.setTextColor(Color.parseColor("#999999"));
            mBackground.setColor(Color.parseColor("#f2f2f2"));
            countTime = 60 * 1000;
        }
    };

    @Override
    public int setFragLayoutId() {
        return R.layout.fragment_verify_old_phone;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        // May be null when no number is saved. The masking step and both requests check for that.
        mMobile = DorraliaPrefs.getPref().getString("mobile");
        mGetCode = (TextView) view.findViewById(R.id.tv_get_code_verify_old_phone_frag);
        mGetCodeLayout = (RelativeLayout) view.findViewById(R.id.rl_get_code_verify_old_phone_frag);
        mGetCodeLayout.setOnClickListener(this);
        // The cast requires the layout background to be a GradientDrawable. Both timer callbacks
        // recolour this one drawable.
        mBackground = (GradientDrawable) mGetCodeLayout.getBackground();
        TextView oldPhone = (TextView) view.findViewById(R.id.edit_old_phone_verify_old_phone_frag);

        if (mMobile != null) {
            oldPhone.setText(StringHelper.setHidePhone(mMobile));
        }

        mInputCode = (EditText) view.findViewById(R.id.edit_input_code_verify_old_phone_frag);
        view.findViewById(R.id.btn_complete_verify_old_phone_frag).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read on every click, including the send click, so checkMobile always sees the latest
        // trimmed input.
        mCode = mInputCode.getText().toString().trim();
        switch (v.getId()) {
            case R.id.rl_get_code_verify_old_phone_frag:
                // Disabled before the request is sent, so a second tap cannot start another
                // request while the countdown runs.
                mGetCodeLayout.setClickable(false);
                timer.start();
                getVerifyCode();
                break;
            case R.id.btn_complete_verify_old_phone_frag:
                // Blank or whitespace-only input stops here with a toast, and no request is sent.
                if (StringHelper.isEmpty(mCode)) {
                    Toastor.showToast("验证码不能为空");
                    return;
                }
                checkMobile();
                break;
        }
    }

    /**
     * Posts the stored number (left out when null) and the typed code to /user/checkMobile. Only
     * onSuccess is overridden, so failures are left to JsonCallback's own handling.
     */
    private void checkMobile() {
        HashMap<String, String> params = new HashMap<>();
        if (mMobile != null) {
            params.put("mobile", mMobile);
        }
        params.put("code", mCode);
        HttpUtils.execPostReq(this, "/user/checkMobile", params, new JsonCallback<LzyResponse<Void>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                Bundle bundle = new Bundle();
                bundle.putString("oldMobile_verifyOldPoneFrag", mMobile);
                // Passes the old number under the key VerifyPhoneFragment reads. A non-null bundle
                // puts that screen in its update-number mode instead of bind mode.
                JumpUtils.entryJunior(getActivity(), "更新手机号", VerifyPhoneFragment.class, bundle);
                // Finishes the hosting activity, so going back does not return to this step.
                getActivity().finish();
            }
        });
    }


    /**
     * Asks /register/sendCode to send a code to the stored number, with a fixed type of "3". A
     * success toast shows the server's message.
     */
    private void getVerifyCode() {
        String type = "3";
        HashMap<String, String> params = new HashMap<>();
        if (mMobile != null) {
            params.put("mobile", mMobile);
        }
        params.put("type", type);
        HttpUtils.execPostReq(this, "/register/sendCode", params, new JsonCallback<LzyResponse<Void>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                Toastor.showToast(response.body().resMsg);
            }

            @Override
            public void onErrorSub(Response<LzyResponse<Void>> response) {
                super.onErrorSub(response);
                // On failure the countdown stops early and the button is restored with a retry
                // label, instead of waiting out the full 60 seconds.
                timer.cancel();
                mGetCodeLayout.setClickable(true);
                mGetCode.setText("请点击重试");
                mGetCode.setTextColor(Color.parseColor("#999999"));
                mBackground.setColor(Color.parseColor("#f2f2f2"));
                countTime = 60 * 1000;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from updating views after the fragment is destroyed.
        timer.cancel();
        mBackground.setColor(Color.parseColor("#f2f2f2"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page analytics: this start call is paired with the end call in onPause.
        MobclickAgent.onPageStart("VerifyOldPhoneFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("VerifyOldPhoneFragment");
    }
}
