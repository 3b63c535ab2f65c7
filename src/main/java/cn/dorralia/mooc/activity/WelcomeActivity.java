/*
 * Picks the first screen at launch from the "isFirst" preference, which defaults to true. On a
 * first run, a GuideFragment fills the window content. Otherwise MainActivity starts and this
 * activity finishes. Permission results are passed on to the guide fragment, which exists only on
 * the first-run path.
 */
package cn.dorralia.mooc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;

import cn.dorralia.library.base.BaseActivity;
import cn.dorralia.mooc.MainActivity;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.fragment.GuideFragment;
import cn.dorralia.mooc.net.DorraliaPrefs;

public class WelcomeActivity extends BaseActivity {
    private GuideFragment guideFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is set before super.onCreate, so it is in place before the base class builds
        // the window.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        boolean isFirst = DorraliaPrefs.getPref().getBoolean("isFirst", true);

        if (isFirst) {
            guideFragment = new GuideFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(android.R.id.content, guideFragment);
            // commitNow attaches the guide at once, so it is present before any permission result
            // can arrive.
            fragmentTransaction.commitNow();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // guideFragment stays null when the launch went straight to MainActivity.
        if (guideFragment != null) {
            guideFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
