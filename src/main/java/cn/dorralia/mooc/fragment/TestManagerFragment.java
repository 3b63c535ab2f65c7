/*
 * Exam management screen that shows a single TestManagerResp list, set to type 0, for a chosen
 * term and course, with an add button that opens NewTestFragment. The screen needs arguments and
 * finishes its activity without them. loadWork passes the term and course to the list and caches
 * the term, which the add button forwards as mSemesterId. Popup picks change either the list's
 * term or its course.
 */
package cn.dorralia.mooc.fragment;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.utils.JumpUtils;

import com.lzy.okgo.utils.OkLogger;

public class TestManagerFragment extends FragmentWorkTabMenu {

    private TestManagerResp testManagerResp = new TestManagerResp();
    private TextView rithMenu;
    private String mSemesterId;

    @Override
    public void initViews(View view) {
        super.initViews(view);

        Bundle params = getArguments();
        // Returning here skips the toolbar and the add button, so nothing below runs while the
        // screen is finishing.
        if (params == null) {
            getActivity().finish();
            return;
        }

        Toolbar toolbar = view.findViewById(R.id.toolbar);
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

        String title = params.getString("title");
        TextView tvTitle = view.findViewById(R.id.toolbar_title);
        tvTitle.setText(title);
        rithMenu = view.findViewById(R.id.title_right);
        // The add icon is drawn as an ImageSpan over the single space, covering the range 0 to 1,
        // so the right-hand TextView shows the icon as its text.
        ImageSpan imageSpan = new ImageSpan(getActivity(), R.mipmap.add);
        SpannableString spannableString = new SpannableString(" ");
        spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        rithMenu.setText(spannableString);
        rithMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Null until loadWork has run.
                bundle.putString("mSemesterId", mSemesterId);
                bundle.putString("title", "新建考试");
                JumpUtils.entryJunior(getActivity(), "", NewTestFragment.class, bundle);
            }
        });

        testManagerResp.setType(0);
    }

    @Override
    protected void resetSemesterCourse(int tag) {
        if (tag == 0)
            mPopupW.resetData(mSemesterList);
        else if (tag == 1)
            mPopupW.resetData(mClassList);
    }

    @Override
    protected void titleMenuSwitch(int index) {
    }

    @Override
    protected void loadWork(String semestreId, String courseId) {
        // Cached for the add button.
        mSemesterId = semestreId;
        testManagerResp.setSemesterId(semestreId);
        testManagerResp.setCourseId(courseId);
    }

    @Override
    protected void clickMenuItems(int position, int tag) {
        if (tag == 0) {
            // A new term is loaded only while the list is visible, but a course pick always goes
            // straight to the list.
            if (testManagerResp.isVisible())
                loadCourse(mSemesterList.get(position).getId());
        } else if (tag == 1) {
            testManagerResp.setCourseId(mClassList.get(position).getcId());
        }
    }

    @Override
    public void setupView(View view) {
        super.setupView(view);

        OkLogger.d(this.getClass().getSimpleName() + " setupView");

        // Unlike the student screens, the list is added through the activity's fragment manager
        // rather than a child manager.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction fragtran = fm.beginTransaction();

        fragtran.add(R.id.lesson_paper_content, testManagerResp);
        fragtran.show(testManagerResp);
        fragtran.commit();
    }
}
