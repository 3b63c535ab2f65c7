/*
 * Fragment that signs a user in with a mobile number and an SMS code. initViews wires the fields
 * and may prefill the number; onClick copies both fields into mMobile and mCode, then either
 * requests a code while a 60-second countdown locks the send link, or posts the number and code to
 * a state check. When the check reports a total of 0, a dialog asks for teacher or student and
 * that choice is sent as a type; otherwise the code logs in directly. Both login paths save the
 * returned model and a login flag in prefs, set RESULT_OK and back out.
 */
package cn.dorralia.mooc.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.dorralia.library.base.ToolbarFragment;
import cn.dorralia.library.common.StringHelper;
import cn.dorralia.library.common.ValidateUtil;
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
import java.util.Map;

/**
 * 手机直接登录,没有账号的手机会自动注册
 */

public class LoginByMobileFrag extends JuniorBaseFrag implements View.OnClickListener {

    public static final int REQUEST_CODE = 0x44d1;
    private EditText inputMobile;
    private EditText inputCode;

    private TextView tvGetCode;

    /**
     * Sixty seconds in milliseconds; it is declared above the timer field so it already holds
     * 60000 when the timer initializer runs.
     */
    private int countTime = 60 * 1000;
    /**
     * Overwritten on every click; loginApp(View) reads these later, so the dialog path sends the
     * text from the last click before the dialog.
     */
    private String mMobile;
    private String mCode;

    @Override
    public int setFragLayoutId() {
        return R.layout.fragment_login_by_mobile;
    }

    @Override
    public void initViews(View mRootView) {
        super.initViews(mRootView);

        // The "phone" argument is optional; phone stays null without arguments or without that
        // key.
        String phone = null;
        if (getArguments() != null) {
            phone = getArguments().getString("phone");
        }
        // Hides the toolbar title shadow only when the toolbar fragment provides one.
        ToolbarFragment tbFrag = mwf.get().getToolbarFrag();
        View shadow = tbFrag.getTitleShadow();
        if (shadow != null)
            shadow.setVisibility(View.GONE);

        inputMobile = (EditText) mRootView.findViewById(R.id.edit_mobile_login_by_mobile);
        // A prefilled number is used only if it passes the mobile-phone check; otherwise the field
        // keeps its layout default.
        if (phone != null) {
            if (ValidateUtil.isMobilePhone(phone))
                inputMobile.setText(phone);
        }

        inputMobile.setOnClickListener(this);
        inputCode = (EditText) mRootView.findViewById(R.id.edit_code_login_by_mobile);
        inputCode.setOnClickListener(this);
        mRootView.findViewById(R.id.btn_login_by_mobile).setOnClickListener(this);

        tvGetCode = (TextView) mRootView.findViewById(R.id.tv_get_code_login_by_mobile);
        tvGetCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both fields are read on every click, whichever view was tapped, so the fields stay in
        // step with what is on screen.
        mMobile = inputMobile.getText().toString().trim();
        mCode = inputCode.getText().toString().trim();
        switch (v.getId()) {
            case R.id.tv_get_code_login_by_mobile:
                if (!ValidateUtil.isMobilePhone(mMobile)) {
                    Toastor.showToast("请输入正确手机号");
                } else {
                    //倒计时
                    tvGetCode.setClickable(false);
                    timer.start();
                    getVerifyCode(mMobile);
                }
                break;
            case R.id.btn_login_by_mobile:
                // Only the code is checked here; the mobile is passed on as typed.
                if (StringHelper.isEmpty(mCode)) {
                    Toastor.showToast("验证码不能为空");
                } else {
                    checkMobileState(mMobile, mCode);
                }
                break;
            default:
                break;
        }
    }


    private void checkMobileState(final String mobile, final String code) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("dynamicCode", code);
        HttpUtils.execPostReq(this, "/user/checkMobileState", params, new JsonCallback<LzyResponse<LoginModule>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<LoginModule>> response) {
                // A total of 0 leads to the user-type dialog; any other total logs in with the
                // same mobile and code and no type.
                if (response.body().total == 0) {
                    chooseUserType();
                } else {
                    loginApp(mobile, code);

                }
            }
        });
    }

    private void loginApp(String mobile, String code) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("dynamicCode", code);
        HttpUtils.execPostReq(this, "/user/mobileRegister", params, new JsonCallback<LzyResponse<LoginModule>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<LoginModule>> response) {

                LoginModule model = response.body().rows;
                DorraliaPrefs.getPref().setUserType(model.getUserType());
                DorraliaPrefs.getPref().putModel("login_model", model);
                DorraliaPrefs.getPref().putBoolean("login_flag", true);
                // The result is set before the back press so the calling activity can see
                // RESULT_OK when this screen closes.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().onBackPressed();
            }
        });
    }

    private void chooseUserType() {
        CommDialog dialog = new CommDialog();
        // Not cancelable, so the dialog closes only through one of its two buttons.
        dialog.setCancelable(false);
        dialog.setDialogLayout(R.layout.common_dialog_layout)
                .setItemText(R.id.tvPrompt, "请选择您的身份类型")
                .setClickListener(R.id.btCancel, "老师", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loginApp(v);
                    }
                }).setClickListener(R.id.btSure, "学生", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginApp(v);
            }
        })
                .show(getFragmentManager(), "tag");
    }

    private void loginApp(View v) {
        String loginType;
        // btCancel (teacher) sends type "1"; any other view, here btSure (student), sends "2".
        if (v.getId() == R.id.btCancel) {
            loginType = "1";
        } else {
            loginType = "2";
        }
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mMobile);
        params.put("dynamicCode", mCode);
        params.put("type", loginType);
        HttpUtils.execPostReq(this, "/user/mobileRegister", params, new JsonCallback<LzyResponse<LoginModule>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<LoginModule>> response) {

                LoginModule model = response.body().rows;
                DorraliaPrefs.getPref().setUserType(model.getUserType());
                DorraliaPrefs.getPref().putModel("login_model", model);
                DorraliaPrefs.getPref().putBoolean("login_flag", true);
                // Unlike loginApp(String, String), this path also stores a mobile_login marker in
                // prefs.
                DorraliaPrefs.getPref().putString("mobile_login","login_by_mobile");
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().onBackPressed();
            }
        });
    }

    public void getVerifyCode(String mobile) {
        Map<String, String> params = new HashMap<>(2);
        params.put("mobile", mobile);
        HttpUtils.execPostReq(this, "/register/sendCode", params, new JsonCallback<LzyResponse<Void>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                Toastor.showToast(response.body().resMsg);
            }

            @Override
            public void onErrorSub(Response<LzyResponse<Void>> response) {
                super.onErrorSub(response);
                // On a failed send the countdown is stopped and the link re-enabled at once,
                // replacing the countdown text with a retry prompt.
                timer.cancel();
                tvGetCode.setClickable(true);
                tvGetCode.setTextColor(Color.parseColor("#1B6Fb5"));
                tvGetCode.setText("请点击重试");
            }
        });
    }

    /**
     * Ticks once per second over countTime; the label uses integer division, so 4800 ms left shows
     * "4s后重新发送".
     */
    private CountDownTimer timer = new CountDownTimer(countTime, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            tvGetCode.setText(millisUntilFinished / 1000 + "s后重新发送");
            tvGetCode.setTextColor(Color.parseColor("#999999"));
        }

        @Override
        public void onFinish() {
            tvGetCode.setClickable(true);
            tvGetCode.setTextColor(Color.parseColor("#1B6Fb5"));
            tvGetCode.setText("重新发送");
        }
    };


    @Override
    public void onDestroy() {
        // The timer is cancelled first so no later tick or finish callback writes to tvGetCode
        // once the fragment is gone.
        timer.cancel();
        super.onDestroy();
        tvGetCode.setTextColor(getResources().getColor(R.color.blue_text_color));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts here and ends in onPause with the same page name, so the two calls
        // stay paired.
        MobclickAgent.onPageStart("LoginByMobileFrag"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LoginByMobileFrag");
    }
}
