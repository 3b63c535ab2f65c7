/*
 * Hosts a WorkManagerResp child in the lesson_paper_content container and feeds it the semester
 * and course chosen from the inherited tab menu. loadWork stores both ids on the child, and
 * clickMenuItems updates them as the user picks popup entries. A semester pick reloads courses
 * while the child is visible, and a class pick sets the course id directly. When arguments are
 * present, it also sets up the toolbar with a back button, the given title, and an add icon that
 * opens NewWorkOrTestFragment for the current semester.
 */
package cn.dorralia.mooc.fragment;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.utils.JumpUtils;

import com.lzy.okgo.utils.OkLogger;

public class WorkManagerFragment extends FragmentWorkTabMenu {

    private String title;
    private TextView rithMenu;
    /**
     * Created with the fragment and reused. setupView adds this same instance, so the setters
     * below act on the child that is shown.
     */
    private WorkManagerResp workManagerResp = new WorkManagerResp();
    private String mSemesterId;

    @Override
    public void initViews(View view) {
        super.initViews(view);

        Bundle bundle = getArguments();
        if (bundle != null) {
            Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
            Drawable drawable;
            // The two-argument getDrawable is available from Lollipop on. Older versions use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawable = getResources().getDrawable(R.mipmap.back, null);
            } else {
                drawable = getResources().getDrawable(R.mipmap.back);
            }
            toolbar.setNavigationIcon(drawable);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });

            title = bundle.getString("title");
            TextView tvTitle = (TextView) view.findViewById(R.id.toolbar_title);
            tvTitle.setText(title);

            rithMenu = (TextView) view.findViewById(R.id.title_right);
            // An ImageSpan over a one-character string makes the right-hand title show the add
            // icon instead of text. The span from 0 to 1 covers exactly that character.
            ImageSpan imageSpan = new ImageSpan(getActivity(), R.mipmap.add);
            SpannableString spannableString = new SpannableString(" ");
            spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            rithMenu.setText(spannableString);
            rithMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // Passes the semester last set by loadWork, which is null if none has loaded
                    // yet.
                    bundle.putString("mSemesterId", mSemesterId);
                    bundle.putString("title", "新建作业");
                    bundle.putInt("pageType", 1);
                    JumpUtils.entryJunior(getActivity(), "", NewWorkOrTestFragment.class, bundle);
                }
            });
        }
    }

    @Override
    protected void resetSemesterCourse(int type) {
        // Type 0 fills the popup with semesters and type 1 with classes. Any other value leaves
        // the popup unchanged.
        if (type == 0) {
            mPopupW.resetData(mSemesterList);
        } else if (type == 1) {
            mPopupW.resetData(mClassList);
        }
    }

    @Override
    protected void titleMenuSwitch(int type) {
    }

    @Override
    protected void loadWork(String semesterId, String courseId) {
        mSemesterId = semesterId;
        workManagerResp.setSemesterId(semesterId);
        workManagerResp.setCourseId(courseId);
    }

    @Override
    protected void clickMenuItems(int position, int type) {
        if (type == 0) {
            if (workManagerResp.isVisible()) {
                // position indexes the semester list that the popup was filled with for type 0.
                loadCourse(mSemesterList.get(position).getId());
            }
        } else if (type == 1) {
            workManagerResp.setCourseId(mClassList.get(position).getcId());
        }
    }

    @Override
    public void setupView(View view) {
        super.setupView(view);
        OkLogger.d(getClass().getSimpleName() + " setupView");
        // Uses the activity's fragment manager, not the child manager, so the child is attached at
        // activity level.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction fragtran = fm.beginTransaction();
        fragtran.add(R.id.lesson_paper_content, workManagerResp);
        fragtran.show(workManagerResp);
        fragtran.commit();
    }
}
