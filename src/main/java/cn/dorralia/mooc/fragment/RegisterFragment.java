/*
 * Collects a phone number, SMS verification code, password and teacher/student role, registers the
 * account by POST, then immediately logs in with the same credentials and stores the login result
 * in preferences. Call order matters: tapping the code button captures the phone number into a
 * field and starts a 60-second countdown, and register later reads that captured number rather
 * than the current text. A successful register callback chains into login, whose success saves the
 * model, marks the user as logged in and opens the next screen. A global layout listener shows a
 * prompt while the visible window is much shorter than the root view.
 */
package cn.dorralia.mooc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorralia.library.base.ToolbarFragment;
import cn.dorralia.library.common.MD5Utils;
import cn.dorralia.library.common.StringHelper;
import cn.dorralia.library.common.ValidateUtil;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.LoginModule;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.utils.Toastor;

import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class RegisterFragment extends JuniorBaseFrag implements View.OnClickListener {
    private EditText editTextPhone;
    private EditText verificationCode;
    private TextView tvGetVerificationCode;
    private EditText password;
    private RadioGroup radioGroupCharacter;
    private TextView btRegister;
    private String code;
    private TextView tvAccount;
    private String chineseName;
    private TextView tvUserProtocol;
    /**
     * Set only when a verification code is requested, so registration uses the number the code was
     * sent to, not whatever the phone field holds later; it stays null if no code was ever
     * requested.
     */
    private String mobile;
    private String userPass;
    /**
     * Sent unchanged as the organization id with every registration.
     */
    private String orgId = "1";
    /**
     * Holds "1" for teacher or "2" for student; it stays null until a role is checked, and
     * register refuses to proceed until then.
     */
    private String userType;
    private String userName;
    /**
     * Read once when the timer field below is built; it is declared above the timer so that it
     * already holds 60000 at that point.
     */
    private int countTime = 60000;
    private TextView tvPrompt;

    @Override
    public int setFragLayoutId() {
        return R.layout.fragment_register;
    }

    @Override
    public void initViews(View view) {
        // Hides the toolbar's title shadow on this screen when the toolbar has one.
        ToolbarFragment tbFrag = mwf.get().getToolbarFrag();
        View shadow = tbFrag.getTitleShadow();
        if (shadow != null) {
            shadow.setVisibility(View.GONE);
        }
        editTextPhone = (EditText) view.findViewById(R.id.editTextPhone);
        verificationCode = (EditText) view.findViewById(R.id.verification_code);
        tvGetVerificationCode = (TextView) view.findViewById(R.id.get_verification_code);
        password = (EditText) view.findViewById(R.id.password);
        radioGroupCharacter = (RadioGroup) view.findViewById(R.id.rg_character);
        btRegister = (TextView) view.findViewById(R.id.register);
        tvAccount = (TextView) view.findViewById(R.id.tvAccount);
        tvUserProtocol = (TextView) view.findViewById(R.id.user_protocol);
        radioGroupCharacter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.teacher) {
                    userType = "1";
                }
                if (checkedId == R.id.student) {
                    userType = "2";
                }
            }
        });
        tvPrompt = (TextView) view.findViewById(R.id.tvPrompt);

        btRegister.setOnClickListener(this);
        tvUserProtocol.setOnClickListener(this);
        tvAccount.setOnClickListener(this);
        tvGetVerificationCode.setOnClickListener(this);

        // Runs on every layout pass of the tree and compares the visible window frame with the
        // full root height. For example, a root 1920 px tall with the visible bottom at 1100 gives
        // a difference of 820, which is over 300, so the prompt is shown.
        editTextPhone.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                int heightDifference = screenHeight - r.bottom;
                if (heightDifference > 300) {
                    tvPrompt.setVisibility(View.VISIBLE);
                } else {
                    tvPrompt.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_verification_code:
                // Captures the trimmed number into the shared field that register and
                // getVerificationCode both read later.
                mobile = editTextPhone.getText().toString().trim();
                if (ValidateUtil.isMobilePhone(mobile)) {
                    // The button is disabled before the countdown starts, so repeated taps cannot
                    // start extra requests; onFinish or a failed request make it clickable again.
                    tvGetVerificationCode.setClickable(false);
                    timer.start();
                    getVerificationCode();
                } else {
                    Toast.makeText(getActivity(), "请输入手机号码", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.register:
                register();
                break;

            case R.id.user_protocol:
                JumpUtils.entryJunior(getActivity(), "松大慕课用户协议", UserProtocolFragment.class);
                break;
            case R.id.tvAccount:
                //跳转到登录界面,回传账号
                Intent intent = new Intent();
                // Hands the typed phone back to the calling screen as the "phone" extra with
                // RESULT_OK, then closes this screen.
                intent.putExtra("phone", editTextPhone.getText().toString().trim());
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    private void register() {
        // Checks run in order: role, code, password, password length, then phone. The first one
        // that fails shows its own toast, and no request is sent.
        if (!StringHelper.isEmpty(userType)) {
            userPass = password.getText().toString().trim();
            code = verificationCode.getText().toString().trim();
            if (!StringHelper.isEmpty(code)) {
                if (!StringHelper.isEmpty(userPass)) {
                    if (userPass.length() < 6) {
                        Toast.makeText(getActivity(), "密码少于6位！", Toast.LENGTH_LONG).show();
                    } else if (!StringHelper.isEmpty(mobile) && ValidateUtil.isMobilePhone(mobile)) {
                        // User name and display name are both derived from the phone, so a mobile
                        // X registers as "moocX".
                        chineseName = String.format("mooc%s", mobile);
                        userName = chineseName;
                        Map<String, String> params = new HashMap<>();
                        params.put("userName", userName);
                        params.put("mobile", mobile);
                        params.put("code", code);
                        params.put("chineseName", chineseName);
                        params.put("userPass", userPass);
                        params.put("orgId", orgId);
                        params.put("userType", userType);
                        // The password is posted as typed here, while login below sends its MD5
                        // hash.
                        HttpUtils.execPostReq(this, "/register/register", params, new JsonCallback<LzyResponse<Void>>(this) {
                            @Override
                            public void onSuccess(Response<LzyResponse<Void>> response) {
                                Toast.makeText(getActivity(), response.body().resMsg, Toast.LENGTH_LONG).show();
                                // Login is attempted only when registration succeeds, reusing the
                                // mobile and password fields captured above.
                                login();
                            }
                        });

                    } else {
                        Toast.makeText(getActivity(), "请输入手机号！", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "请填写密码", Toast.LENGTH_LONG).show();
                }
            } else {
                Toastor.showLongToast("请输入验证码");
            }
        } else {
            Toastor.showLongToast("请选择身份");
        }


    }

    private void login() {
        Map<String, String> map = new HashMap<>(2);
        map.put("loginName", mobile);
        // The same typed password is hashed with MD5 for the login request.
        map.put("userPass", MD5Utils.Md5_32(userPass));
        HttpUtils.execPostReq(this, "/user/login", map, new JsonCallback<LzyResponse<LoginModule>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<LoginModule>> response) {
                //保存首选项
                LoginModule model = response.body().rows;
                // The stored model keeps the hashed password, not the typed one.
                model.setPassword(MD5Utils.Md5_32(userPass));
                DorraliaPrefs.getPref().putModel("login_model", model);
                DorraliaPrefs.getPref().putBoolean("login_flag", true);
                DorraliaPrefs.getPref().setUserType(model.getUserType());
                // The caller gets RESULT_OK before the next screen opens and this one finishes.
                getActivity().setResult(Activity.RESULT_OK);
                JumpUtils.entryJunior(getActivity(), "松大慕课", PreferFragment.class);
                getActivity().finish();
            }
        });
    }

    public void getVerificationCode() {
        // Skips the request when the number contains "@"; in that case the countdown already
        // started in onClick still runs to the end.
        if (!mobile.contains("@")) {
            Map<String, String> params = new HashMap<>(2);
            params.put("mobile", mobile);
            params.put("type", "1");
            HttpUtils.execPostReq(this, "/register/sendMobileCode", params, new JsonCallback<LzyResponse<Void>>(this) {
                @Override
                public void onSuccess(Response<LzyResponse<Void>> response) {
                    Toastor.showToast(response.body().resMsg);
                }

                @Override
                public void onErrorSub(Response<LzyResponse<Void>> response) {
                    super.onErrorSub(response);
                    timer.cancel();
                    tvGetVerificationCode.setClickable(true);
                    tvGetVerificationCode.setTextColor(getResources().getColor(R.color.blue_text_color));
                    tvGetVerificationCode.setText("点击重新发送");
                }
            });
        }
    }

    /**
     * Counts down 60 s in 1 s steps, relabelling the code button on each tick and re-enabling it
     * at the end.
     */
    private CountDownTimer timer = new CountDownTimer(countTime, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 59400 ms remaining shows 59.
            tvGetVerificationCode.setText(millisUntilFinished / 1000 + "s后重新发送");
            tvGetVerificationCode.setTextColor(getResources().getColor(R.color.text_gray));
        }

        @Override
        public void onFinish() {
            tvGetVerificationCode.setClickable(true);
            tvGetVerificationCode.setTextColor(getResources().getColor(R.color.blue_text_color));
            tvGetVerificationCode.setText("点击重新发送");
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops further ticks from touching the views after the fragment is
        // destroyed.
        timer.cancel();
        tvGetVerificationCode.setTextColor(getResources().getColor(R.color.blue_text_color));
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟页面统计
        MobclickAgent.onPageStart("RegisterFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟页面统计
        MobclickAgent.onPageEnd("RegisterFragment");
    }

}
