/*
 * Homework screen with two child lists stacked in one container: WorkManagerResp for homework
 * management and ScoreManagerResp for homework scores, toggled by the toolbar's two radio buttons.
 * loadWork pushes the same term and course into both lists, so the hidden list is ready when
 * shown. Course picks from the popup go only to the visible list. titleMenuSwitch hands the cached
 * courseId to the list it reveals, so that list catches up.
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

public class StudentWorkManagerFragment extends FragmentWorkTabMenu {

    private String semestreId;
    /**
     * Cached course id read by titleMenuSwitch. It stays null until loadWork runs or a course is
     * picked.
     */
    private String courseId;
    private WorkManagerResp workManagerResp = new WorkManagerResp();
    private ScoreManagerResp mFragPaper = new ScoreManagerResp();

    @Override
    public int setFragLayoutId() {
        return R.layout.student_tab_all_fragment;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        setupTitle(view);

        workManagerResp.setType(1);
        // The score list gets type 0 here, while the exam screen sets type 1 on its score list.
        mFragPaper.setType(0);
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

        // The left button opens the homework list and the right button opens the scores.
        RadioButton rbLeft = (RadioButton) toolbar.findViewById(R.id.menu_stuff);
        RadioButton rbRight = (RadioButton) toolbar.findViewById(R.id.menu_paper);
        rbLeft.setText("作业管理");
        rbRight.setText("作业成绩");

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
        // Tag 0 refills the popup with terms and tag 1 with courses; any other tag changes
        // nothing.
        if (tag == 0)
            mPopupW.resetData(mSemesterList);
        else if (tag == 1)
            mPopupW.resetData(mClassList);
    }

    @Override
    protected void titleMenuSwitch(int index) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction fragtran = fm.beginTransaction();

        // An index other than 0 or 1 never commits the transaction, so the visible list stays as
        // it is.
        switch (index) {
            case 0:
                fragtran.hide(mFragPaper);
                fragtran.show(workManagerResp).commit();
                workManagerResp.setCourseId(courseId);
                break;
            case 1:
                fragtran.hide(workManagerResp);
                fragtran.show(mFragPaper).commit();
                // Applied after the switch, so a course chosen while the score list was hidden now
                // reaches it.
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
            // The new term is cached before the inherited loadCourse is called.
            this.semestreId = mSemesterList.get(position).getId();
            loadCourse(semestreId);
        } else if (tag == 1) {
            this.courseId = mClassList.get(position).getcId();
            // The hidden list is skipped here. It picks up courseId when titleMenuSwitch next
            // shows it.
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

        // Both lists share R.id.lesson_paper_content; hide and show decide which one is seen.
        fragtran.add(R.id.lesson_paper_content, workManagerResp);
        fragtran.add(R.id.lesson_paper_content, mFragPaper);
        fragtran.show(workManagerResp);
        // Scores start hidden, the same state that titleMenuSwitch(0) produces.
        fragtran.hide(mFragPaper);
        fragtran.commit();
    }
}
