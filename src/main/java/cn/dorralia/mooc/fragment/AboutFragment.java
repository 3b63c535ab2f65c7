/*
 * Fills the about page with the installed app's version name, read from the package manager. It
 * reports page start and end to Umeng analytics on resume and pause.
 */
package cn.dorralia.mooc.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import cn.dorralia.mooc.R;

import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们：应用图标、名称和版本号
 */
public class AboutFragment extends JuniorBaseFrag {
    @Override
    public int setFragLayoutId() {
        return R.layout.fragment_about;
    }

    @Override
    public void setupView(View view) {
        // Stays null when the lookup fails; String.valueOf then appends the text "null" after the
        // label.
        String versionName = null;
        try {
            PackageManager pm = mwf.get().getPackageManager();
            // Flags of 0 request only the basic package info, which already includes versionName.
            PackageInfo info = pm.getPackageInfo(mwf.get().getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView tvVersion = view.findViewById(R.id.about_version);
        tvVersion.setText("版本号".concat(String.valueOf(versionName)));
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AboutFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AboutFragment");
    }
}
