/*
 * Hosts one StudentCourseResp list inside the term-picking screen that
 * FragmentStudentCourseTabMenu provides. setupView adds the list as a child fragment. When the
 * base screen asks for a term's courses, loadCourse forwards the term id to the list, which
 * refetches from page 1. A term chosen from the popup reloads the list only while the list is
 * visible.
 */
package cn.dorralia.mooc.fragment;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.dorralia.mooc.R;

import com.lzy.okgo.utils.OkLogger;

public class StudentOurCourseFragment extends FragmentStudentCourseTabMenu {

    private String title;
    /**
     * Created together with this fragment, so loadCourse always forwards to the same list.
     */
    private StudentCourseResp studentCourseResp = new StudentCourseResp();

    @Override
    public void initViews(View view) {
        super.initViews(view);
        Bundle params = getArguments();
        // Without arguments, the back icon, its click handler and the title are not set.
        if (params != null) {
            Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
            Drawable drawable;
            // API 21 and later use the getDrawable overload that takes a theme, passed here as
            // null.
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

            title = params.getString("title");
            TextView tvTitle = (TextView) view.findViewById(R.id.toolbar_title);
            tvTitle.setText(title);
        }
    }

    @Override
    protected void resetSemesterCourse(int tag) {
        // Only tag 0 refills the popup, using mSemesterList. Other tags leave the popup as it is.
        if (tag == 0)
            mPopupW.resetData(mSemesterList);
    }

    @Override
    protected void titleMenuSwitch(int index) {

    }

    @Override
    protected void loadCourse(String currentSemesterId) {
        studentCourseResp.setSemesterId(currentSemesterId);
    }

    @Override
    protected void clickMenuItems(int position, int tag) {
        if (tag == 0) {
            // A term picked while the list is hidden is not loaded.
            if (studentCourseResp.isVisible())
                loadCourse(mSemesterList.get(position).getId());
        }
    }

    @Override
    public void setupView(View view) {
        super.setupView(view);

        OkLogger.d(this.getClass().getSimpleName() + " setupView");

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction fragtran = fm.beginTransaction();

        // The list is added through this fragment's child fragment manager into R.id.lesson_paper_content
        // and shown at once.
        fragtran.add(R.id.lesson_paper_content, studentCourseResp);
        fragtran.show(studentCourseResp);
        fragtran.commit();
    }
}
