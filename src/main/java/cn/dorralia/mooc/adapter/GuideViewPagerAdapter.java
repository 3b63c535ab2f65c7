package cn.dorralia.mooc.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 引导页图片的 ViewPager 适配器
 */
public class GuideViewPagerAdapter extends PagerAdapter {

    private List<View> mPicList;

    public GuideViewPagerAdapter(Context context, List<View> picList) {
        mPicList = picList;
    }

    @Override
    public int getCount() {
        return mPicList == null ? 0 : mPicList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mPicList.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
