/*
 * Builds the form that publishes a homework or test. The user picks a course, then a paper and a
 * class group within that course, a due time, make-up settings and a scoring type. The "发布"
 * toolbar action checks these and posts them as one JSON task. Course and paper come back through
 * onActivityResult from a chooser screen, groups load from the server for the chosen course, and
 * the due time arrives through onDateSet. All choices live in fields shared by the click handlers
 * and pushWork, which reads them at send time; on success the host activity finishes.
 */
package cn.dorralia.mooc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.GroupInClassModel;
import cn.dorralia.mooc.model.LoginModule;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.model.SemesterCourseListMode;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.utils.ToastUtils;
import cn.dorralia.mooc.utils.Toastor;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;

import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:新建作业/测验
 */
public class NewWorkOrTestFragment extends JuniorBaseFrag implements OnDateSetListener {
    /**
     * Request codes handed to the chooser screen; onActivityResult switches on them to tell a
     * course result from a paper result.
     */
    public static final int REQUEST_CODE_COURSE = 10000;
    public static final int REQUEST_CODE_PAPER = 10001;
    private TextView tvChooseCourse;
    private TextView tvChooseWork;
    private EditText edWorkName;
    private TextView tvChooseSubmitTome;
    private TextView tvChooseTarget;
    private TextView tvAgain;
    private TextView tvAgainTime;
    private EditText edWorkDes;
    private EditText edPercent;
    private TextView tvScoreType;
    private LinearLayout llPercentSetting;
    private EditText edPercentA;
    private EditText edPercentB;
    private EditText edPercentC;
    private SemesterCourseListMode courseModel;
    private SemesterCourseListMode paperModel;
    private String mCourseId;
    private String mPaperId;
    private String submitTime;
    /**
     * Holds the picked index in againType as a string, so "不补做" at index 0 sends "0" and "补做" at
     * index 1 sends "1".
     */
    private String taskIsMade = "0"; //(0:不补做;1:补做)
    /**
     * True only after the last againType entry is picked; the make-up count picker opens only
     * while this is set.
     */
    private boolean mIsAgain = false;
    /**
     * True only when the first score type (ABCD) is picked; showLlPercentSetting shows or hides
     * the grade percentage row from it.
     */
    private boolean mIsGrade = false;
    private String[] againType = {"不补做", "补做"};
    private ButtomPopupWindow buttomPopupWindowAgain;
    private String[] againTime = {"1", "2", "3"};
    private ButtomPopupWindow buttomPopupWindowAgainTime;
    private String[] scoreTypes = {"ABCD", "合格不合格", "具体分数"};
    private ButtomPopupWindow buttomPopupWindowScoreType;
    /**
     * Sent as it stands, and pushWork derives taskNumType from it: "1" gives "1", any other value
     * gives "2".
     */
    private String taskMadeNum = "1";  // 补做次数
    /**
     * The picked scoreTypes index plus one, so "ABCD" at index 0 becomes "1"; it stays "3" until
     * the user picks a type.
     */
    private String scoreType = "3";  //1：ABCD 、2：合格不合格、3：具体分数
    private String taskMadeScore = "0"; //补做分数 默认0
    private String taskProportion = "";
    private String taskName;
    private String passingScore;
    private String taskNumType;
    private String mSemesterId;
    private String mGroupId;
    private String mGroupName;
    private String mCourseName;
    private String aProportion;  //A 百分比
    private String bProportion;
    private String cProportion;
    private String dProportion;
    private ButtomPopupWindow buttomPopupWindowChooseTarget;
    /**
     * Group names shown by the target popup, kept in the same order as list, so a popup position
     * also indexes the matching GroupInClassModel.
     */
    private List<String> groupInClassModels = new ArrayList<>();
    private List<GroupInClassModel> list = new ArrayList<>();
    /**
     * Ten 365-day years in milliseconds: 10 * 365 * 86,400,000 = 315,360,000,000. It is the upper
     * end of the time picker's range.
     */
    private long tenYears = 315360000000L;
    /**
     * Turns the picked milliseconds into the submitTime string, using the default locale and time
     * zone.
     */
    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    public int setFragLayoutId() {
        return R.layout.new_work_test_fragment;
    }

    @Override
    public void setupView(final View view) {
        super.setupView(view);

        // With no arguments the host activity is finished and none of the views or listeners below
        // are set up.
        final Bundle bundle = getArguments();
        if (bundle == null) {
            getActivity().finish();
        } else {
            Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
            Drawable drawable;
            // The two-argument getDrawable that takes a theme exists only from Lollipop on; older
            // devices use the one-argument form.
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
            String title = bundle.getString("title");
            TextView tvTitle = ((TextView) view.findViewById(R.id.toolbar_title));
            tvTitle.setText(title);
            mSemesterId = bundle.getString("mSemesterId");//学期ID
            TextView rightMenu = ((TextView) view.findViewById(R.id.title_right));
            rightMenu.setText("发布");

            initPop();
            rightMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both fields are read at click time, so the latest edits are validated and
                    // sent.
                    passingScore = edPercent.getText().toString();
                    taskName = edWorkName.getText().toString();
                    // Course, paper, name, make-up count, passing score and group must all be
                    // non-empty; submitTime and the description are not checked here.
                    if (TextUtils.isEmpty(mCourseId) || TextUtils.isEmpty(mPaperId) || TextUtils.isEmpty(taskName)
                            || TextUtils.isEmpty(taskMadeNum) || TextUtils.isEmpty(passingScore) || TextUtils.isEmpty(mGroupId)) {
                        Toastor.showToast("信息不完整，无法发布");
                    } else {
                        // For ABCD scoring, the A, B and C percentages must parse as integers,
                        // must not rise from A to C, and must each be at most 100. For example,
                        // A=90, B=80, C=60 passes, but A=90, B=95 fails because B is greater than
                        // A.
                        if (TextUtils.equals(scoreType, "1")) {
                            try {
                                aProportion = edPercentA.getText().toString();
                                bProportion = edPercentB.getText().toString();
                                cProportion = edPercentC.getText().toString();
                                int ia = Integer.parseInt(aProportion.toString());
                                int ib = Integer.parseInt(bProportion.toString());
                                int ic = Integer.parseInt(cProportion.toString());
                                if (ib > ia || ic > ib || ia > 100 || ib > 100 || ic > 100) {
                                    Toastor.showToast("分数比例设置不正确");
                                } else {
                                    pushWork();
                                }
                            } catch (Exception e) {
                                Toastor.showToast("分数比例要为整数");
                            }
                        } else {
                            // Other scoring types send empty proportions, so values typed during
                            // an earlier ABCD choice are not posted.
                            aProportion = "";
                            bProportion = "";
                            cProportion = "";
                            dProportion = "";
                            pushWork();
                        }
                    }
                }
            });
            ((TextView) view.findViewById(R.id.tvSetting)).setText("作业设置");
            tvChooseCourse = (TextView) view.findViewById(R.id.tvChooseCourse);
            tvChooseCourse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // Type 1 asks the chooser for a course list; the result comes back under
                    // REQUEST_CODE_COURSE.
                    bundle.putInt("type", 1);
                    bundle.putString("title", "选择课程");
                    JumpUtils.entryJunior(getActivity(), "", ChooseCommonFragment.class, bundle, new int[]{REQUEST_CODE_COURSE});
                }
            });
            tvChooseWork = (TextView) view.findViewById(R.id.tvChooseWork);
            tvChooseWork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Papers are listed per course, so a course must be chosen first, and its id
                    // is passed to the chooser along with type 2.
                    if (!TextUtils.isEmpty(mCourseId)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("mCourseId", mCourseId);
                        bundle.putInt("type", 2);
                        bundle.putString("title", "选择试卷");
                        JumpUtils.entryJunior(getActivity(), "", ChooseCommonFragment.class, bundle, new int[]{REQUEST_CODE_PAPER});
                    } else {
                        Toastor.showToast("请先选择课程");
                    }
                }
            });
            edWorkName = (EditText) view.findViewById(R.id.edWorkName);
            tvChooseSubmitTome = (TextView) view.findViewById(R.id.tvChooseSubmitTome);
            tvChooseSubmitTome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPickTime();
                }
            });

            tvChooseTarget = (TextView) view.findViewById(R.id.tvChooseTarget);
            tvChooseTarget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Groups are loaded per course, so nothing is offered until a course is
                    // chosen.
                    if (TextUtils.isEmpty(mCourseId)) {
                        Toastor.showToast("请先选择课程");
                    } else {
                        // Names are cleared before loadGroup appends new ones, so repeated taps do
                        // not duplicate entries. loadGroup is asynchronous and pushes its result
                        // into the popup later through resetData.
                        groupInClassModels.clear();
                        loadGroup(mCourseId);
                        // The popup is built on the first tap with whatever names are present
                        // then; later taps reload its data and show it.
                        if (buttomPopupWindowChooseTarget == null) {
                            buttomPopupWindowChooseTarget = new ButtomPopupWindow(getActivity(),
                                    new MultiItemTypeAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                                            tvChooseTarget.setText(groupInClassModels.get(position));
                                            // The popup position indexes list, which matches the
                                            // order of groupInClassModels, so the group's name and
                                            // id come from the same entry.
                                            mGroupName = list.get(position).getgName();
                                            tvChooseTarget.setText(mGroupName);
                                            mGroupId = list.get(position).getId(); // 班级ID
                                            buttomPopupWindowChooseTarget.dismiss();
                                        }

                                        @Override
                                        public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                                            return false;
                                        }
                                    }, groupInClassModels, 0);

                        } else {
                            buttomPopupWindowChooseTarget.resetData(groupInClassModels);
                            buttomPopupWindowChooseTarget.show(1, view);
                        }
                    }
                }
            });
            tvAgain = (TextView) view.findViewById(R.id.tvAgain);
            ImageView ivAgain = (ImageView) view.findViewById(R.id.ivAgain);
            ivAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Built lazily on the first tap; later taps reset the same two options and
                    // show the existing popup.
                    if (buttomPopupWindowAgain == null) {
                        buttomPopupWindowAgain = new ButtomPopupWindow(getActivity(),
                                new MultiItemTypeAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                                        tvAgain.setText(againType[position]);
                                        taskIsMade = String.valueOf(position);
                                        buttomPopupWindowAgain.dismiss();
                                        // Only the last option, "补做", turns make-up on and unlocks
                                        // the make-up count picker.
                                        mIsAgain = position == againType.length - 1 ? true : false;
                                    }

                                    @Override
                                    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                                        return false;
                                    }
                                }, Arrays.asList(againType), 0);

                    } else {
                        buttomPopupWindowAgain.resetData(Arrays.asList(againType));
                        buttomPopupWindowAgain.show(1, view);
                    }
                }
            });
            tvAgainTime = (TextView) view.findViewById(R.id.tvAgainTime);
            ImageView ivAgainTime = (ImageView) view.findViewById(R.id.ivAgainTime);
            ivAgainTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While make-up is off, the user only gets a toast, and taskMadeNum keeps its
                    // last value.
                    if (mIsAgain) {  //如果补做才显示
                        if (buttomPopupWindowAgainTime == null) {
                            buttomPopupWindowAgainTime = new ButtomPopupWindow(getActivity(),
                                    new MultiItemTypeAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                                            tvAgainTime.setText(againTime[position]);
                                            // The count is stored as the option's own text, "1" to
                                            // "3", and pushWork later maps it to taskNumType.
                                            taskMadeNum = againTime[position];
                                            buttomPopupWindowAgainTime.dismiss();
                                        }

                                        @Override
                                        public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                                            return false;
                                        }
                                    }, Arrays.asList(againTime), 0);
                        } else {
                            buttomPopupWindowAgainTime.resetData(Arrays.asList(againTime));
                            buttomPopupWindowAgainTime.show(0, view);
                        }
                    } else {
                        Toastor.showToast("当前为不补做");
                    }
                }
            });
            edWorkDes = (EditText) view.findViewById(R.id.edWorkDes);
            edPercent = (EditText) view.findViewById(R.id.edPercent);
            tvScoreType = (TextView) view.findViewById(R.id.tvScoreType);
            ImageView ivScoreType = (ImageView) view.findViewById(R.id.ivScoreType);
            ivScoreType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (buttomPopupWindowScoreType == null) {
                        buttomPopupWindowScoreType = new ButtomPopupWindow(getActivity(),
                                new MultiItemTypeAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                                        tvScoreType.setText(scoreTypes[position]);
                                        // Converts the index to the server code, for example
                                        // position 2 ("具体分数") gives "3".
                                        scoreType = position + 1 + "";
                                        if (position == 0) {
                                            mIsGrade = true;
                                        } else {
                                            mIsGrade = false;
                                        }
                                        showLlPercentSetting(); //是否显示等级比例设置
                                        buttomPopupWindowScoreType.dismiss();
                                    }

                                    @Override
                                    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                                        return false;
                                    }
                                }, Arrays.asList(scoreTypes), 0);
                    } else {
                        buttomPopupWindowScoreType.resetData(Arrays.asList(scoreTypes));
                        buttomPopupWindowScoreType.show(1, view);
                    }

                }
            });
            llPercentSetting = (LinearLayout) view.findViewById(R.id.llPercentSetting);
            // Applies the starting visibility once the row is found; mIsGrade starts false, so the
            // percentage row starts hidden.
            showLlPercentSetting();
            edPercentA = (EditText) view.findViewById(R.id.edPercentA);
            edPercentB = (EditText) view.findViewById(R.id.edPercentB);
            edPercentC = (EditText) view.findViewById(R.id.edPercentC);
        }
    }

    /**
     * 判断等级比例设置是否显示（仅ABCD评分时显示）
     */
    private void showLlPercentSetting() {
        // Shows the A/B/C percentage row only for ABCD scoring; every other type uses GONE, so the
        // row takes no space.
        if (mIsGrade) {
            llPercentSetting.setVisibility(View.VISIBLE);
        } else {
            llPercentSetting.setVisibility(View.GONE);
        }
    }

    /**
     * 时间选择
     */
    private void showPickTime() {
        // The picker covers date and time (Type.ALL), starts at the current time, and allows only
        // now up to ten years ahead, so past due times cannot be picked. The chosen value comes
        // back through this fragment's onDateSet.
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder();
        builder.setCallBack(NewWorkOrTestFragment.this);
        builder.setCancelStringId("取消");
        builder.setSureStringId("确定");
        builder.setTitleStringId("选择时间");
        builder.setYearText(getString(R.string.picker_year));
        builder.setMonthText(getString(R.string.picker_month));
        builder.setDayText(getString(R.string.picker_day));
        builder.setHourText(getString(R.string.picker_hour));
        builder.setMinuteText(getString(R.string.picker_minute));
        builder.setCyclic(false);
        builder.setMinMillseconds(System.currentTimeMillis());
        builder.setMaxMillseconds(System.currentTimeMillis() + tenYears);
        builder.setCurrentMillseconds(System.currentTimeMillis());
        builder.setThemeColor(getResources().getColor(R.color.timepicker_dialog_bg));
        builder.setType(Type.ALL);
        builder.setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color));
        builder.setWheelItemTextSelectorColor(getResources().getColor(R.color.timepicker_toolbar_bg));
        builder.setWheelItemTextSize(12);
        TimePickerDialog mDialogAll = builder.build();
        mDialogAll.show(getFragmentManager(), "all");
    }

    /**
     * 发布作业
     */
    private void pushWork() {
        // A single make-up attempt is sent as type "1", and two or three attempts as type "2".
        if (TextUtils.equals(taskMadeNum, "1")) {
            taskNumType = "1";
        } else {
            taskNumType = "2";
        }
        // The request body is one form field, "task", whose value is the whole task serialized as
        // a JSON string.
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject newJsonObject = new JSONObject();
            newJsonObject.put("courseId", mCourseId);
            newJsonObject.put("paperId", mPaperId);
            newJsonObject.put("taskName", taskName);
            newJsonObject.put("submitTime", submitTime);
            newJsonObject.put("taskIsMade", taskIsMade);
            newJsonObject.put("taskMadeScore", taskMadeScore);
            newJsonObject.put("taskProportion", taskProportion);
            newJsonObject.put("taskMadeNum", taskMadeNum);
            newJsonObject.put("taskNumType", taskNumType);
            newJsonObject.put("passingScore", passingScore);
            newJsonObject.put("scoreType", scoreType);
            // The description is read at send time and may be empty.
            newJsonObject.put("taskRemark", edWorkDes.getText().toString());
            newJsonObject.put("aProportion", aProportion);
            newJsonObject.put("bProportion", bProportion);
            newJsonObject.put("cProportion", cProportion);
            newJsonObject.put("dProportion", dProportion);
            newJsonObject.put("groupId", mGroupId);  //班级ID 不一定有
            map.put("task", newJsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The token from the stored login model goes into the query string; without a stored model
        // no request is sent and nothing is shown.
        LoginModule model = DorraliaPrefs.getPref().getModel("login_model", LoginModule.class);
        if (model != null) {
            String netUrl = String.format("paperTask/taskSave?token=%1$s", model.getToken());
            HttpUtils.execPostTwoReq(NewWorkOrTestFragment.this, netUrl, map, new JsonCallback<LzyResponse<Object>>(NewWorkOrTestFragment.this, true) {
                @Override
                public void onSuccess(Response<LzyResponse<Object>> response) {
                    // The server's message is always shown; only resCode 1 counts as success and
                    // closes the activity, so the user can correct the form and publish again.
                    ToastUtils.show(mwf.get(), response.body().resMsg);
                    if (response.body().resCode == 1) {
                        mwf.get().finish();
                    }
                }

                @Override
                public void onError(Response<LzyResponse<Object>> response) {
                    // On a request failure the exception message is shown and the form stays open.
                    ToastUtils.show(mwf.get(), response.getException().getMessage());
                }
            });
        }
    }


    /**
     * 加载课程下的班级
     */
    private void loadGroup(String mCourseId) {
        // Fetches the groups of a course and fills list and groupInClassModels, which the target
        // popup reads.
        Map<String, String> params = new HashMap<>();
        params.put("courseId", mCourseId);
        HttpUtils.execGetTwoReq(NewWorkOrTestFragment.this, "spaceBase/findGroupByCourse", params, new JsonCallback<LzyResponse<List<GroupInClassModel>>>(NewWorkOrTestFragment.this, false) {
            @Override
            public void onSuccess(Response<LzyResponse<List<GroupInClassModel>>> response) {
                // Only a non-empty result replaces list and appends names; a null or empty result
                // leaves both as they were.
                if (response.body().rows != null && response.body().rows.size() > 0) {
                    list.clear();
                    list.addAll(response.body().rows);
                    for (int i = 0; i < list.size(); i++) {
                        groupInClassModels.add(list.get(i).getgName());
                    }
                    // Pushes the freshly loaded names into the popup after the network call
                    // returns.
                    buttomPopupWindowChooseTarget.resetData(groupInClassModels);
                }
            }

            @Override
            public void onError(Response<LzyResponse<List<GroupInClassModel>>> response) {
                super.onError(response);
            }
        });
    }

    private void initPop() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled chooser leaves every earlier choice in place.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_COURSE:
                    courseModel = (SemesterCourseListMode) data.getSerializableExtra("courseModel");
                    if (courseModel != null) {
                        mCourseName = courseModel.getcName();
                        // Paper and group belong to a course, so choosing a different course
                        // clears both and resets their labels. Choosing the same course again
                        // keeps them.
                        if (!TextUtils.equals(courseModel.getcId(), mCourseId)) {
                            mPaperId = null;
                            mGroupId = null;
                            tvChooseWork.setText("请选择");
                            tvChooseTarget.setText("请选择");
                        }
                        mCourseId = courseModel.getcId();
                        tvChooseCourse.setText(mCourseName);
                    }
                    break;
                case REQUEST_CODE_PAPER:
                    // The chooser returns the paper under the key "paperModel"; only its id is
                    // sent, and its name is only displayed.
                    paperModel = (SemesterCourseListMode) data.getSerializableExtra("paperModel");
                    if (paperModel != null) {
                        mPaperId = paperModel.getId();
                        String mPaperName = paperModel.getPaperName();
                        tvChooseWork.setText(mPaperName);
                    }
                    break;
            }
        }
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        // Stores the formatted time for pushWork and shows it on the submit time label.
        submitTime = getDateToString(millseconds);
        tvChooseSubmitTome.setText(submitTime);
    }

    //毫秒时间转为 yyyy-MM-dd HH:mm 格式
    public String getDateToString(long time) {
        // For example, a millisecond value that falls at 14:30 on a given day formats as that date
        // plus "14:30", with minute precision and the seconds dropped.
        Date d = new Date(time);
        return sf.format(d);
    }
}
