/*
 * Shows a practice or exam paper one question at a time, keeps the user's answer to each question,
 * and submits all answers for scoring. initViews reads the screen arguments, binds the views, and
 * then requests the paper. The response is flattened into four index-aligned lists plus
 * answerBeen, which holds one AnswerBean per question. currentQuestion is 1-based and indexes all
 * of these lists. Previous, next and answer-card clicks call saveAnswer to store the live widget
 * selection, and setAnswer puts a stored answer back after setQuestion redraws. Commit needs a
 * login and a stored answer for every question, and goes through a confirm dialog before
 * postAnswer sends the answers and opens the analysis screen.
 */
package cn.dorralia.mooc.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.dorralia.library.base.ToolbarFragment;
import cn.dorralia.library.common.JsonUtil;
import cn.dorralia.library.common.StringHelper;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.activity.JuniorActivity;
import cn.dorralia.mooc.cInterface.IDataCallback;
import cn.dorralia.mooc.entities.AnswerBean;
import cn.dorralia.mooc.model.CheckScoreModule;
import cn.dorralia.mooc.model.ExerciseModel;
import cn.dorralia.mooc.model.GetExerciseModule;
import cn.dorralia.mooc.model.LoginModule;
import cn.dorralia.mooc.model.LzyRespOther;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.utils.Toastor;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the previous, next, answer-card and commit views registered in
 * initView.
 */
public class ExerciseFragment extends JuniorBaseFrag implements View.OnClickListener {
    private TextView tvQuestionType;
    private WebView webViewQuestion, webViewOptions;
    private TextView tvAllQuestion;
    private TextView tvCurrentQuestion;
    private RadioGroup rb_multiple, rg_judgment;
    private LinearLayout ll_choice;
    /**
     * Holds six boxes in letter order, so index 0 is A and index 5 is F; only multiple-choice
     * questions use them.
     */
    private CheckBox[] checkBoxes;
    /**
     * Holds eight buttons: indices 0–5 are the single-choice letters A–F in rb_multiple, and 6 and
     * 7 are true and false in rg_judgment.
     */
    private RadioButton[] radioButtons;
    /**
     * setTitleView fills these three IDs from the arguments; loadData sends one of partId or
     * chapterId, and postAnswer sends all three.
     */
    private String partId;
    private String chapterId;
    private String sub3Id;
    /**
     * Stays null until the first successful load; postAnswer and its callback read the paper's tId
     * from it.
     */
    private GetExerciseModule getExerciseModule;

    /**
     * questions, qIds, answers and qTypes get one entry per question, in the same order.
     */
    private List<String> questions = new ArrayList<>();     //问题标题
    private ArrayList<String> qIds = new ArrayList<>();          //当前问题的ID
    /**
     * Each entry is the option text for one question, which setQuestionOptions reads through the
     * keys "A" to "F".
     */
    private List<String> answers = new ArrayList<>();       //选择题的选项
    /**
     * setQuestion handles "1" as single choice, "2" as multiple choice and "5" as true/false; any
     * other value leaves the input widgets as they were.
     */
    private List<String> qTypes = new ArrayList<>();        //题目的题型

    /**
     * Set to questions.size() after loading; next navigation stops at this number.
     */
    private int allQuestion;
    /**
     * Counts reloads caused by errors with an empty message; it is never reset.
     */
    private int tryTime = 0;
    private String zhangName;
    private String jieName;
    /**
     * List index is always currentQuestion - 1, so question 1 reads entry 0 of each list.
     */
    private int currentQuestion = 1;    //当前题号，从1开始

    /**
     * Scratch value that saveAnswer fills and then copies into answerBeen; it can be null when
     * nothing is selected.
     */
    private String answer = "";

    /**
     * Written by the rb_multiple listener. Because checking a radio button fires that listener,
     * setAnswer also refills it when it restores a saved answer.
     */
    private String answerSingle = null;    //A B C D E F
    /**
     * Built only inside saveAnswer from the checkbox states; no listener writes it.
     */
    private String answerMultiple = null;  //A,B,C...
    private String answerJudgment = null;  //Y、N

    /**
     * Filled after loading, in qIds order, with answer left null; the answer card and postAnswer
     * both receive this list.
     */
    private ArrayList<AnswerBean> answerBeen = new ArrayList<>();  //保存回答问题的ID 和答案
    /**
     * Taken from the "type" argument; "1" means practice, and any other value is treated as an
     * exam.
     */
    private String typeTitle;

    @Override
    public int setFragLayoutId() {
        return R.layout.fragment_exercise;
    }

    /**
     * setTitleView must run before initView because initView shows zhangName and jieName, which
     * setTitleView reads. loadData comes last because its callback writes to views bound in
     * initView.
     */
    @Override
    public void initViews(View view) {
        super.initViews(view);
        setTitleView();
        initView(view);
        loadData();
    }

    private void loadData() {
        Map<String, String> map = new HashMap<>();
        // Picks the sub1Id value by mode; for example, typeTitle "1" sends partId, and anything
        // else sends chapterId.
        if ("1".equals(typeTitle)) {//练习
            map.put("sub1Id", partId);
        } else {  //考试
            map.put("sub1Id", chapterId);
        }
        JSONObject jsonObject = new JSONObject(map);

        // Builds the URL from a string-resource base plus the paper path; the callback is tied to
        // this fragment.
        HttpUtils.execPostJsonReq(this, getString(R.string.sonat_old_url_87) + "/spuif/mooc/mpaper/getLianxiPaper", jsonObject, new JsonCallback<LzyRespOther<GetExerciseModule>>(this) {
            @Override
            public void onStart(Request<LzyRespOther<GetExerciseModule>, ? extends Request> request) {
                super.onStart(request);
                request.headers("authorization", "YOUR_AUTH_TOKEN");
            }

            @Override
            public void onSuccess(Response<LzyRespOther<GetExerciseModule>> response) {
                // When object is null, the lists stay empty, so later navigation and commit only
                // show "no exercises" toasts.
                if (response.body().object != null) {
                    getExerciseModule = response.body().object;
                    // Walks each rule group and then each question inside it, so question numbers
                    // follow group order first and then the order within each group.
                    int questionType = getExerciseModule.getRuleDetails().size();
                    for (int i = 0; i < questionType; i++) {
                        int questionsNum = getExerciseModule.getRuleDetails()
                                .get(i)
                                .getQuestions()
                                .size();
                        for (int j = 0; j < questionsNum; j++) {
                            GetExerciseModule.RuleDetailsModule.QuestionsModule questionsModule = getExerciseModule.getRuleDetails()
                                    .get(i)
                                    .getQuestions()
                                    .get(j);
                            // Either branch adds one entry to each of the four lists, which keeps
                            // them index-aligned.
                            if (!StringHelper.isEmpty(questionsModule.getOptions())) {
                                questions.add(questionsModule.getTitle());
                                qIds.add(questionsModule.getQId());
                                answers.add(questionsModule.getOptions());
                                qTypes.add(questionsModule.getQType());
                            } else {
                                questions.add(questionsModule.getTitle());
                                qIds.add(questionsModule.getQId());
                                answers.add(questionsModule.getOptions());
                                qTypes.add(questionsModule.getQType());
                            }
                        }
                    }
                    // For example, groups of 3 and 4 questions give 7, and the counter shows "/
                    // 7".
                    allQuestion = questions.size();
                    tvAllQuestion.setText("/ " + allQuestion);
                    // Shows question currentQuestion, which is 1 on first load.
                    setQuestion();

                    // Builds one answer slot per qId in the same order, so saveAnswer's qId check
                    // at a given index matches.
                    for (int i = 0; i < qIds.size(); i++) {
                        AnswerBean answerObject = new AnswerBean();
                        answerObject.setqId(qIds.get(i));
                        answerBeen.add(answerObject);
                    }
                }
            }

            @Override
            public void onError(Response<LzyRespOther<GetExerciseModule>> response) {
                // An error with an empty message sends the same request again, at most 3 times.
                // Any other error, or the last one, goes to the base callback's handling.
                if (TextUtils.isEmpty(response.message()) && tryTime < 3) {
                    tryTime++;
                    loadData();
                } else {
                    super.onError(response);
                }
            }
        });
    }

    /**
     * Chooses the input widgets from the current question's type, loads the question HTML, and
     * clears the live selections. With no questions, it only shows a toast.
     */
    private void setQuestion() {
        if (questions.size() > 0) {
            switch (qTypes.get(currentQuestion - 1)) {
                case "1":
                    tvQuestionType.setText("单选题");
                    rb_multiple.setVisibility(View.VISIBLE);
                    rg_judgment.setVisibility(View.GONE);
                    ll_choice.setVisibility(View.GONE);
                    webViewOptions.setVisibility(View.VISIBLE);
                    // Clears the earlier question's radio choice. The listener gets id -1, which
                    // matches no button.
                    rb_multiple.clearCheck();
                    // Hides every letter button without unchecking the boxes, which are hidden
                    // anyway; setQuestionOptions then shows only the letters that have text.
                    setStatus("1");
                    setQuestionOptions();

                    break;
                case "2":
                    tvQuestionType.setText("多选题");
                    rb_multiple.setVisibility(View.GONE);
                    rg_judgment.setVisibility(View.GONE);
                    ll_choice.setVisibility(View.VISIBLE);
                    webViewOptions.setVisibility(View.VISIBLE);
                    // Also unchecks all six boxes so the earlier question's ticks do not carry
                    // over.
                    setStatus("");
                    setQuestionOptions();
                    break;
                case "5":
                    tvQuestionType.setText("判断题");
                    rb_multiple.setVisibility(View.GONE);
                    rg_judgment.setVisibility(View.VISIBLE);
                    ll_choice.setVisibility(View.GONE);
                    // True/false questions show no option text; rg_judgment has fixed buttons at
                    // indices 6 and 7.
                    webViewOptions.setVisibility(View.GONE);
                    rg_judgment.clearCheck();
                    break;
            }
            webViewQuestion.loadDataWithBaseURL("", questions.get(currentQuestion - 1), "text/html", "utf-8", "");
            // These resets run after the widgets are cleared. A later setAnswer call sets
            // answerSingle or answerJudgment again through the listeners when it re-checks a saved
            // choice.
            answerSingle = null;
            answerJudgment = null;
            answerMultiple = null;
        } else {
            Toastor.showToast("暂无题目");
        }
    }

    //设置考试卷的选项文字隐藏 和选项的 状态
    private void setStatus(String type) {
        if ("1".equals(type)) {
            for (int i = 0; i <= 5; i++) {
                checkBoxes[i].setVisibility(View.GONE);
            }
        } else {
            for (int i = 0; i <= 5; i++) {
                checkBoxes[i].setVisibility(View.GONE);
                checkBoxes[i].setChecked(false);
            }
        }
        for (int i = 0; i <= 5; i++) {
            radioButtons[i].setVisibility(View.GONE);
        }
    }

    /**
     * For each letter A–F with non-empty text, appends "X、text<br/>" and shows the radio button
     * and checkbox at that letter's index. For example, options A, B and D give three lines and
     * show buttons 0, 1 and 3.
     */
    private void setQuestionOptions() {
        StringBuffer stringBuffer = new StringBuffer();
        String A = JsonUtil.optString(answers.get(currentQuestion - 1), "A");
        if (!StringHelper.isEmpty(A)) {
            stringBuffer.append("A、");
            stringBuffer.append(A.trim());
            stringBuffer.append("<br/>");
            radioButtons[0].setVisibility(View.VISIBLE);
            checkBoxes[0].setVisibility(View.VISIBLE);
        }

        String B = JsonUtil.optString(answers.get(currentQuestion - 1), "B");
        if (!StringHelper.isEmpty(B)) {
            stringBuffer.append("B、");
            stringBuffer.append(B.trim());
            stringBuffer.append("<br/>");
            radioButtons[1].setVisibility(View.VISIBLE);
            checkBoxes[1].setVisibility(View.VISIBLE);
        }
        String C = JsonUtil.optString(answers.get(currentQuestion - 1), "C");
        if (!StringHelper.isEmpty(C)) {
            stringBuffer.append("C、");
            stringBuffer.append(C.trim());
            stringBuffer.append("<br/>");
            radioButtons[2].setVisibility(View.VISIBLE);
            checkBoxes[2].setVisibility(View.VISIBLE);
        }
        String D = JsonUtil.optString(answers.get(currentQuestion - 1), "D");
        if (!StringHelper.isEmpty(D)) {
            stringBuffer.append("D、");
            stringBuffer.append(D.trim());
            stringBuffer.append("<br/>");
            radioButtons[3].setVisibility(View.VISIBLE);
            checkBoxes[3].setVisibility(View.VISIBLE);
        }

        String E = JsonUtil.optString(answers.get(currentQuestion - 1), "E");
        if (!StringHelper.isEmpty(E)) {
            stringBuffer.append("E、");
            stringBuffer.append(E.trim());
            stringBuffer.append("<br/>");
            radioButtons[4].setVisibility(View.VISIBLE);
            checkBoxes[4].setVisibility(View.VISIBLE);
        }

        String F = JsonUtil.optString(answers.get(currentQuestion - 1), "F");
        if (!StringHelper.isEmpty(F)) {
            stringBuffer.append("F、");
            stringBuffer.append(F.trim());
            stringBuffer.append("<br/>");
            radioButtons[5].setVisibility(View.VISIBLE);
            checkBoxes[5].setVisibility(View.VISIBLE);
        }

        // Removes the last five characters, which are the trailing "<br/>", so "A、x<br/>B、y<br/>"
        // becomes "A、x<br/>B、y". If no option has text, the options view keeps its earlier
        // content.
        if (!StringHelper.isEmpty(stringBuffer)) {
            stringBuffer.delete(stringBuffer.length() - 5, stringBuffer.length());
            webViewOptions.loadDataWithBaseURL("", stringBuffer.toString(), "text/html", "utf-8", "");
        }
    }

    /**
     * Binds the views, sets the course and chapter labels from the fields that setTitleView
     * filled, and registers the radio group listeners.
     */
    private void initView(View view) {
        TextView tvCourseName = (TextView) view.findViewById(R.id.tv_home_work_numbers);
        tvCourseName.setText(zhangName);

        TextView tvChapter = (TextView) view.findViewById(R.id.tv_home_work_chapter);
        tvChapter.setText(jieName);

        view.findViewById(R.id.iv_home_work_previous).setOnClickListener(this);
        view.findViewById(R.id.ll_go_answer_card).setOnClickListener(this);
        view.findViewById(R.id.iv_home_work_next).setOnClickListener(this);
        tvQuestionType = (TextView) view.findViewById(R.id.tv_home_work_question_type);
        webViewQuestion = (WebView) view.findViewById(R.id.webview_home_work_question);
        webViewOptions = (WebView) view.findViewById(R.id.webViewOptions);
        tvAllQuestion = (TextView) view.findViewById(R.id.tv_home_work_all_number);
        tvCurrentQuestion = (TextView) view.findViewById(R.id.tv_home_work_change_number);
        rb_multiple = (RadioGroup) view.findViewById(R.id.rb_multiple);
        RadioButton rb_a = (RadioButton) view.findViewById(R.id.rb_a);
        RadioButton rb_b = (RadioButton) view.findViewById(R.id.rb_b);
        RadioButton rb_c = (RadioButton) view.findViewById(R.id.rb_c);
        RadioButton rb_d = (RadioButton) view.findViewById(R.id.rb_d);
        RadioButton rb_e = (RadioButton) view.findViewById(R.id.rb_e);
        RadioButton rb_f = (RadioButton) view.findViewById(R.id.rb_f);

        ll_choice = (LinearLayout) view.findViewById(R.id.ll_choice);
        CheckBox cb_a = (CheckBox) view.findViewById(R.id.cb_a);
        CheckBox cb_b = (CheckBox) view.findViewById(R.id.cb_b);
        CheckBox cb_c = (CheckBox) view.findViewById(R.id.cb_c);
        CheckBox cb_d = (CheckBox) view.findViewById(R.id.cb_d);
        CheckBox cb_e = (CheckBox) view.findViewById(R.id.cb_e);
        CheckBox cb_f = (CheckBox) view.findViewById(R.id.cb_f);
        checkBoxes = new CheckBox[]{cb_a, cb_b, cb_c, cb_d, cb_e, cb_f};

        rg_judgment = (RadioGroup) view.findViewById(R.id.rg_judgment);
        RadioButton rb_true = (RadioButton) view.findViewById(R.id.rb_true);
        RadioButton rb_false = (RadioButton) view.findViewById(R.id.rb_false);
        // The index order matters: both listeners and setAnswer use 0–5 for A–F, 6 for Y and 7 for
        // N.
        radioButtons = new RadioButton[]{rb_a, rb_b, rb_c, rb_d, rb_e, rb_f, rb_true, rb_false};

        view.findViewById(R.id.tv_home_work_commit).setOnClickListener(this);

        // Maps the checked button's id to a letter. A cleared group reports -1, which matches none
        // of the buttons, so answerSingle keeps its value.
        rb_multiple.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == radioButtons[0].getId()) {
                    answerSingle = "A";
                }

                if (i == radioButtons[1].getId()) {
                    answerSingle = "B";
                }

                if (i == radioButtons[2].getId()) {
                    answerSingle = "C";
                }

                if (i == radioButtons[3].getId()) {
                    answerSingle = "D";
                }

                if (i == radioButtons[4].getId()) {
                    answerSingle = "E";
                }

                if (i == radioButtons[5].getId()) {
                    answerSingle = "F";
                }
            }
        });

        // Maps the true button to "Y" and the false button to "N"; a cleared group changes
        // nothing.
        rg_judgment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == radioButtons[6].getId()) {
                    answerJudgment = "Y";
                }

                if (i == radioButtons[7].getId()) {
                    answerJudgment = "N";
                }
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();

        // "0", written in setTitleView, means no jump is pending. Any other value is taken as a
        // 1-based question number and shown with its saved answer, once the paper has loaded; it
        // is then reset to "0". A value that is not a number makes Integer.valueOf throw.
        String changeNum = DorraliaPrefs.getPref().getString("changeNum");
        if (!changeNum.equals("0") && questions.size() > 0) {
            DorraliaPrefs.getPref().putString("changeNum", "0");
            currentQuestion = Integer.valueOf(changeNum);
            tvCurrentQuestion.setText(changeNum);
            // setQuestion resets the widgets for the target question, and setAnswer checks its
            // saved answer. No saveAnswer runs here, because the answer card path saves before it
            // leaves this screen.
            setQuestion();
            setAnswer();
        }

        // Marks the start of page tracking for analytics; onPause marks the end.
        MobclickAgent.onPageStart("ExerciseFragment"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ExerciseFragment");

    }

    /**
     * Requires arguments with a Serializable ExerciseModel under "mExerciseModule" and a "type"
     * string, and a host activity that is a JuniorActivity. Otherwise the casts or dereferences
     * throw.
     */
    private void setTitleView() {
        ToolbarFragment titleFrag = mwf.get().getToolbarFrag();
        TextView tvTitle = (TextView) titleFrag.getView().findViewById(R.id.toolbar_title);
        Bundle bundle = getArguments();
        ExerciseModel exerciseModule = (ExerciseModel) bundle.getSerializable("mExerciseModule");
        partId = exerciseModule.getPartId();
        chapterId = exerciseModule.getChapterId();
        sub3Id = exerciseModule.getSub3Id();
        zhangName = exerciseModule.getSubjectName();
        jieName = exerciseModule.getDeviceName();
        typeTitle = bundle.getString("type");
        if ("1".equals(typeTitle)) {
            tvTitle.setText("习题练习");
        } else {
            tvTitle.setText("考题测试");
        }
        // Clears any pending jump so that onResume does not move to a question on first display.
        DorraliaPrefs.getPref().putString("changeNum", "0"); //初始化索引数据

        // Sends both the toolbar navigation and the activity back action to the exit dialog.
        titleFrag.getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogToExit();
            }
        });

        JuniorActivity portActivity = (JuniorActivity) getActivity();
        portActivity.setBackListener(new IDataCallback() {
            @Override
            public void onItemClick(Object model) {
                dialogToExit();
            }
        });
    }

    /**
     * Counts answer slots with a non-null answer and reports the rest; for example, 10 questions
     * with 7 stored reports 3. The current question counts only if its answer was already saved by
     * navigation.
     */
    private void dialogToExit() {
        final CommDialog mDialog;
        int k = 0;
        for (int i = 0; i < answerBeen.size(); i++) {
            if (answerBeen.get(i).getAnswer() != null) {
                k++;
            }
        }
        mDialog = new CommDialog();
        mDialog.setDialogLayout(R.layout.dialog_common_layout)
                .setItemText(R.id.tv_dl_title, "提示")
                .setItemText(R.id.tv_dl_content, "还有" + String.valueOf(answerBeen.size() - k) + "道试题未完成")
                .setClickListener(R.id.tv_dl_cancel, "离开考试", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The "leave" button finishes the host activity and drops every unsent
                        // answer.
                        getActivity().finish();
                    }
                })
                .setClickListener(R.id.tv_dl_ok, "我再想想", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialog.dismiss();
                    }
                })
                .show(getFragmentManager(), "tag");

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_home_work_previous://上一道
                if (questions.size() > 0) {
                    // Saves the selection of the question being left before moving. setAnswer then
                    // restores the destination's saved answer. On question 1, it puts back the
                    // answer that saveAnswer just cleared from the radio group.
                    saveAnswer();//设置该问题的答案
                    if (currentQuestion > 1) {
                        currentQuestion--;
                        tvCurrentQuestion.setText(String.valueOf(currentQuestion));
                        setQuestion();
                    } else {
                        Toastor.showToast("已经到了第一题");
                    }
                    setAnswer();
                } else {
                    Toastor.showToast("暂无习题");
                }
                break;
            // Saves only when questions exist, because saveAnswer indexes qTypes. The card
            // receives the answer list and the current number.
            case R.id.ll_go_answer_card://答题卡
                if (questions.size() > 0) {
                    saveAnswer();
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("answerBeen", answerBeen);
                bundle.putInt("currentQuestion", currentQuestion);

                JumpUtils.entryJunior(getActivity(), "答题卡", AnswerCardFragment.class, bundle);
                break;
            case R.id.iv_home_work_next://下一道
                if (questions.size() > 0) {
                    saveAnswer();

                    // With 7 questions, this moves from 6 to 7; at 7 it shows the last-question
                    // toast instead.
                    if (currentQuestion <= allQuestion - 1) {
                        currentQuestion++;

                        tvCurrentQuestion.setText(String.valueOf(currentQuestion));
                        setQuestion();
                    } else {
                        Toastor.showToast("已经到了最后一题");
                    }
                    setAnswer();
                } else {
                    Toastor.showToast("暂无习题");
                }
                break;
            case R.id.tv_home_work_commit:

                // Without a login, commit does nothing and shows no message.
                if (!DorraliaPrefs.getPref().hasLogin()) {
                    return;
                }
                LoginModule loginModule1 = DorraliaPrefs.getPref().getModel("login_model", LoginModule.class);
                final String mOldUserId = loginModule1.getOldUserId();
                final int mUserId = loginModule1.getUserId();

                if (questions.size() > 0) {
                    saveAnswer();
                    //判断 问题是否都做了, 如果都按了提交 否则提示
                    int k = 0;
                    for (int i = 0; i < answerBeen.size(); i++) {
                        if (answerBeen.get(i).getAnswer() != null) {
                            k++;
                        }
                    }
                    // Submits only when every slot holds a non-null answer. A multiple-choice
                    // question with no ticks, or a single-choice or true/false question with no
                    // choice, is stored as null and blocks the commit.
                    if (answerBeen.size() == k) {
                        dialogToCommit(mOldUserId, mUserId);
                    } else {
                        Toastor.showToast("还有" + String.valueOf(answerBeen.size() - k) + "题目没有完成");
                    }
                } else {
                    Toastor.showToast("暂无习题");
                }
                break;
        }
    }

    /**
     * The confirm button calls postAnswer, and the other button only closes the dialog.
     */
    private void dialogToCommit(final String mOldUserId, final int mUserId) {
        final CommDialog mDialog;
        mDialog = new CommDialog();
        mDialog.setDialogLayout(R.layout.dialog_common_layout)
                .setItemText(R.id.tv_dl_title, "提示")
                .setItemText(R.id.tv_dl_content, "习题已全部完成，确认提交此次练习吗？")
                .setClickListener(R.id.tv_dl_cancel, "我再想想", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialog.dismiss();
                    }
                })
                .setClickListener(R.id.tv_dl_ok, "确认提交", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        postAnswer(mOldUserId, mUserId);
                    }
                })
                .show(getFragmentManager(), "tag");
    }

    /**
     * Builds one {qId, answer} object per slot, in question order, and sends it with the paper and
     * chapter IDs. On success, it opens the analysis screen.
     */
    private void postAnswer(final String mOldUserId, final int mUserId) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < answerBeen.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("qId", answerBeen.get(i).getqId());
                jsonObject.put("answer", answerBeen.get(i).getAnswer());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        System.out.println(jsonArray.toString());
        HashMap<String, Object> map = new HashMap<>();
        map.put("tId", getExerciseModule.getTId());
        map.put("type", typeTitle);
        final String userId;
        // Prefers the old user id string; when it is null, the numeric id is used, so 42 becomes
        // "42". The analysis screen gets the same value.
        if (mOldUserId != null) {
            userId = mOldUserId;
        } else {
            userId = String.valueOf(mUserId);
        }
        map.put("userId", userId);
        map.put("subId", chapterId);
        map.put("sub2Id", partId);
        map.put("sub3Id", sub3Id);
        // The JSONArray is put into the map as is, so the request body holds "answer" as a nested
        // array.
        map.put("answer", jsonArray);

        JSONObject jsonObject = new JSONObject(map);
        HttpUtils.execPostJsonReq(this, getString(R.string.sonat_old_url_87) + "/spuif/mooc/mpaper/checkScore", jsonObject, new JsonCallback<LzyRespOther<CheckScoreModule>>(this) {
            @Override
            public void onStart(Request<LzyRespOther<CheckScoreModule>, ? extends Request> request) {
                super.onStart(request);
                request.headers("authorization", "YOUR_AUTH_TOKEN");
            }

            @Override
            public void onSuccess(Response<LzyRespOther<CheckScoreModule>> response) {

                // Shows the server's message, then opens the analysis screen and finishes this
                // one, so back does not return to the submitted paper.
                Toastor.showToast(response.body().resMsg);

                Bundle bundle = new Bundle();
                bundle.putSerializable("answerBeen", answerBeen);
                bundle.putString("subId", chapterId);
                bundle.putString("zhangId", partId);
                bundle.putString("jieId", sub3Id);
                bundle.putString("testId", getExerciseModule.getTId());
                bundle.putString("lessonName", zhangName); //课程名称
                bundle.putString("type", typeTitle);
                bundle.putString("userId", userId);
                JumpUtils.entryJunior(getActivity(), "答案解析", AnswerAnalyzeFragment.class, bundle);
                getActivity().finish();
            }
        });

    }
    /**
     * Checks the widgets for the current question's stored answer; a null or empty answer changes
     * nothing. A single-choice letter maps to index 0–5, and an unknown value stays -1, so nothing
     * is checked.
     */
    private void setAnswer() {
        if (!StringHelper.isEmpty(answerBeen.get(currentQuestion - 1).getAnswer())) {

            switch (qTypes.get(currentQuestion - 1)) {
                case "1":
                    int status = -1;
                    switch (answerBeen.get(currentQuestion - 1).getAnswer()) {
                        case "A":
                            status = 0;
                            break;
                        case "B":
                            status = 1;
                            break;
                        case "C":
                            status = 2;
                            break;
                        case "D":
                            status = 3;
                            break;
                        case "E":
                            status = 4;
                            break;
                        case "F":
                            status = 5;
                            break;
                    }

                    switch (status) {
                        case 0:
                            radioButtons[0].setChecked(true);
                            break;
                        case 1:
                            radioButtons[1].setChecked(true);
                            break;
                        case 2:
                            radioButtons[2].setChecked(true);
                            break;
                        case 3:
                            radioButtons[3].setChecked(true);
                            break;
                        case 4:
                            radioButtons[4].setChecked(true);
                            break;
                        case 5:
                            radioButtons[5].setChecked(true);
                            break;
                    }
                    break;
                case "2":
                    // Tests each letter with contains on the stored text, so "A,C" checks boxes 0
                    // and 2. Boxes are only set to checked here and are never unchecked.
                    if (answerBeen.get(currentQuestion - 1).getAnswer().contains("A")) {
                        checkBoxes[0].setChecked(true);
                    }
                    if (answerBeen.get(currentQuestion - 1).getAnswer().contains("B")) {
                        checkBoxes[1].setChecked(true);
                    }
                    if (answerBeen.get(currentQuestion - 1).getAnswer().contains("C")) {
                        checkBoxes[2].setChecked(true);
                    }
                    if (answerBeen.get(currentQuestion - 1).getAnswer().contains("D")) {
                        checkBoxes[3].setChecked(true);
                    }
                    if (answerBeen.get(currentQuestion - 1).getAnswer().contains("E")) {
                        checkBoxes[4].setChecked(true);
                    }
                    if (answerBeen.get(currentQuestion - 1).getAnswer().contains("F")) {
                        checkBoxes[5].setChecked(true);
                    }

                    break;
                case "5":
                    // "Y" checks the true button at index 6 and "N" the false button at index 7;
                    // the listener then sets answerJudgment again.
                    switch (answerBeen.get(currentQuestion - 1).getAnswer()) {
                        case "Y":
                            radioButtons[6].setChecked(true);
                            break;
                        case "N":
                            radioButtons[7].setChecked(true);
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Reads the live selection for the current question into answer and clears the radio groups.
     * setAnswer or a new selection refills them.
     */
    private void saveAnswer() {
        switch (qTypes.get(currentQuestion - 1)) {
            case "1":
                answer = answerSingle;
                rb_multiple.clearCheck();
                break;
            case "2":
                // Starts empty so that the first tick can assign "A," and later ticks append. For
                // example, ticks on A and C give "A,C,".
                answerMultiple = "";
                answer = null;
                if (checkBoxes[0].isChecked()) {
                    answerMultiple = "A,";
                }

                if (checkBoxes[1].isChecked()) {
                    answerMultiple += "B,";
                }

                if (checkBoxes[2].isChecked()) {
                    answerMultiple += "C,";
                }
                if (checkBoxes[3].isChecked()) {
                    answerMultiple += "D,";
                }

                if (checkBoxes[4].isChecked()) {
                    answerMultiple += "E,";
                }

                if (checkBoxes[5].isChecked()) {
                    answerMultiple += "F,";
                }

                // Drops the trailing comma, so "A,C," becomes "A,C". With no ticks, answer stays
                // null.
                if (answerMultiple.length() > 0)
                    answer = answerMultiple.substring(0, answerMultiple.length() - 1);
                break;
            case "5":
                answer = answerJudgment;
                rg_judgment.clearCheck();
                break;
        }

        // Stores the answer only when the slot at this index has the same qId. Both lists are
        // built from qIds in one order, so they match after loading.
        if (qIds.get(currentQuestion - 1).equals(answerBeen.get(currentQuestion - 1).getqId())) {
            answerBeen.get(currentQuestion - 1).setAnswer(answer);
        }
    }


    @Override
    public void onDestroy() {
        // The null checks cover a destroy before initView ran. Each web view is blanked, has its
        // history cleared, is removed from its parent and destroyed, and its field is set to null.
        if (webViewOptions != null) {
            webViewOptions.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webViewOptions.clearHistory();

            ((ViewGroup) webViewOptions.getParent()).removeView(webViewOptions);
            webViewOptions.destroy();
            webViewOptions = null;
        }

        if (webViewQuestion != null) {
            webViewQuestion.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webViewQuestion.clearHistory();

            ((ViewGroup) webViewQuestion.getParent()).removeView(webViewQuestion);
            webViewQuestion.destroy();
            webViewQuestion = null;
        }
        super.onDestroy();
    }

}
