/*
 * Shows the security-verification choices and routes them. The phone option opens
 * VerifyPhoneFragment when no mobile number is stored in preferences and VerifyOldPhoneFragment
 * otherwise, while the email option only shows a toast. onResume and onPause report the page's
 * start and end to MobclickAgent under one fixed name.
 */
package cn.dorralia.mooc.fragment;

import android.content.Intent;
import android.view.View;

import cn.dorralia.library.common.StringHelper;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.utils.Toastor;

import com.umeng.analytics.MobclickAgent;

public class SafetyVerifyFragment extends JuniorBaseFrag implements View.OnClickListener {

    public static final int REQUEST_CODE = 111;


    @Override
    public int setFragLayoutId() {
        return R.layout.fragment_safety_verify;
    }

    @Override
    public void initViews(View mRootView) {
        super.initViews(mRootView);
        mRootView.findViewById(R.id.tv_phone_safety_verify_frag).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_email_safety_verify_frag).setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // The stored number is read on every click, so a change saved from another screen is seen
        // without reopening this one.
        String mobile = DorraliaPrefs.getPref().getString("mobile");
        switch (v.getId()) {
            case R.id.tv_phone_safety_verify_frag:
                if (StringHelper.isEmpty(mobile))
                    JumpUtils.entryJunior(getActivity(), "更新手机号", VerifyPhoneFragment.class);
                else
                    JumpUtils.entryJunior(getActivity(), "验证手机号", VerifyOldPhoneFragment.class);

                break;
            case R.id.tv_email_safety_verify_frag:
                Toastor.showToast("此功能还没开通");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SafetyVerifyFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SafetyVerifyFragment");
    }
}
