/*
 * Shows the analysis HTML of each question in a web view, one question at a time, with previous
 * and next buttons and an answer-card jump. The arguments supply the list of analysis strings, the
 * course name, chapter and score; currentQuestion is 1-based and setQuestion shows entry
 * currentQuestion - 1. The answer card opens with the count and the current number, and the chosen
 * number returns through the "change" preference, which onResume applies.
 */
package cn.dorralia.mooc.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.utils.Toastor;
import cn.dorralia.mooc.views.MyWebView;

import java.util.ArrayList;

/**
 * 云题库-解析页面
 */
public class CloudsAnalyzeFragment extends JuniorBaseFrag implements View.OnClickListener {
    private TextView tvCourseName;
    private TextView tvAllQuestion;
    private TextView tvScore;
    private TextView tvChapter;
    private TextView tvCurrentQuestion;
    /**
     * One HTML string per question, in question order; it must be non-empty, because setQuestion
     * reads index 0 on first display.
     */
    private ArrayList<String> analyzes;
    /**
     * 1-based, kept between 1 and analyzes.size() by the previous and next buttons.
     */
    private int currentQuestion = 1;
    private MyWebView webViewAnalysis;

    public CloudsAnalyzeFragment() {

    }

    @Override
    public int setFragLayoutId() {
        return R.layout.fragment_clouds_card;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        initView(view);
        // Resetting the key first keeps a value left from an earlier screen from being applied on
        // the first onResume.
        DorraliaPrefs.getPref().putString("change", "0");
        Bundle bundle = getArguments();
        analyzes = bundle.getStringArrayList("analyzes");
        tvCourseName.setText(bundle.getString("courseName"));
        tvChapter.setText(bundle.getString("chapter"));
        // Only the total is set here, shown as "/" plus the count, e.g. "/5" for five analyses.
        tvAllQuestion.setText("/" + analyzes.size());
        tvScore.setText(getString(R.string.get_score) + bundle.getInt("score"));
        setQuestion();
    }

    /**
     * 初始化view
     *
     * @param view
     */
    private void initView(View view) {
        tvCourseName = (TextView) view.findViewById(R.id.tv_home_work_numbers);
        tvAllQuestion = (TextView) view.findViewById(R.id.tv_home_work_all_number);
        tvScore = (TextView) view.findViewById(R.id.tvScore);
        // The score view is made visible on every creation, so the score set in initViews always
        // shows.
        tvScore.setVisibility(View.VISIBLE);
        tvChapter = (TextView) view.findViewById(R.id.tv_home_work_chapter);
        tvCurrentQuestion = (TextView) view.findViewById(R.id.tv_home_work_change_number);
        view.findViewById(R.id.iv_home_work_previous).setOnClickListener(this);
        view.findViewById(R.id.ll_go_answer_card).setOnClickListener(this);
        view.findViewById(R.id.iv_home_work_next).setOnClickListener(this);
        webViewAnalysis = (MyWebView) view.findViewById(R.id.webViewAnalysis);

    }

    @Override
    public void onResume() {
        super.onResume();
        String change = DorraliaPrefs.getPref().getString("change");
        // Any value other than "0" is taken as a 1-based question number and must parse as an
        // integer, or Integer.valueOf throws. The key is reset to "0" once applied, so each jump
        // is applied only once.
        if (!"0".equals(change)) {
            DorraliaPrefs.getPref().putString("change", "0");
            tvCurrentQuestion.setText(change);
            currentQuestion = Integer.valueOf(change);
            setQuestion();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_home_work_previous:
                // At question 1 the index stays put and a toast says this is already the first
                // question.
                if (currentQuestion > 1) {
                    currentQuestion = currentQuestion - 1;
                    tvCurrentQuestion.setText(String.valueOf(currentQuestion));
                    setQuestion();
                } else {
                    Toastor.showToast("已经到了第一题");
                }
                break;
            case R.id.ll_go_answer_card:
                Bundle bundle = new Bundle();
                // The card gets the total and the current number; the chosen number returns
                // through the "change" preference read in onResume.
                bundle.putInt("count", analyzes.size());
                bundle.putInt("current", currentQuestion);
                JumpUtils.entryJunior(getActivity(), "选题卡", AnalyzeCardFragment.class, bundle);
                break;
            case R.id.iv_home_work_next:
                // At the last question the index stays put and a toast says this is already the
                // last one.
                if (currentQuestion < analyzes.size()) {
                    currentQuestion = currentQuestion + 1;
                    tvCurrentQuestion.setText(String.valueOf(currentQuestion));
                    setQuestion();
                } else {
                    Toastor.showToast("已经到了最后一题");
                }
                break;
        }
    }

    /**
     * 设置题目
     */
    private void setQuestion() {
        // Converts the 1-based number to a list index, e.g. question 3 loads analyzes.get(2) as
        // UTF-8 HTML.
        webViewAnalysis.loadDataWithBaseURL("", analyzes.get(currentQuestion - 1), "text/html", "utf-8", "");
    }

    @Override
    public void onDestroy() {
        if (webViewAnalysis != null) {
            // The web view is cleared, its history is dropped and it is removed from its parent
            // before destroy(), then the field is nulled so the check above skips a second
            // teardown.
            webViewAnalysis.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webViewAnalysis.clearHistory();
            ((ViewGroup) webViewAnalysis.getParent()).removeView(webViewAnalysis);
            webViewAnalysis.destroy();
            webViewAnalysis = null;
        }
        super.onDestroy();
    }
}
