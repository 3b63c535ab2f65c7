/*
 * Hosts a tab strip over a ViewPager whose pages come from CloudTopicPagerAdapter, one page per
 * CloudTopicTypeEnum value, each given the course and semester ids read from the fragment
 * arguments.
 */
package cn.dorralia.mooc.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import butterknife.BindView;

import cn.dorralia.library.common.DensityUtils;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.adapter.CloudTopicPagerAdapter;
import cn.dorralia.mooc.enumtype.CloudTopicTypeEnum;

import com.flyco.tablayout.SlidingTabLayout;

/**
 * Function:云课题首页
 */
public class CloudTopicFragment extends BaseArgumentFragment {

    @BindView(R.id.stl_tab)
    SlidingTabLayout stlTabCloud;
    @BindView(R.id.vp_container)
    ViewPager vpContainer;
    // 课程id
    private String curseId = "";
    private String senesterId;

    @Override
    public int setFragLayoutId() {
        return R.layout.fragment_common_tab_vp;
    }

    @Override
    protected void initViews() {
        ViewGroup.LayoutParams layoutParams = stlTabCloud.getLayoutParams();
        // Fixes the tab strip width at 100dp, converted to pixels for the current screen.
        layoutParams.width = DensityUtils.dp2px(mwf.get(),100);
        stlTabCloud.setLayoutParams(layoutParams);
        vpContainer.setAdapter(new CloudTopicPagerAdapter(getFragmentManager(), CloudTopicTypeEnum.values().length, curseId, senesterId));
        stlTabCloud.setViewPager(vpContainer);
    }

    /**
     * Nothing is fetched at this level.
     */
    @Override
    protected void loadData() {

    }

    @Override
    protected void getReqParams(Bundle bundle) {
        // With arguments present, a missing key yields null and replaces the empty default course
        // id.
        if (bundle != null) {
            curseId = bundle.getString("discCourseId");
            senesterId = bundle.getString("discSemesterId");
        }
    }
}
