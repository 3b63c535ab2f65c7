/*
 * Builds the workspace page, which shows course, task and test counts and routes its entry rows to
 * student or teacher screens by the stored user type. initViews records the type, sets the title
 * and push label, shows or hides the wrong-book row and installs the click handlers, which read
 * the mUserType field at click time. loadData picks the count endpoint from the same field.
 * onResume re-reads the type from preferences and redoes the type-dependent parts when it has
 * changed.
 */
package cn.dorralia.mooc.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.CourseAndTaskAndTestModel;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.JumpUtils;

import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

public class MoocFragment extends JuniorBaseFrag {
    /**
     * User type as last read from preferences: the value 2 takes every student branch, and any
     * other value takes the teacher branch.
     */
    private int mUserType;
    private TextView mTitle;
    private TextView tvOutPush;
    private TextView tvCourseNum;
    private TextView tvTaskNum;
    private TextView tvTestNum;
    private LinearLayout llOurError;
    /**
     * Divider that is shown and hidden together with the wrong-book row.
     */
    private View view1;

    @Override
    public int setFragLayoutId() {
        return R.layout.work_space_fargment;
    }

    @Override
    public void initData() {

        loadData();
    }

    private void loadData() {
        // Without a login no request is sent, and the counters keep whatever text they had.
        if (DorraliaPrefs.getPref().hasLogin()) {
            String url;
            // Type 2 queries the stuCourse endpoint and any other type queries the myCourse
            // endpoint; both results are read into the same model.
            if (mUserType == 2) {
                url = "stuCourse/totalNumToCourseAndTaskAndTest";
            } else {
                url = "myCourse/totalNumToCourseAndTaskAndTest";
            }
            HashMap<String, String> map = new HashMap<>();
            // The request carries an empty parameter map, and the false flag is passed straight
            // into JsonCallback.
            HttpUtils.execGetTwoReq(this, url, map, new JsonCallback<LzyResponse<CourseAndTaskAndTestModel>>(this, false) {
                @Override
                public void onSuccess(Response<LzyResponse<CourseAndTaskAndTestModel>> response) {
                    // The three counts arrive as strings and are written unchanged; a null rows
                    // object leaves the counters as they were.
                    if (response.body().rows != null) {
                        CourseAndTaskAndTestModel model = response.body().rows;
                        String courseCount = model.getCourseCount();
                        String taskCount = model.getTaskCount();
                        String testCount = model.getTestCount();
                        tvCourseNum.setText(courseCount);
                        tvTaskNum.setText(taskCount);
                        tvTestNum.setText(testCount);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // initViews already stores the type, so this block runs only when the preference now holds
        // a different value, for example a change from any other value to 2. It then reloads the
        // counts from the matching endpoint and redoes the wrong-book row and the push label.
        if (mUserType != DorraliaPrefs.getPref().getUserType()) {
            mUserType = DorraliaPrefs.getPref().getUserType();
            loadData();
            if (mUserType == 2) {
                llOurError.setVisibility(View.VISIBLE);
                view1.setVisibility(View.VISIBLE);
            } else {
                llOurError.setVisibility(View.GONE);
                view1.setVisibility(View.GONE);
            }
            tvOutPush.setText(mUserType == 2 ? "推送管理" : "我的推送");
        }
    }

    @Override
    public void initViews(View view) {
        super.initViews(view); // 调用父类
        mTitle = (TextView) view.findViewById(R.id.toolbar_title);
        tvOutPush = (TextView) view.findViewById(R.id.tv_out_push);
        // The type is read before the title, label and row choices below, since each of them
        // depends on it.
        mUserType = DorraliaPrefs.getPref().getUserType();
        if (mUserType == 2) { // 学生
            mTitle.setText("学习空间");
        } else {
            mTitle.setText(getString(R.string.title_mooc));
        }
        tvCourseNum = (TextView) view.findViewById(R.id.tv_course_num);
        tvTaskNum = (TextView) view.findViewById(R.id.tv_work_num);
        tvTestNum = (TextView) view.findViewById(R.id.tv_test_num);

        tvOutPush.setText(mUserType == 2 ? "推送管理" : "我的推送");

        // Each click handler reads mUserType when tapped rather than when installed, so it follows
        // a type change picked up in onResume.
        view.findViewById(R.id.ll_our_course).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 根据登录类型区分是学生还是教师
                if (mUserType == 2) { // 学生
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "我的课程");
                    JumpUtils.entryJunior(getActivity(), "", StudentOurCourseFragment.class, bundle);
                } else { // 教师
                    JumpUtils.entryJunior(getActivity(), "", TeacherMineCourseFrag.class);
                }
            }
        });
        view.findViewById(R.id.ll_our_work).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The work and test entries pass the same title bundle to both roles; only the
                // target screen differs.
                Bundle bundle = new Bundle();
                bundle.putString("title", "作业管理");
                // 根据登录类型区分是学生还是教师
                if (mUserType == 2) { // 学生
                    JumpUtils.entryJunior(getActivity(), "", StudentWorkManagerFragment.class, bundle);
                } else { // 教师
                    JumpUtils.entryJunior(getActivity(), "", WorkManagerFragment.class, bundle);
                }

            }
        });
        view.findViewById(R.id.ll_our_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "考试管理");
                // 根据登录类型区分是学生还是教师
                if (mUserType == 2) { // 学生
                    JumpUtils.entryJunior(getActivity(), "", StudentTestManagerFragment.class, bundle);
                } else { // 教师
                    JumpUtils.entryJunior(getActivity(), "", TestManagerFragment.class, bundle);
                }
            }
        });
        view.findViewById(R.id.ll_our_push).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The push entry opens the same screen for every user type; only its label differs
                // by type.
                JumpUtils.entryJunior(getActivity(), "", PushTabFragment.class);
            }
        });
        //错题本
        llOurError = (LinearLayout) view.findViewById(R.id.ll_our_error);
        view1 = view.findViewById(R.id.view1);
        // The wrong-book row and its divider appear for type 2 only, and onResume repeats this
        // choice when the type changes.
        if(mUserType == 2){ // 学生
            llOurError.setVisibility(View.VISIBLE);
            view.findViewById(R.id.view1).setVisibility(View.VISIBLE);
        }else{ // 教师
            llOurError.setVisibility(View.GONE);
            view.findViewById(R.id.view1).setVisibility(View.GONE);
        }
        llOurError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> map = new HashMap<>();
                // Opens the wrong-book web page with no extra parameters.
                JumpUtils.entryJuniorWeb(getActivity(), "appStuPaper/findMyWrongBook", map);
            }
        });
    }
}
