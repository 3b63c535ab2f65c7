/*
 * Runs a resend countdown on an email verification screen. Tapping the get-code area disables it
 * and starts a 60-second timer whose ticks show the remaining seconds on a blue background. When
 * the timer finishes, the area can be tapped again, shows "重新发送" and turns gray. The complete
 * button opens PreferFragment. onDestroy cancels the timer, and onResume and onPause report the
 * page to Umeng analytics.
 */
package cn.dorralia.mooc.fragment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.utils.JumpUtils;

import com.umeng.analytics.MobclickAgent;

public class VerifyEmailFragment extends JuniorBaseFrag implements View.OnClickListener {

    private RelativeLayout mGetCodeLayout;
    private TextView mGetCode;
    private GradientDrawable mBackground;

    /**
     * 60000 ms in total, ticking every 1000 ms. The timer reads this value only when it is built,
     * at field initialisation.
     */
    private int countTime = 60 * 1000;
    /**
     * Built with the fragment but first used in onClick, so initViews must have set mGetCode and
     * mBackground before it starts.
     */
    private CountDownTimer timer = new CountDownTimer(countTime, 1000) {
        @Override
        public void onTick(long l) {
            // l is the milliseconds left, so 42000 shows "重发42s".
            mGetCode.setText("重发" + l / 1000 + "s");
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
        return R.layout.fragment_verify_email;
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        mGetCode = contentView.findViewById(R.id.tv_get_code_verify_email_frag);
        mGetCodeLayout = contentView.findViewById(R.id.rl_get_code_verify_email_frag);
        mGetCodeLayout.setOnClickListener(this);
        // The layout background must be a GradientDrawable or the cast throws. Colour changes then
        // go through this reference.
        mBackground = (GradientDrawable) mGetCodeLayout.getBackground();
        contentView.findViewById(R.id.btn_complete_verify_email_frag).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.rl_get_code_verify_email_frag:
                // Stays unclickable until onFinish, so repeated taps cannot restart the countdown.
                mGetCodeLayout.setClickable(false);
                timer.start();
                break;
            case R.id.btn_complete_verify_email_frag:
                JumpUtils.entryJunior(getActivity(), "松大慕课", PreferFragment.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops any further ticks from touching views after the fragment is destroyed.
        timer.cancel();
        mBackground.setColor(Color.parseColor("#f2f2f2"));
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("VerifyEmailFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("VerifyEmailFragment");
    }
}
