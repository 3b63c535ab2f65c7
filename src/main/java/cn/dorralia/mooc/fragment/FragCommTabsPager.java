/*
 * Builds a two-tab pager from its arguments. The two fragment classes are instantiated in
 * left-then-right order and paired with the title array, and the sliding tab strip then follows
 * the ViewPager. Activity results delivered here are passed on to each child page, and page
 * visibility is reported to Umeng analytics.
 */
package cn.dorralia.mooc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.dorralia.library.base.BaseFragment;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.adapter.TabFragmentPagerAdapter;

import com.flyco.tablayout.SlidingTabLayout;
import com.umeng.analytics.MobclickAgent;

/**
 * Description:两个标签页：参数 "flag_data" 为两个标题，"frag_left"、"frag_right" 为两页的Fragment类
 */
public class FragCommTabsPager extends JuniorBaseFrag {
    public static final String FRAG_LEFT = "frag_left";
    public static final String FRAG_RIGHT = "frag_right";

    private SlidingTabLayout mTabLayout;
    private ViewPager mViewPager;

    @Override
    public int setFragLayoutId() {
        return R.layout.fragment_common_tab_vp;
    }

    @Override
    public void initViews(View view) {
        mTabLayout = (SlidingTabLayout) view.findViewById(R.id.stl_tab);
        mViewPager = (ViewPager) view.findViewById(R.id.vp_container);
    }

    @Override
    public void setupView(View view) {
        Bundle bundle = getArguments();
        // Requires arguments holding a title array whose entries are in left-then-right order.
        // Null arguments throw here.
        String[] titles = bundle.getStringArray(FLAG_DATA);
        TabFragmentPagerAdapter adapter = new TabFragmentPagerAdapter(getChildFragmentManager());
        // 标题依次对应左、右两页
        adapter.setPagerAdapterData(createPage((Class) bundle.getSerializable(FRAG_LEFT)));
        adapter.setPagerAdapterData(createPage((Class) bundle.getSerializable(FRAG_RIGHT)));
        adapter.setPagerAdaterTitle(titles);
        mViewPager.setAdapter(adapter);
        mTabLayout.setViewPager(mViewPager);
    }

    private BaseFragment createPage(Class clazz) {
        // Fragment.instantiate creates the page by class name, which needs a public no-argument
        // constructor. The cast requires the class to extend BaseFragment.
        return (BaseFragment) Fragment.instantiate(mwf.get(), clazz.getName());
    }

    /**
     * 以Activity发起的请求（如 JumpUtils.entryJunior(activity, .., req)）的结果由宿主交到这里，再转给两个标签页
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Iterates the pages held by the child fragment manager. Null entries are skipped because
        // the returned list may contain them.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FragCommTabsPager");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FragCommTabsPager");
    }
}
