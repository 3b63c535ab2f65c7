/*
 * Hosts the filter screen. onCreate sets the toolbar title. onPostCreate makes the toolbar
 * fragment's Toolbar the support action bar and sends its navigation icon to back handling.
 * onCreateOptionsMenu adds an always-visible finish item. The content is the fragment already in
 * content_layout or a new SearchSelectFragment. This class does not override
 * onOptionsItemSelected, so the finish click is handled elsewhere.
 */
package cn.dorralia.mooc.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.dorralia.library.base.BaseActivity;
import cn.dorralia.library.base.ToolbarFragment;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.fragment.SearchSelectFragment;

/**
 * 搜索筛选：content_layout 中为 SearchSelectFragment；标题栏的“完成”菜单由它处理，
 * 以结果码 200 返回所选的年级、类别、专业。
 */
public class SearchSelectorActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolBarTitle("筛选");
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        // onPostCreate runs after onCreate and onStart, so the toolbar fragment's view and its
        // Toolbar are expected to exist here. If either is null, the whole setup is skipped.
        super.onPostCreate(savedInstanceState);
        // 标题栏Fragment的视图此时已创建，用它的Toolbar显示选项菜单
        ToolbarFragment toolbarFrag = getToolbarFrag();
        if (toolbarFrag != null && toolbarFrag.getToolbar() != null) {
            Toolbar toolbar = toolbarFrag.getToolbar();
            // The Toolbar must become the support action bar for the item added in
            // onCreateOptionsMenu to appear on it.
            setSupportActionBar(toolbar);
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                // 标题由标题栏Fragment自己显示
                ab.setDisplayShowTitleEnabled(false);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem finish = menu.add(Menu.NONE, R.id.action_search_selector_finish, Menu.NONE, "完成");
        finish.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @NonNull
    @Override
    public Fragment getContentFragment() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_layout);
        return current != null ? current : SearchSelectFragment.newInstance();
    }
}
