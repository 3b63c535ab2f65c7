/*
 * Base activity that sets a light status bar, inflates root_layout and, on a fresh start, places a
 * ToolbarFragment in R.id.top_layout and the subclass's content fragment in R.id.content_layout.
 * Subclasses steer this through the hooks isShowToolbar, isShowBacking and getContentFragment, and
 * through the hasToolbar flag, which must be set before super.onCreate runs. After a restore the
 * fragment manager brings the fragments back itself, so onCreate only looks the toolbar up again.
 * The show, hide and title methods then all act on that same mToolbarFragment reference.
 */
package cn.dorralia.library.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import cn.dorralia.library.base.util.StatusBarUtils;

import com.lzy.okgo.utils.OkLogger;

/**
 * 所有Activity的基类，旨在复用公共逻辑
 */

public class BaseActivity extends AppCompatActivity {
    private static final String TAG = BaseActivity.class.getSimpleName();
    protected BaseActivity mContext;
    /**
     * Read only once, inside onCreate; when false, neither the toolbar nor the content fragment is
     * added.
     */
    public boolean hasToolbar = true;
    /**
     * Null until addToolbarFragment adds it or onCreate finds it again in R.id.top_layout after a
     * restore.
     */
    private ToolbarFragment mToolbarFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        OkLogger.d(TAG, "onCreate...");
        super.onCreate(savedInstanceState);
        StatusBarUtils.StatusBarLightMode(this);
        mContext = this;
        setContentView(R.layout.root_layout);
        // Adding only when savedInstanceState is null avoids a second copy of each fragment,
        // because the fragment manager already re-attaches restored fragments.
        if (savedInstanceState == null && hasToolbar) {
            initToolbar();
            addContentFragment();
        }
        if (savedInstanceState != null) {
            Fragment top = getSupportFragmentManager().findFragmentById(R.id.top_layout);
            if (top instanceof ToolbarFragment) {
                mToolbarFragment = (ToolbarFragment) top;
            }
        }
    }

    /**
     * 初始化Toolbar
     */
    private void initToolbar() {
        if (isShowToolbar()) {
            addToolbarFragment();
        }

    }

    public void setToolBarTitle(CharSequence title){
        setTitle(title);
        if (mToolbarFragment != null) {
            mToolbarFragment.setTitle(title);
        }
    }

    /**
     * 向Activity添加Toolbar Fragment
     */
    private void addToolbarFragment() {
        mToolbarFragment = ToolbarFragment.newInstance();

        /**
         * 添加当前Activity的ToolbarFragment
         * R.id.top_layout是在BaseActivity中的root_layout的ID，因此直接在BaseActivity中添加即可
         * 而在子类Activity中直接使用R.id.top_layout即可引用ToolbarFragment
         */
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.top_layout, mToolbarFragment);
        fragmentTransaction.commit();
        // commit() only schedules the transaction, so this flag reaches the fragment's arguments
        // before the fragment itself is started.
        if(!isShowBacking()) {
            mToolbarFragment.getArguments().putBoolean("TAG_IS_SHOW_BACK_ARROW", false);
        }
    }

    public boolean isShowToolbar(){
        return true;
    }

    /**
     * 显示标题栏
     */
    public void showToolbarFragment() {
        // Adds the toolbar lazily when none exists yet; a newly added fragment is not hidden, so
        // the show step is skipped for it.
        if (mToolbarFragment == null) {
            addToolbarFragment();
        }
        if (mToolbarFragment.isHidden()) {
            getSupportFragmentManager().beginTransaction().show(mToolbarFragment).commit();
        }
    }

    public ToolbarFragment getToolbarFrag(){
        return mToolbarFragment;
    }

    /**
     * 隐藏标题栏
     */
    public void hideToolbarFragment() {
        if (mToolbarFragment != null && !mToolbarFragment.isHidden()) {
            getSupportFragmentManager().beginTransaction().hide(mToolbarFragment).commit();
        }
    }

    /**
     * 默认Toolbar有阴影
     */
    public boolean toolbarShadowEnable() {
        return true;
    }

    /**
     * 默认Toolbar左上角显示返回箭头
     */
    protected boolean isShowBacking() {
        return true;
    }

    private void addContentFragment() {
        Fragment fragment = getContentFragment();
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.content_layout, fragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * 用于返回Content的Fragment
     */
    @NonNull
    public Fragment getContentFragment() {
        return null;
    }

    @Override
    @NonNull
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
