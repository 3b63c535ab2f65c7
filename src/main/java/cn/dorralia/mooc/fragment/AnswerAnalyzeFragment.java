/*
 * Fetches and renders the graded analysis of a submitted test. initData first copies the route
 * ids, the names and the user's answers out of the arguments. init then fills the header labels,
 * packs the answers into a JSON array and posts it with the ids to the analysis endpoint. On
 * success, examAnaly flattens every question from every rule section into parallel lists and
 * builds one HTML block per question, which it loads into the WebView. The header text views must
 * be bound in initViews before initData runs.
 */
package cn.dorralia.mooc.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.dorralia.library.common.StringHelper;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.entities.AnswerBean;
import cn.dorralia.mooc.model.AnswerAnalyzeModule;
import cn.dorralia.mooc.model.LzyRespOther;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.lzy.okgo.utils.OkLogger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerAnalyzeFragment extends JuniorBaseFrag {

    private TextView tv_analysis_zhang_name, tv_analysis_jie_name, tv_analysis_class_name, tv_analysis_fraction;
    private WebView wb_analysis;
    private String subId, zhangId, jieId, testId, zhangName, jieName, lessonName,   mUserId;
    private String type1;
    AnswerAnalyzeModule bean;
    private ArrayList<AnswerBean> answerBeen = new ArrayList<>();
    /**
     * Holds the answers as objects with qId and answer fields; init fills it and sends it as the
     * request's answer field.
     */
    JSONArray jsonArray = new JSONArray();
    JSONObject jsonObject;

    @Override
    public int setFragLayoutId() {
        return R.layout.fragment_answer_analyze;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        setUpTitle();
        tv_analysis_zhang_name = (TextView) view.findViewById(R.id.tv_analysis_zhang_name);
        tv_analysis_jie_name = (TextView) view.findViewById(R.id.tv_analysis_jie_name);
        tv_analysis_class_name = (TextView) view.findViewById(R.id.tv_analysis_class_name);
        tv_analysis_fraction = (TextView) view.findViewById(R.id.tv_analysis_fraction);
        wb_analysis = (WebView) view.findViewById(R.id.wb_analysis);
    }

    private void setUpTitle() {

    }

    @Override
    public void initData() {
        super.initData();
        getDeliveryData();
        init();
    }

    private void getDeliveryData() {
        Bundle bun = getArguments();
        // Without arguments every field stays null, and init still sends the request with null ids
        // and an empty answer array.
        if (bun == null) {
            return;
        }
        // The list must have been stored as a serializable ArrayList of AnswerBean; if the entry
        // is null, init skips the answer loop.
        answerBeen = (ArrayList<AnswerBean>) bun.getSerializable("answerBeen");
        subId = bun.getString("subId");
        zhangId = bun.getString("zhangId");
        jieId = bun.getString("jieId");
        testId = bun.getString("testId");
        zhangName = bun.getString("zhangName");
        jieName = bun.getString("jieName");
        lessonName = bun.getString("lessonName");
        type1 = bun.getString("type");
        mUserId = bun.getString("userId");
    }

    private void init() {
        // A lesson name takes precedence: it replaces the chapter label and hides the section
        // label. Otherwise the chapter and section names are shown only when non-empty, and an
        // empty one keeps the visibility set by the layout.
        if (lessonName == null) {
            if (!StringHelper.isEmpty(zhangName)) {
                tv_analysis_zhang_name.setVisibility(View.VISIBLE);
                tv_analysis_zhang_name.setText(zhangName);
            }
            if (!StringHelper.isEmpty(jieName)) {
                tv_analysis_jie_name.setVisibility(View.VISIBLE);
                tv_analysis_jie_name.setText(jieName);
            }
        } else {
            tv_analysis_zhang_name.setVisibility(View.VISIBLE);
            tv_analysis_zhang_name.setText(lessonName);
            tv_analysis_jie_name.setVisibility(View.GONE);
        }
        // Each answer becomes an object with qId and answer; if one entry throws a JSONException,
        // the error is printed and that entry is left out.
        if (answerBeen != null) {
            for (int i = 0; i < answerBeen.size(); i++) {
                jsonObject = new JSONObject();
                try {
                    jsonObject.put("qId", answerBeen.get(i).getqId());
                    jsonObject.put("answer", answerBeen.get(i).getAnswer());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // The keys follow the server's field names: the chapter id goes as sub2Id and the section
        // id as sub3Id. The answer array ends up nested inside the body built from this map.
        HashMap<String, Object> map = new HashMap<>();
        map.put("tId", testId);
        map.put("type", type1);
        map.put("userId", mUserId);
        map.put("subId", subId);
        map.put("sub2Id", zhangId);
        map.put("sub3Id", jieId);
        map.put("answer", jsonArray);

        OkLogger.d("TAG", "---tId: " + testId + "--type: " + type1 + "--userId: " + mUserId + "--subId: " + subId + "--sub2Id: " + zhangId + "--sub3Id: " + jieId + "--answer: " + jsonArray);
        // This local shadows the jsonObject field and is the request body.
        JSONObject jsonObject = new JSONObject(map);

        HttpUtils.execPostJsonReq(this, getString(R.string.sonat_old_url_87) + "/spuif/mooc/mpaper/analysis", jsonObject, new JsonCallback<LzyRespOther<AnswerAnalyzeModule>>(this) {

            @Override
            public void onStart(Request<LzyRespOther<AnswerAnalyzeModule>, ? extends Request> request) {
                super.onStart(request);
                // Adds the authorization header to the request before it is sent.
                request.headers("authorization", "YOUR_APP_ID:YOUR_APP_SECRET");
            }

            // Hands the parsed analysis payload to examAnaly.
            public void onSuccess(Response<LzyRespOther<AnswerAnalyzeModule>> response) {
                examAnaly(response.body().object);
            }
        });
    }

    /**
     * These lists are parallel: index i in each refers to the same question, in the order that
     * sections, and then the questions within them, appear in the response.
     */
    private ArrayList<String> questions = new ArrayList<>();
    private ArrayList<String> type = new ArrayList<>();
    private ArrayList<String> qId = new ArrayList<>();
    private ArrayList<String> title = new ArrayList<>();
    private ArrayList<String> list = new ArrayList<>();

    private ArrayList<String> analysis = new ArrayList<>();
    private ArrayList<String> qAnswer = new ArrayList<>();
    private ArrayList<String> uAnswer = new ArrayList<>();

    private void examAnaly(AnswerAnalyzeModule module) {
        OkLogger.d("--获取答案解析成功---");
        bean = module;

        // Nothing is rendered when the response has no rule sections. Otherwise the score label
        // shows the user's score in parentheses, for example "(85)".
        if (bean.getRuleDetails() != null) {
            tv_analysis_fraction.setText("(" + bean.getUScore() + ")");
            for (int i = 0; i < bean.getRuleDetails().size(); i++) {
                for (int j = 0; j < bean.getRuleDetails().get(i).getQuestions().size(); j++) {
                    // The two branches differ only in what goes into questions: the option JSON
                    // when present, otherwise an empty string. A missing analysis becomes "", so
                    // every list grows by exactly one per question.
                    if (bean.getRuleDetails().get(i).getQuestions().get(j).getOptions() != null) {
                        questions.add(bean.getRuleDetails().get(i).getQuestions().get(j).getOptions());
                        type.add(bean.getRuleDetails().get(i).getQuestions().get(j).getQType());
                        title.add(bean.getRuleDetails().get(i).getQuestions().get(j).getTitle());
                        qId.add(bean.getRuleDetails().get(i).getQuestions().get(j).getQId());
                        if (bean.getRuleDetails().get(i).getQuestions().get(j).getAnalysis() != null) {
                            analysis.add((String) bean.getRuleDetails().get(i).getQuestions().get(j).getAnalysis());
                        } else {
                            analysis.add("");
                        }
                        qAnswer.add(bean.getRuleDetails().get(i).getQuestions().get(j).getQAnswer());
                        uAnswer.add(bean.getRuleDetails().get(i).getQuestions().get(j).getUAnswer());
                    } else {
                        questions.add("");
                        type.add(bean.getRuleDetails().get(i).getQuestions().get(j).getQType());
                        qId.add(bean.getRuleDetails().get(i).getQuestions().get(j).getQId());
                        title.add(bean.getRuleDetails().get(i).getQuestions().get(j).getTitle());
                        if (bean.getRuleDetails().get(i).getQuestions().get(j).getAnalysis() != null) {
                            analysis.add((String) bean.getRuleDetails().get(i).getQuestions().get(j).getAnalysis());
                        } else {
                            analysis.add("");
                        }
                        qAnswer.add(bean.getRuleDetails().get(i).getQuestions().get(j).getQAnswer());
                        uAnswer.add(bean.getRuleDetails().get(i).getQuestions().get(j).getUAnswer());
                    }
                }
            }
            for (int i = 0; i < questions.size(); i++) {
                // Html.fromHtml strips the markup, so list holds the options as plain text.
                list.add(Html.fromHtml(questions.get(i)).toString());
            }
            String s = "";

            // Indexing all the lists by i is valid because each one was appended once per question
            // above.
            for (int i = 0; i < title.size(); i++) {
                String option = questions.get(i);
                String result = "";
                try {
                    // Options are expected as a JSON object that maps labels to text, so
                    // {"A":"x","B":"y"} becomes "A:x<br>B:y<br>". An empty string or a non-object
                    // fails to parse: the error is printed and result stays empty, so that
                    // question shows no options.
                    JSONObject map = new JSONObject(option);
                    Iterator<String> keys = map.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = map.getString(key);
                        result = result + key + ":" + value + "<br>";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String temp1 = "";
                String temp2 = "";
                String temp3 = "";
                String temp4 = "";

                temp1 = title.get(i);
                temp2 = uAnswer.get(i);
                temp3 = qAnswer.get(i);
                temp4 = analysis.get(i);

                // Each question adds its title, its options, the user's answer, the correct answer
                // and the analysis as labelled lines joined by <br>, with blank lines between
                // questions.
                s += "题目： " + temp1 + "<br><br>" + result + "<br>我的答案： " + temp2 + "<br>正确答案： " + temp3 + "<br>解析：<br>" + temp4 + "<br><br><br>";
            }
            // Loaded as UTF-8 HTML with an empty base URL, so any markup inside titles and
            // analyses is rendered rather than shown as text.
            wb_analysis.loadDataWithBaseURL("", s, "text/html", "utf-8", "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are paired in onResume and onPause, so Umeng records the time spent
        // on this screen.
        MobclickAgent.onPageStart("AnswerAnalyzeFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AnswerAnalyzeFragment");
    }


}
