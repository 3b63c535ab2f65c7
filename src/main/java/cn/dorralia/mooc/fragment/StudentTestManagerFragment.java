/*
 * Exam screen with two child lists stacked in one container: TestManagerResp for exam management
 * and ScoreManagerResp for exam scores, switched by two toolbar radio buttons. loadWork sends the
 * term and course to both children, so the hidden one already holds them. A course picked from the
 * popup reaches only the visible child. titleMenuSwitch then resends the cached courseId to
 * whichever child it shows, which brings that child up to date.
 */
package cn.dorralia.mooc.fragment;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;

import cn.dorralia.mooc.R;

import com.lzy.okgo.utils.OkLogger;

public class StudentTestManagerFragment extends FragmentWorkTabMenu {

    private String semestreId;
    /**
     * The last course chosen, kept so titleMenuSwitch can hand it to the child being shown. It is
     * null before loadWork runs or a course is picked.
     */
    private String courseId;
    private TestManagerResp workManagerResp = new TestManagerResp();
    private ScoreManagerResp mFragPaper = new ScoreManagerResp();

    @Override
    public int setFragLayoutId() {
        return R.layout.student_tab_all_fragment;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        setupTitle(view);

        // Both children use type 1 here, whereas the homework screen gives its score list type 0.
        workManagerResp.setType(1);
        mFragPaper.setType(1);
    }

    private void setupTitle(View view) {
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

        // The left button shows the exam list and the right button shows the scores.
        RadioButton rbLeft = (RadioButton) toolbar.findViewById(R.id.menu_stuff);
        RadioButton rbRight = (RadioButton) toolbar.findViewById(R.id.menu_paper);
        rbLeft.setText("考试管理");
        rbRight.setText("考试成绩");

        rbLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleMenuSwitch(0);
            }
        });
        rbRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleMenuSwitch(1);
            }
        });
    }

    @Override
    protected void resetSemesterCourse(int tag) {
        // Tag 0 fills the popup with terms and tag 1 with courses; any other tag leaves it
        // unchanged.
        if (tag == 0)
            mPopupW.resetData(mSemesterList);
        else if (tag == 1)
            mPopupW.resetData(mClassList);
    }

    @Override
    protected void titleMenuSwitch(int index) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction fragtran = fm.beginTransaction();

        // Only 0 and 1 are handled. Any other index leaves the transaction uncommitted, so nothing
        // changes.
        switch (index) {
            case 0:
                fragtran.hide(mFragPaper);
                fragtran.show(workManagerResp).commit();
                // Sent after the commit using the cached courseId, so a course picked while this
                // child was hidden is applied now.
                workManagerResp.setCourseId(courseId);
                break;
            case 1:
                fragtran.hide(workManagerResp);
                fragtran.show(mFragPaper).commit();
                mFragPaper.setCourseId(courseId);
                break;
        }
    }

    @Override
    protected void loadWork(String semestreId, String courseId) {
        this.semestreId = semestreId;
        this.courseId = courseId;
        workManagerResp.setSemesterId(semestreId);
        workManagerResp.setCourseId(courseId);

        mFragPaper.setSemesterId(semestreId);
        mFragPaper.setCourseId(courseId);
    }

    @Override
    protected void clickMenuItems(int position, int tag) {
        if (tag == 0) {
            // The term is cached and then passed to the inherited loadCourse.
            this.semestreId = mSemesterList.get(position).getId();
            loadCourse(semestreId);
        } else if (tag == 1) {
            this.courseId = mClassList.get(position).getcId();
            // Only the visible child receives the new course now. The other child gets it on its
            // next titleMenuSwitch.
            if (workManagerResp.isVisible())
                workManagerResp.setCourseId(courseId);
            else
                mFragPaper.setCourseId(courseId);
        }
    }

    @Override
    public void setupView(View view) {
        super.setupView(view);

        OkLogger.d(this.getClass().getSimpleName() + " setupView");

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction fragtran = fm.beginTransaction();

        fragtran.add(R.id.lesson_paper_content, workManagerResp);
        fragtran.add(R.id.lesson_paper_content, mFragPaper);
        // Exam management starts visible and scores start hidden, the same state that
        // titleMenuSwitch(0) produces.
        fragtran.show(workManagerResp);
        fragtran.hide(mFragPaper);
        fragtran.commit();
    }
}
