/*
 * Collects a new phone number and a verification code, then either updates an existing number or
 * binds one to a third-party login, depending on whether the fragment received arguments. With
 * arguments (from VerifyOldPhoneFragment, carrying the old number), codes go to
 * /register/sendMobileCode and the update includes the old number. Without arguments, codes go to
 * /register/sendCode and the update is sent without one. In that bind mode, a particular error
 * from /user/updateMobile leads to a confirmation dialog and then to /user/thirdBindmobile. A
 * 60-second CountDownTimer, shared by the send button, the error callbacks, cancelTimer and
 * onDestroy, controls when another code can be requested.
 */
package cn.dorralia.mooc.fragment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
import com.lzy.okgo.utils.OkLogger;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class VerifyPhoneFragment extends JuniorBaseFrag implements View.OnClickListener {

    public static final int REQUEST_CODE = 17619;
    private TextView mGetCode;
    private RelativeLayout mGetCodeLayout;
    private EditText mInputCode;
    private EditText mInputNewPhone;
    /**
     * Null means bind mode and non-null means update mode. onClick, getVerifyCode and updatePhone
     * all branch on it.
     */
    private Bundle bundle;
    private String mobile;
    /**
     * Read from preferences in initViews, together with mPlatform. Both are used only when binding
     * an already registered number.
     */
    private String mUid;
    private String mPlatform;
    private GradientDrawable mBackground;
    private int countTime = 60 * 1000;
    /**
     * Same countdown as on the old-number screen: about 60 one-second ticks, then the button
     * becomes clickable again.
     */
    private CountDownTimer timer = new CountDownTimer(countTime, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mGetCode.setText("重发" + millisUntilFinished / 1000 + "s");
            mGetCode.setTextColor(Color.parseColor("#ffffff"));
            mBackground.setColor(Color.parseColor("#197fee"));
        }

        @Override
        public void onFinish() {
            mGetCodeLayout.setClickable(true);
            mGetCode.setText("重新发送");
            mGetCode.setTextColor(Color.parseColor("#999999"));
            mBackground.setColor(Color.parseColor("#f2f2f2"));
            countTime = 60 * 1000;
        }
    };

    @Override
    public int setFragLayoutId() {
        return R.layout.fragment_verify_phone;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        // The title view belongs to the host's toolbar fragment, not to this fragment's layout, so
        // it is looked up there.
        ToolbarFragment titleFrag = mwf.get().getToolbarFrag();
        TextView tvTitle = (TextView) titleFrag.getView().findViewById(R.id.toolbar_title);
        mUid = DorraliaPrefs.getPref().getString("uid");
        mPlatform = DorraliaPrefs.getPref().getString("loginType_loginFrag");
        bundle = getArguments();
        if (bundle == null) {
            tvTitle.setText("绑定手机号");
        } else {
            tvTitle.setText("更新手机号");
            // Key written by VerifyOldPhoneFragment. If it is null, updatePhone sends no request
            // in update mode.
            mobile = bundle.getString("oldMobile_verifyOldPoneFrag");
        }

        mGetCode = (TextView) view.findViewById(R.id.tv_get_code_verify_phone_frag);
        mGetCodeLayout = (RelativeLayout) view.findViewById(R.id.rl_get_code_verify_phone_frag);
        mGetCodeLayout.setOnClickListener(this);
        mBackground = (GradientDrawable) mGetCodeLayout.getBackground();
        // Sets the background to the same colour that onFinish and the error paths use, so the
        // button starts in its idle look.
        mBackground.setColor(Color.parseColor("#f2f2f2"));

        mInputNewPhone = (EditText) view.findViewById(R.id.edit_new_phone_verify_phone_frag);
        mInputCode = (EditText) view.findViewById(R.id.edit_input_code_verify_phone_frag);
        view.findViewById(R.id.btn_complete_verify_phone_frag).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both fields are read on every click. The send path uses only the phone number.
        String code = mInputCode.getText().toString().trim();
        String mNewPhone = mInputNewPhone.getText().toString().trim();
        switch (v.getId()) {
            case R.id.rl_get_code_verify_phone_frag:
                // The number is validated before the timer starts, so an invalid number neither
                // locks the button nor sends a request.
                if (!TextUtils.isEmpty(mNewPhone) && ValidateUtil.isMobilePhone(mNewPhone)) {
                    mGetCodeLayout.setClickable(false);
                    timer.start();
                    getVerifyCode(bundle, mNewPhone);
                } else {
                    Toastor.showToast("请输入正确手机号");
                }
                break;
            case R.id.btn_complete_verify_phone_frag:
                // Checks run in order: empty fields first, then the number format. Only input that
                // passes both reaches updatePhone.
                if (StringHelper.isEmpty(code) || StringHelper.isEmpty(mNewPhone)) {
                    Toastor.showToast("手机号和验证码不能为空");
                } else if (!ValidateUtil.isMobilePhone(mNewPhone)) {
                    Toastor.showToast("请输入正确手机号");
                } else {
                    updatePhone(code, mNewPhone);
                }
                break;
        }
    }

    /**
     * Posts code and newMobile to /user/updateMobile. In update mode the old number is added as
     * "mobile", and if it is null no request is made. In bind mode no "mobile" is sent, and errors
     * are handled in this method.
     */
    private void updatePhone(String code, final String newPhone) {
        HashMap<String, String> params = new HashMap<>();

        params.put("code", code);
        params.put("newMobile", newPhone);
        if (bundle != null) {
            if (mobile != null) {
                params.put("mobile", mobile);
                HttpUtils.execPostReq(this, "/user/updateMobile", params, new JsonCallback<LzyResponse<Void>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        Toastor.showToast(response.body().resMsg);
                        // The new number is saved locally only after the server accepts the
                        // update.
                        DorraliaPrefs.getPref().putString("phone_verifyPhoneFrag", newPhone);
                        getActivity().finish();
                    }
                });
            }
        } else {
            HttpUtils.execPostReq(this, "/user/updateMobile", params, new JsonCallback<LzyResponse<Void>>(this) {
                @Override
                public void onSuccess(Response<LzyResponse<Void>> response) {
                    OkLogger.d("------三方绑定 没注册过 的手机号----");
                    DorraliaPrefs.getPref().putString("phone_verifyPhoneFrag", newPhone);
                    Toastor.showToast(response.body().resMsg);
                    getActivity().finish();
                }

                @Override
                public void onError(Response<LzyResponse<Void>> response) {
                    super.onError(response);
                    // Branches on the exception message. A message ending in ":2" opens the
                    // confirmation dialog, and any other message is passed to a toast.
                    String resp = response.getException().getMessage();
                    if (!TextUtils.isEmpty(resp) && resp.endsWith(":2")) {
                        OkLogger.d("-------三方绑定 已注册 的手机号-----");
                        final CommDialog dialog = new CommDialog();
                        // Not cancelable, so the user has to pick one of the two buttons.
                        dialog.setCancelable(false);
                        dialog.setDialogLayout(R.layout.common_dialog_layout).setItemText(R.id.tvPrompt, "手机号码已注册，继续绑定将清除当前账号的注册信息，仅保留手机账号的用户身份和数据，是否继续?").setClickListener(R.id.btCancel, "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Cancel dismisses the dialog and resets the send button, but
                                // leaves this screen open.
                                cancelTimer();
                            }
                        }).setClickListener(R.id.btSure, "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirm does not dismiss the dialog here. It resets the send
                                // button and calls bindRegisteredMobile, whose success finishes
                                // the activity.
                                cancelTimer();
                                bindRegisteredMobile(newPhone);
                            }
                        }).show(getFragmentManager(), "tag");
                    } else {
                        Toastor.showToast(resp);
                    }
                }

                // Overridden with an empty body, so the inherited onErrorSub handling does not run
                // for this request. onError above does the reporting.
                @Override
                public void onErrorSub(Response<LzyResponse<Void>> response) {
                }
            });
        }
    }

    /**
     * Performs the same reset as onFinish. Both dialog buttons use it to stop the countdown and
     * re-enable sending.
     */
    private void cancelTimer() {
        timer.cancel();
        mGetCodeLayout.setClickable(true);
        mGetCode.setText("重新发送");
        mGetCode.setTextColor(Color.parseColor("#999999"));
        mBackground.setColor(Color.parseColor("#f2f2f2"));
        countTime = 60 * 1000;
    }

    /**
     * Only "qq", "sina" and "weixin" pass through as loginType. Any other or empty platform sends
     * an empty string. userName is sent only when a uid is stored.
     */
    private void bindRegisteredMobile(final String newPhone) {
        String loginType = "";
        if (!StringHelper.isEmpty(mPlatform)) {
            switch (mPlatform) {
                case "qq":
                    loginType = "qq";
                    break;
                case "sina":
                    loginType = "sina";
                    break;
                case "weixin":
                    loginType = "weixin";
                    break;
            }
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("loginType", loginType);

        if (!StringHelper.isEmpty(mUid)) {
            params.put("userName", mUid);
        }

        params.put("mobileNum", newPhone);
        HttpUtils.execPostReq(this, "/user/thirdBindmobile", params, new JsonCallback<LzyResponse<LoginModule>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<LoginModule>> response) {
                // The response rows replace the saved login model, and then the new number is
                // stored as in the other success paths.
                DorraliaPrefs.getPref().putModel("login_model", response.body().rows);
                DorraliaPrefs.getPref().putString("phone_verifyPhoneFrag", newPhone);
                Toastor.showToast(response.body().resMsg);
                getActivity().finish();
            }
        });
    }


    /**
     * The bundle parameter shadows the field, and onClick passes that same field. It only chooses
     * the endpoint: both branches send the new number as "mobile".
     */
    private void getVerifyCode(Bundle bundle, String newPhone) {
        HashMap<String, String> params = new HashMap<>();
        if (bundle != null) {
            params.put("mobile", newPhone);
            HttpUtils.execPostReq(this, "/register/sendMobileCode", params, new JsonCallback<LzyResponse<Void>>(this) {
                @Override
                public void onSuccess(Response<LzyResponse<Void>> response) {
                    Toastor.showToast(response.body().resMsg);
                }

                @Override
                public void onErrorSub(Response<LzyResponse<Void>> response) {
                    // Both branches reset the button in the same way on failure and label it for
                    // retry.
                    super.onErrorSub(response);
                    timer.cancel();
                    mGetCodeLayout.setClickable(true);
                    mGetCode.setText("请点击重试");
                    mGetCode.setTextColor(Color.parseColor("#999999"));
                    mBackground.setColor(Color.parseColor("#f2f2f2"));
                    countTime = 60 * 1000;
                }
            });
        } else {
            params.put("mobile", newPhone);
            HttpUtils.execPostReq(this, "/register/sendCode", params, new JsonCallback<LzyResponse<Void>>(this) {
                @Override
                public void onSuccess(Response<LzyResponse<Void>> response) {
                    Toastor.showToast(response.body().resMsg);
                }

                @Override
                public void onErrorSub(Response<LzyResponse<Void>> response) {
                    super.onErrorSub(response);
                    timer.cancel();
                    mGetCodeLayout.setClickable(true);
                    mGetCode.setText("请点击重试");
                    mGetCode.setTextColor(Color.parseColor("#999999"));
                    mBackground.setColor(Color.parseColor("#f2f2f2"));
                    countTime = 60 * 1000;
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending ticks once the fragment is destroyed.
        timer.cancel();
        mBackground.setColor(Color.parseColor("#f2f2f2"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page analytics: this start call is paired with the end call in onPause.
        MobclickAgent.onPageStart("VerifyPhoneFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("VerifyPhoneFragment");
    }
}
