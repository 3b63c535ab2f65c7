/*
 * Runs a practice-paper screen: it fetches one paper, flattens its rule groups into a single
 * ordered question list, and lets the user step through the questions, answer them and submit.
 * cloudsList and answerBeen are parallel lists read at index currentQuestion - 1. Before each
 * move, saveAnswer copies the visible controls into answerBeen; setQuestion then redraws and
 * clears the controls for the new index, and setAnswer re-checks them from the stored answer.
 * Submitting needs a login, goes through a confirmation dialog, posts every answer and opens an
 * analysis screen with the returned score.
 */
package cn.dorralia.mooc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.dorralia.library.base.ToolbarFragment;
import cn.dorralia.library.common.StringHelper;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.activity.JuniorActivity;
import cn.dorralia.mooc.cInterface.IDataCallback;
import cn.dorralia.mooc.entities.AnswerBean;
import cn.dorralia.mooc.model.CloudsModel;
import cn.dorralia.mooc.model.LoginModule;
import cn.dorralia.mooc.model.LzyRespClouds;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.utils.Toastor;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts one paper's questions and answers; the question and answer lists only grow, once each,
 * when the paper loads.
 */
public class CloudsFragment extends JuniorBaseFrag implements View.OnClickListener{

    /**
     * Number of questions after flattening; the next button uses it as the upper bound for
     * currentQuestion.
     */
    private int allQuestion;
    private TextView tvCourseName, tvChapter, tvQuestionType, tvAllQuestion, tvCurrentQuestion;
    /**
     * Answer most recently read by saveAnswer for the current question, just before it is stored
     * in answerBeen.
     */
    private String answer = "";
    /**
     * Scratch answers for the question on screen. The RadioGroup listeners fill the single-choice
     * and true/false ones, saveAnswer builds the multiple-choice one, and setQuestion resets all
     * three to null.
     */
    private String answerSingle = null, answerMultiple = null, answerJudgment = null;
    private RadioGroup rb_multiple, rg_judgment;
    private LinearLayout ll_choice;
    /**
     * One entry per question, in the same order as cloudsList. An entry's answer stays null until
     * the user gives one, so counting non-null answers gives the number of questions answered.
     */
    private ArrayList<AnswerBean> answerBeen = new ArrayList<>();
    /**
     * 1-based position of the question on screen; subtract one to index cloudsList and answerBeen.
     */
    private int currentQuestion = 1;
    private String paperId;
    /**
     * Six option check boxes for multiple-choice questions, in letter order A to F.
     */
    private CheckBox[] checkBoxes;
    /**
     * Holds eight buttons: indexes 0 to 5 are the single-choice options A to F, and 6 and 7 are
     * the true and false buttons of the judgment group.
     */
    private RadioButton[] radioButtons;
    /**
     * Questions of every rule group in one flat list, so a single index covers the whole paper.
     */
    private List<CloudsModel.PaperRuleLineList.TpaperSubjectLineList> cloudsList = new ArrayList<>();
    /**
     * Keeps the loaded paper so the course and chapter names can be passed to the analysis screen
     * after submission.
     */
    private CloudsModel cloudsModel;
    private WebView webViewQuestion;

    @Override
    public int setFragLayoutId() {
        return R.layout.fragment_exercise;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        // This must run before initList, because initList sends the paperId read here.
        setTitleView();
        initView(view);
        initList();
    }

    private void setTitleView() {
        ToolbarFragment titleFrag = mwf.get().getToolbarFrag();
        ((TextView) titleFrag.getView().findViewById(R.id.toolbar_title)).setText("习题练习");
        // Both the paper request and the answer submission send this id.
        paperId = getArguments().getString("paperId");
        DorraliaPrefs.getPref().putString("changeNum", "0");
        titleFrag.getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the toolbar's navigation icon and the activity's back handling show the
                // leave dialog rather than closing at once.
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
     * Counts the answers that are not null to tell the user how many questions are still open. Its
     * cancel-slot button finishes the host activity, which drops every unsaved answer; its ok-slot
     * button just closes the dialog.
     */
    private void dialogToExit() {
        int k = 0;
        for (int i = 0; i < answerBeen.size(); i++) {
            if (answerBeen.get(i).getAnswer() != null) {
                k++;
            }
        }
        final CommDialog mDialog = new CommDialog();
        mDialog.setDialogLayout(R.layout.dialog_common_layout)
                .setItemText(R.id.tv_dl_title, "提示")
                .setItemText(R.id.tv_dl_content, "还有" + String.valueOf(answerBeen.size() - k) + "道试题未完成")
                .setClickListener(R.id.tv_dl_cancel, "离开考试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                })
                .setClickListener(R.id.tv_dl_ok, "我再想想", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                })
                .show(getFragmentManager(), "tag");
    }

    @Override
    public void onResume() {
        super.onResume();
        // A value other than "0" is taken as a 1-based question number to jump to once the paper
        // has loaded, and is then reset to "0". setTitleView resets it too, so a fresh screen
        // starts at question 1.
        String changeNum = DorraliaPrefs.getPref().getString("changeNum");
        // The size check keeps a resume that happens before the paper has loaded from indexing an
        // empty list.
        if (!changeNum.equals("0") && cloudsList.size() > 0) {
            // Resetting the value first keeps a later resume from jumping to the same question
            // again.
            DorraliaPrefs.getPref().putString("changeNum", "0");
            currentQuestion = Integer.valueOf(changeNum);
            tvCurrentQuestion.setText(changeNum);
            setQuestion();
            setAnswer();
        }
    }

    /**
     * Requests the paper by paperId. On success it walks the rule groups in order and appends each
     * group's questions, so with groups of 3 and 2 questions the paper becomes questions 1 to 5.
     * It then fills the headers, creates one blank answer per question carrying its subject id,
     * and shows the first question.
     */
    private void initList() {
        Map<String, String> params = new HashMap<>();
        params.put("paperId", paperId);
        HttpUtils.execGetReq(this, "https://exam.example/getPaperInfo.do", params, new JsonCallback<LzyRespClouds<CloudsModel>>(this, false) {
            @Override
            public void onSuccess(Response<LzyRespClouds<CloudsModel>> response) {
                cloudsModel = response.body().data;
                int questionType = cloudsModel.getPaperRuleLineList().size();
                for (int i = 0; i < questionType; i++) {
                    int questionsNum = cloudsModel.getPaperRuleLineList().get(i).getTpaperSubjectLineList().size();
                    for (int j = 0; j < questionsNum; j++) {
                        CloudsModel.PaperRuleLineList.TpaperSubjectLineList tpaperSubjectLineList = cloudsModel.getPaperRuleLineList().get(i).getTpaperSubjectLineList().get(j);
                        cloudsList.add(tpaperSubjectLineList);
                    }
                }
                tvCourseName.setText(cloudsModel.getSubjectTypeParentIdFour());
                tvChapter.setText(cloudsModel.getSubjectTypeParentIdFive());
                // The size is fixed here, after flattening, and the navigation bounds use it from
                // then on.
                allQuestion = cloudsList.size();
                tvCurrentQuestion.setText(String.valueOf(currentQuestion));
                tvAllQuestion.setText("/" + allQuestion);
                // The answers are built in the same order as cloudsList, which keeps the two lists
                // aligned by index.
                for (int i = 0; i < cloudsList.size(); i++) {
                    AnswerBean answerObject = new AnswerBean();
                    answerObject.setqId(cloudsList.get(i).getSubjectId());
                    answerBeen.add(answerObject);
                }
                setQuestion();
            }

            @Override
            public void onError(Response<LzyRespClouds<CloudsModel>> response) {
                // On error only the default handling runs, so cloudsList stays empty and the
                // navigation buttons show their no-questions toast.
                super.onError(response);
            }
        });
    }

    /**
     * Picks the input controls by the question's subjectType: "1" shows the single-choice radio
     * group, "2" the check-box list and "3" the true/false group. Any other value leaves the
     * controls as they were. Clearing a RadioGroup fires its listener with no matching id, so the
     * scratch answers are nulled afterwards and only a later setAnswer can refill them.
     */
    private void setQuestion() {
        if (cloudsList.size() > 0) {
            switch (cloudsList.get(currentQuestion - 1).getSubjectType()) {
                case "1":
                    tvQuestionType.setText("单选题");
                    rb_multiple.setVisibility(View.VISIBLE);
                    rg_judgment.setVisibility(View.GONE);
                    ll_choice.setVisibility(View.GONE);
                    rb_multiple.clearCheck();
                    // The option count is the number of "^^"-separated parts in subjectOptions;
                    // for example, "x^^y^^z" gives 3, so only A to C are shown.
                    setOptions("1",cloudsList.get(currentQuestion - 1).getSubjectOptions().split("\\^\\^").length);
                    break;
                case "2":
                    tvQuestionType.setText("多选题");
                    rb_multiple.setVisibility(View.GONE);
                    rg_judgment.setVisibility(View.GONE);
                    ll_choice.setVisibility(View.VISIBLE);
                    setOptions("2",cloudsList.get(currentQuestion - 1).getSubjectOptions().split("\\^\\^").length);
                    break;
                case "3":
                    tvQuestionType.setText("判断题");
                    rb_multiple.setVisibility(View.GONE);
                    rg_judgment.setVisibility(View.VISIBLE);
                    ll_choice.setVisibility(View.GONE);
                    rg_judgment.clearCheck();
                    break;
            }
            // Loads the question body as HTML into the WebView with an empty base URL.
            webViewQuestion.loadDataWithBaseURL("", cloudsList.get(currentQuestion - 1).getContent(), "text/html", "utf-8", "");
            answerSingle = null;
            answerJudgment = null;
            answerMultiple = null;
        } else {
            Toastor.showToast("暂无题目");
        }
    }

    /**
     * Shows the first answerNum options of the chosen kind and hides the rest, along with every
     * control of the other kind. The loop runs over the six check boxes, so the true/false buttons
     * at radioButtons 6 and 7 are never touched here. For the check-box kind it also unchecks
     * every box, because the check boxes hold no group state that setQuestion could clear.
     */
    private void setOptions(String type, int answerNum) {
        if ("1".equals(type)){
            for (int i = 0; i < checkBoxes.length; i++){
                checkBoxes[i].setVisibility(View.GONE);
                radioButtons[i].setVisibility(i < answerNum ? View.VISIBLE : View.GONE);
            }
        } else {
            for (int i = 0; i < checkBoxes.length; i++){
                radioButtons[i].setVisibility(View.GONE);
                checkBoxes[i].setVisibility(i < answerNum ? View.VISIBLE : View.GONE);
                checkBoxes[i].setChecked(false);
            }
        }
    }

    private void initView(View view) {
        tvCourseName = (TextView) view.findViewById(R.id.tv_home_work_numbers);
        tvChapter = (TextView) view.findViewById(R.id.tv_home_work_chapter);
        view.findViewById(R.id.iv_home_work_previous).setOnClickListener(this);
        view.findViewById(R.id.ll_go_answer_card).setOnClickListener(this);
        view.findViewById(R.id.iv_home_work_next).setOnClickListener(this);
        tvQuestionType = (TextView) view.findViewById(R.id.tv_home_work_question_type);
        webViewQuestion = (WebView) view.findViewById(R.id.webview_home_work_question);
        // The options WebView is always hidden; options appear only as the native buttons below.
        view.findViewById(R.id.webViewOptions).setVisibility(View.GONE);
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

        rg_judgment = (RadioGroup) view.findViewById(R.id.rg_judgment);
        RadioButton rb_true = (RadioButton) view.findViewById(R.id.rb_true);
        RadioButton rb_false = (RadioButton) view.findViewById(R.id.rb_false);
        // Array order sets the letter mapping used by the listeners, setAnswer and saveAnswer, so
        // changing it changes which letter each control stands for.
        checkBoxes = new CheckBox[]{cb_a, cb_b, cb_c, cb_d, cb_e, cb_f};
        radioButtons = new RadioButton[]{rb_a, rb_b, rb_c, rb_d, rb_e, rb_f, rb_true, rb_false};
        view.findViewById(R.id.tv_home_work_commit).setOnClickListener(this);
        // Maps the checked button to a letter by its position in radioButtons. A cleared group
        // reports an id that matches none of them and leaves answerSingle as it was.
        rb_multiple.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == radioButtons[0].getId()) {
                    answerSingle = "A";
                }
                if (checkedId == radioButtons[1].getId()) {
                    answerSingle = "B";
                }
                if (checkedId == radioButtons[2].getId()) {
                    answerSingle = "C";
                }
                if (checkedId == radioButtons[3].getId()) {
                    answerSingle = "D";
                }
                if (checkedId == radioButtons[4].getId()) {
                    answerSingle = "E";
                }
                if (checkedId == radioButtons[5].getId()) {
                    answerSingle = "F";
                }
            }
        });
        // The judgment group stores "1" for the true button and "2" for the false button;
        // setAnswer reads the same codes back.
        rg_judgment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == radioButtons[6].getId()) {
                    answerJudgment = "1";
                }
                if (checkedId == radioButtons[7].getId()) {
                    answerJudgment = "2";
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The current answer is saved before any move. At the first question no move happens,
            // but setAnswer still runs, so the controls show the saved answer again.
            case R.id.iv_home_work_previous:
                if (cloudsList.size() > 0) {
                    saveAnswer();
                    if (currentQuestion > 1) {
                        currentQuestion = currentQuestion - 1;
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
            case R.id.ll_go_answer_card:
                // The answer card gets the whole answer list and the current position; the answers
                // are saved first so the card includes the question on screen.
                if (cloudsList.size() > 0) {
                    saveAnswer();
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("answerBeen", answerBeen);
                bundle.putInt("currentQuestion", currentQuestion);
                JumpUtils.entryJunior(getActivity(), "答题卡", AnswerCardFragment.class, bundle);
                break;
            case R.id.iv_home_work_next:
                if (cloudsList.size() > 0) {
                    saveAnswer();
                    // This check stops the user from going past question allQuestion. For example,
                    // with 5 questions, pressing next on question 5 only shows the toast.
                    if (currentQuestion > allQuestion - 1) {
                        Toastor.showToast("已经到了最后一题");
                    } else {
                        currentQuestion = currentQuestion + 1;
                        tvCurrentQuestion.setText(String.valueOf(currentQuestion));
                        setQuestion();
                    }
                    // setAnswer runs after setQuestion, so the controls that setQuestion cleared
                    // are checked again from the stored answer, and the listeners refill the
                    // scratch answer fields.
                    setAnswer();
                } else {
                    Toastor.showToast("暂无习题");
                }
                break;
            case R.id.tv_home_work_commit:
                boolean flag = DorraliaPrefs.getPref().hasLogin();
                if (flag) {
                    commitReply();
                } else {
                    new CommDialog().setDialogLayout(R.layout.dialog_common_layout)
                            .setItemText(R.id.tv_dl_title, "提示")
                            .setItemText(R.id.tv_dl_content, "没有登录无法提交,是否立即登录？")
                            .setClickListener(R.id.tv_dl_cancel, "取消")
                            .setClickListener(R.id.tv_dl_ok, "登录", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the login screen with request code 100;
                                    // onActivityResult retries the submission when that code comes
                                    // back with RESULT_OK.
                                    JumpUtils.entryJunior(mwf.get(), " ", LoginFragment.class, new int[]{100});
                                }
                            })
                            .show(getFragmentManager(), "tips");
                }
                break;
        }
    }

    /**
     * Reads the stored login model for the user id, saves the current answer and counts the
     * answered questions. If at least one is answered it asks for confirmation; with none answered
     * it only shows a toast with the number still open.
     */
    private void commitReply() {
        LoginModule loginModule1 = DorraliaPrefs.getPref().getModel("login_model", LoginModule.class);
        int userId = loginModule1.getUserId();
        if (cloudsList.size() > 0) {
            saveAnswer();
            int k = 0;
            for (int i = 0; i < answerBeen.size(); i++) {
                if (answerBeen.get(i).getAnswer() != null) {
                    k++;
                }
            }
            if (k >= 1) {
                dialogToCommit(userId, k);
            } else {
                Toastor.showToast("还有" + String.valueOf(answerBeen.size() - k) + "题目没有完成");
            }
        } else {
            Toastor.showToast("暂无习题");
        }
    }

    /**
     * Both branches post the same way on confirm; they differ only in the message, which depends
     * on whether k equals the question count.
     */
    private void dialogToCommit(final int userId, int k) {
        final CommDialog mDialog = new CommDialog();
        if (k == answerBeen.size()) {
            mDialog.setDialogLayout(R.layout.dialog_common_layout)
                    .setItemText(R.id.tv_dl_title, "提示")
                    .setItemText(R.id.tv_dl_content, "习题已全部完成，确认提交此次练习吗？")
                    .setClickListener(R.id.tv_dl_cancel, "我再想想", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialog.dismiss();
                        }
                    })
                    .setClickListener(R.id.tv_dl_ok, "确认提交", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            postAnswer(userId);
                        }
                    })
                    .show(getFragmentManager(), "tag");
        } else {
            mDialog.setDialogLayout(R.layout.dialog_common_layout)
                    .setItemText(R.id.tv_dl_title, "提示")
                    .setItemText(R.id.tv_dl_content, "还有" + (answerBeen.size() - k) + "道题未完成，确认提交吗？")
                    .setClickListener(R.id.tv_dl_cancel, "我再想想", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialog.dismiss();
                        }
                    })
                    .setClickListener(R.id.tv_dl_ok, "确认提交", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            postAnswer(userId);
                        }
                    })
                    .show(getFragmentManager(), "tag");
        }
    }

    /**
     * Sends the answers as a JSON array of qId/answer objects. org.json's put drops a key when its
     * value is null, so an unanswered question is sent with only its qId. A JSONException skips
     * that one entry instead of stopping the whole submission.
     */
    private void postAnswer(int userId) {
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
        Map<String, String> map = new HashMap<>();
        map.put("paperId", paperId);
        map.put("userId", String.valueOf(userId));
        map.put("data", jsonArray.toString());
        HttpUtils.execPostReq(this, "https://exam.example/appSaveAnswer.do", map, new JsonCallback<LzyRespClouds<List<String>>>(this) {

            @Override
            public void onSuccess(Response<LzyRespClouds<List<String>>> response) {
                // Reads the score and the analysis strings from the reply. The analysis screen
                // opens, and this activity finishes, only when at least one analysis string came
                // back.
                int score = response.body().score;
                ArrayList<String> analyzes = (ArrayList) response.body().data;
                if (analyzes.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("courseName", cloudsModel.getSubjectTypeParentIdFour());
                    bundle.putString("chapter", cloudsModel.getSubjectTypeParentIdFive());
                    bundle.putStringArrayList("analyzes", analyzes);
                    bundle.putInt("score", score);
                    JumpUtils.entryJunior(getActivity(), "答案解析", CloudsAnalyzeFragment.class, bundle);
                    getActivity().finish();
                }
            }

            @Override
            public void onError(Response<LzyRespClouds<List<String>>> response) {
                super.onError(response);
                OkLogger.d(response.toString());
            }
        });
    }

    /**
     * Restores the stored answer of the current question into its controls and does nothing when
     * that answer is empty. For example, a stored single-choice "C" maps to index 2 and checks
     * radioButtons[2]. A multiple-choice "A^^C" checks boxes 0 and 2 by letter containment. A
     * true/false "2" checks the false button.
     */
    private void setAnswer() {
        if (!StringHelper.isEmpty(answerBeen.get(currentQuestion - 1).getAnswer())) {
            switch (cloudsList.get(currentQuestion - 1).getSubjectType()) {
                case "1":
                    int i = -1;
                    switch (answerBeen.get(currentQuestion - 1).getAnswer()) {
                        case "A":
                            i = 0;
                            break;
                        case "B":
                            i = 1;
                            break;
                        case "C":
                            i = 2;
                            break;
                        case "D":
                            i = 3;
                            break;
                        case "E":
                            i = 4;
                            break;
                        case "F":
                            i = 5;
                            break;
                    }
                    switch (i) {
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
                case "3":
                    switch (answerBeen.get(currentQuestion - 1).getAnswer()) {
                        case "1":
                            radioButtons[6].setChecked(true);
                            break;
                        case "2":
                            radioButtons[7].setChecked(true);
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Reads the controls of the current question into answer and stores it at the same index in
     * answerBeen, overwriting what was saved before. Single-choice and true/false answers come
     * from the scratch fields, so they are null unless a button was checked after the last
     * setQuestion or restored by setAnswer.
     */
    private void saveAnswer() {
        switch (cloudsList.get(currentQuestion - 1).getSubjectType()) {
            case "1":
                answer = answerSingle;
                rg_judgment.clearCheck();
                break;
            case "2":
                // Builds a "^^"-joined list of the checked letters, then drops the trailing
                // separator. For example, A and C give "A^^C^^" of length 6, which is cut to its
                // first 4 characters, "A^^C". With no box checked the answer stays null.
                answerMultiple = "";
                answer = null;
                if (checkBoxes[0].isChecked()) {
                    answerMultiple = "A^^";
                }
                if (checkBoxes[1].isChecked()) {
                    answerMultiple += "B^^";
                }
                if (checkBoxes[2].isChecked()) {
                    answerMultiple += "C^^";
                }
                if (checkBoxes[3].isChecked()) {
                    answerMultiple += "D^^";
                }
                if (checkBoxes[4].isChecked()) {
                    answerMultiple += "E^^";
                }
                if (checkBoxes[5].isChecked()) {
                    answerMultiple += "F^^";
                }
                if (answerMultiple.length() > 0) {
                    answer = answerMultiple.substring(0, answerMultiple.length() - 2);
                }
                break;
            case "3":
                answer = answerJudgment;
                rg_judgment.clearCheck();
                break;
        }
        // The answer is stored only when the subject id at this index matches the id of the answer
        // entry; initList builds both lists in the same order.
        if (cloudsList.get(currentQuestion - 1).getSubjectId().equals(answerBeen.get(currentQuestion - 1).getqId())) {
            answerBeen.get(currentQuestion - 1).setAnswer(answer);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is the one passed when opening the login screen, so a successful login
        // goes straight back into submission.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            commitReply();
        }
    }

    @Override
    public void onDestroy() {
        if (webViewQuestion != null) {
            // Before the WebView is destroyed, it is emptied, its history is cleared and it is
            // removed from its parent. The field is then nulled so this block runs only once.
            webViewQuestion.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webViewQuestion.clearHistory();
            ((ViewGroup) webViewQuestion.getParent()).removeView(webViewQuestion);
            webViewQuestion.destroy();
            webViewQuestion = null;
        }
        super.onDestroy();
    }

}
