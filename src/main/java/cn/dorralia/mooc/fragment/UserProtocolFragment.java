/*
 * Loads the user protocol page bundled in the app assets into a progress web view, and reports the
 * page to Umeng analytics between onResume and onPause under the name "UserProtocolFragment".
 */
package cn.dorralia.mooc.fragment;

import android.view.View;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.widget.ProgressWebView;

import com.umeng.analytics.MobclickAgent;

public class UserProtocolFragment extends JuniorBaseFrag {
    @Override
    public int setFragLayoutId() {
        return R.layout.fragment_helper;
    }

    @Override
    public void setupView(View view) {
        ProgressWebView myWebView = view.findViewById(R.id.progress_web_view);
        myWebView.loadUrl("file:///android_asset/user_protocol.html");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("UserProtocolFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UserProtocolFragment");
    }
}
