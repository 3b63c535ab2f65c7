/*
 * Supplies ViewPager pages from fragments added one at a time and tab titles set as an array. The
 * page count is refreshed only in setPagerAdaterTitle, which snapshots how many fragments have
 * been added so far, so all fragments must be added before the titles are set.
 */
package cn.dorralia.mooc.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.dorralia.library.base.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TabFragmentPagerAdapter extends FragmentPagerAdapter {


    private List<BaseFragment> fragments = new ArrayList<BaseFragment>();
    private List<String> titles = new ArrayList<String>();
    /**
     * Page count exposed by getCount; stays 0 until titles are set.
     */
    private int size = 0;

    public TabFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setPagerAdaterTitle(String[] title) {
        titles.addAll(Arrays.asList(title));
        // Counts fragments, not titles; titles added after fragments do not change the size.
        size = fragments.size();
        this.notifyDataSetChanged();
    }


    public void setPagerAdapterData(BaseFragment frag) {
        fragments.add(frag);
    }


    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Positions at or past the snapshotted size yield null.
        if (position < size) {
            fragment = fragments.get(position);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexed by page position, so there must be at least one title per counted page.
        return titles.get(position);
    }
}
