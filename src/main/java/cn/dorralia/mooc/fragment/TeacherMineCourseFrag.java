/*
 * Two-page course screen. A ViewPager holds two NewOurCourseFragment pages that differ only in
 * their OWN_COURSE argument: 1 for the first page and 2 for the second. The toolbar's two radio
 * buttons, labelled self-built courses and authorized courses, move the pager to page 0 or page 1.
 */
package cn.dorralia.mooc.fragment;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;

import cn.dorralia.mooc.R;

public class TeacherMineCourseFrag extends JuniorBaseFrag {

    /**
     * The Bundle key under which each page receives its value, 1 or 2.
     */
    public static final String OWN_COURSE = "ownCourse";

    private ViewPager vpCourseContainer;

    @Override
    public int setFragLayoutId() {
        return R.layout.teacher_mine_course_fragment;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        vpCourseContainer = view.findViewById(R.id.vp_mine_course_container);
        // The child fragment manager owns the pages. FragmentPagerAdapter calls getItem only for a
        // page it has not already created, and each such call builds a new fragment with fresh
        // arguments.
        vpCourseContainer.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                NewOurCourseFragment newOurCourseFragment = new NewOurCourseFragment();
                Bundle bundle = new Bundle();
                // Position 0 gives 1 and any other position gives 2. With getCount at 2, this
                // means the second page gets 2.
                bundle.putInt(OWN_COURSE, position == 0 ? 1 : 2);
                newOurCourseFragment.setArguments(bundle);
                return newOurCourseFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        Drawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = getResources().getDrawable(R.mipmap.back, null);
        } else {
            drawable = getResources().getDrawable(R.mipmap.back);
        }
        toolbar.setNavigationIcon(drawable);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        RadioButton rbLeft = (RadioButton) toolbar.findViewById(R.id.menu_stuff);
        RadioButton rbRight = (RadioButton) toolbar.findViewById(R.id.menu_paper);
        rbLeft.setText("自建课程");
        rbRight.setText("授权课程");

        rbLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index 0 is the self-built course page and index 1 is the authorized course page.
                vpCourseContainer.setCurrentItem(0);
            }
        });
        rbRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vpCourseContainer.setCurrentItem(1);
            }
        });
    }
}
