/*
 * Shows one supplied view per page, taking all paging behaviour from PreferViewPagerAdapter.
 */
package cn.dorralia.mooc.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * 引导页图片的 ViewPager 适配器：每页为一个图片视图
 */
public class GuideViewPagerAdapter extends PreferViewPagerAdapter {

    public GuideViewPagerAdapter(Context context, List<View> picList) {
        super(picList);
    }
}
