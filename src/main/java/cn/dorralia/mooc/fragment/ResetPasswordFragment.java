/*
 * Shows the saved mobile number in masked form and lets the user pick how to reset the password:
 * by old password, by phone code or by email. On each tap, onClick reads uid and mobile_login from
 * DorraliaPrefs. It then either shows a toast explaining why the choice is unavailable or opens
 * the matching fragment through JumpUtils.entryJunior with the title 重置密码. The email choice only
 * shows a not-available toast.
 */
package cn.dorralia.mooc.fragment;

import android.view.View;
import android.widget.TextView;

import cn.dorralia.library.common.StringHelper;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.utils.Toastor;

import com.umeng.analytics.MobclickAgent;

/**
 * 重置密码界面
 */

public class ResetPasswordFragment extends JuniorBaseFrag implements View.OnClickListener {
    private String mMobile;

    @Override
    public int setFragLayoutId() {
        return R.layout.fragment_reset_password;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        view.findViewById(R.id.ll_use_pwd_reset_password_frag).setOnClickListener(this);
        view.findViewById(R.id.ll_use_phone_reset_password_frag).setOnClickListener(this);
        view.findViewById(R.id.ll_use_email_reset_password_frag).setOnClickListener(this);

        TextView phone = (TextView) view.findViewById(R.id.tv_phone_reset_password_frag);
        mMobile = DorraliaPrefs.getPref().getString("mobile");
        // When StringHelper.isEmpty reports no mobile, placeholder text replaces the masked
        // number.
        if (StringHelper.isEmpty(mMobile)){
            phone.setText("手机号为空");
        }else {
            phone.setText(StringHelper.setHidePhone(mMobile));
        }
    }

    @Override
    public void onClick(View v) {

        // Read on each click rather than in initViews, so the latest stored values decide the
        // outcome.
        String uid = DorraliaPrefs.getPref().getString("uid");
        String mobile_login = DorraliaPrefs.getPref().getString("mobile_login");

        switch (v.getId()){
            case R.id.ll_use_pwd_reset_password_frag:
                // The order of checks matters: a uid with no mobile is rejected first, then a
                // non-empty mobile_login, and only otherwise does the password screen open.
                // Example: uid set, mobile empty and mobile_login set gives the first toast.
                if (!StringHelper.isEmpty(uid)&&StringHelper.isEmpty(mMobile)){
                    Toastor.showToast("三方登录暂不提供此功能");
                }else if (!StringHelper.isEmpty(mobile_login)){
                    Toastor.showToast("手机动态码注册登录暂不提供此功能");
                }else {
                    JumpUtils.entryJunior(getActivity(),"重置密码",ResetPasswordByPasswordFragment.class);
                }

                break;
            case R.id.ll_use_phone_reset_password_frag:
                // Checks for a uid without a mobile, then for no mobile at all, then for
                // mobile_login. The phone screen opens only with a stored mobile, which it uses to
                // request codes.
                if (!StringHelper.isEmpty(uid)&&StringHelper.isEmpty(mMobile)){
                    Toastor.showToast("三方登录暂不提供此功能");
                }else if (StringHelper.isEmpty(mMobile)){
                    Toastor.showToast("该账号尚未绑定手机号");
                }else if (!StringHelper.isEmpty(mobile_login)){
                    Toastor.showToast("手机动态码注册登录暂不提供此功能");
                }else {
                    JumpUtils.entryJunior(getActivity(),"重置密码",ResetPasswordByPhoneFragment.class);
                }

                break;
            case R.id.ll_use_email_reset_password_frag:

                Toastor.showToast("此功能还没开通");

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ResetPasswordFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ResetPasswordFragment");
    }
}
