/*
 * Hosts the two reply lists as child fragments in one container and switches between them from a
 * title menu, with the study-resource list shown at start and the paper list hidden. Course picks
 * from the popup go to whichever list is visible, while resource-type picks always go to the study
 * list.
 */
package cn.dorralia.mooc.fragment.teacher;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.dorralia.mooc.R;

import com.lzy.okgo.utils.OkLogger;

/**
 * 推送相关入口类
 */

public class FragPushRespEntry extends FragTabMenu {

    private FragStudyResp studyRespFrg = new FragStudyResp();
    private FragPaperResp mFragPaper = new FragPaperResp();

    @Override
    protected void resetLessonResData(int type) {
        // Type 0 fills the popup with courses, type 1 with resource types.
        if (type == 0)
            mPopupW.resetData(mLessonList);
        else if (type == 1)
            mPopupW.resetData(mResList);
    }

    @Override
    protected void titleMenuSwitch(int type) {
        FragmentTransaction fragtran = getChildFragmentManager().beginTransaction();
        if (type == 0) {
            fragtran.hide(mFragPaper);
            fragtran.show(studyRespFrg).commit();
            // Switching tabs reloads the list being shown; the paper list is given the study
            // list's course id.
            studyRespFrg.setCourseId(studyRespFrg.courseId);
        } else if (type == 1) {
            fragtran.hide(studyRespFrg);
            fragtran.show(mFragPaper).commit();
            mFragPaper.setCourseId(studyRespFrg.courseId);
        }
    }

    @Override
    protected void clickMenuItems(int position, int type) {
        if (type == 0) {
            if (studyRespFrg.isVisible()) {
                studyRespFrg.setCourseId(mLessonList.get(position).getCourseId());
            } else {
                mFragPaper.setCourseId(mLessonList.get(position).getCourseId());
            }
        } else if (type == 1) {
            String rtype = "";
            // Position 0 sends an empty type, which FragStudyResp leaves out of the query;
            // position 2 sends "2", which that list labels 视频.
            if(position != 0) {
                rtype = String.valueOf(position);
            }
            studyRespFrg.setResType(rtype);
        }
    }

    @Override
    public void setupView(View view) {
        super.setupView(view);
        OkLogger.d(this.getClass().getSimpleName() + " setupView");
        FragmentTransaction fragtran = getChildFragmentManager().beginTransaction();
        // Reuse children already held by the manager so they are not added twice.
        Fragment savedStudy = getChildFragmentManager().findFragmentByTag("FragStudyResp");
        Fragment savedPaper = getChildFragmentManager().findFragmentByTag("FragPaperResp");
        if (savedStudy instanceof FragStudyResp && savedPaper instanceof FragPaperResp) {
            studyRespFrg = (FragStudyResp) savedStudy;
            mFragPaper = (FragPaperResp) savedPaper;
        } else {
            fragtran.add(R.id.lesson_paper_content, studyRespFrg, "FragStudyResp");
            fragtran.add(R.id.lesson_paper_content, mFragPaper, "FragPaperResp");
        }
        // Whether new or reused, the study list ends up shown and the paper list hidden.
        fragtran.show(studyRespFrg);
        fragtran.hide(mFragPaper);
        fragtran.commit();
    }

}
