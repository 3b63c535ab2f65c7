/*
 * Hosts the search screen without a toolbar, returning the fragment already in content_layout when
 * there is one and otherwise a new SearchFragment.
 */
package cn.dorralia.mooc.activity;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import cn.dorralia.library.base.BaseActivity;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.fragment.SearchFragment;

/**
 * 搜索页：content_layout 中为 SearchFragment（自带搜索栏，不用标题栏）
 */
public class SearchActivity extends BaseActivity {

    @Override
    public boolean isShowToolbar() {
        return false;
    }

    @NonNull
    @Override
    public Fragment getContentFragment() {
        // Looked up first so that a fragment already in content_layout is returned instead of a
        // fresh instance.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_layout);
        return current != null ? current : SearchFragment.newInstance();
    }
}
