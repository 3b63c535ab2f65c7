/*
 * Shows the worked answers for one section in a WebView. The "jieId" argument is read into jieName
 * and posted as subId to the getAnLis endpoint. On success, each item's title and analysis are
 * joined into one HTML string and loaded into the WebView. Errors with an empty message repeat the
 * request, and any other error goes to the base callback.
 */
package cn.dorralia.mooc.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.entities.AnswerBean;
import cn.dorralia.mooc.model.GetCaseModule;
import cn.dorralia.mooc.model.LzyRespOther;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;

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
 * 详解
 */

public class GetCaseFragment extends JuniorBaseFrag {

    private TextView tv_zhang_name, tv_jie_name, tv_point;
    private WebView mWebView;
    private ArrayList<AnswerBean> answerBeen = new ArrayList<>();
    private JSONArray jsonArray = new JSONArray();
    private ArrayList<GetCaseModule> data;
    private String jieName = "";
    /**
     * Counts retries for the fragment's whole life; it is never reset, so one error with an empty
     * message allows up to four requests in total.
     */
    private int tryTime = 0;
    private ArrayList<String> title = new ArrayList<>();
    private ArrayList<String> analysis = new ArrayList<>();

    @Override
    public int setFragLayoutId() {
        return R.layout.fragment_get_case;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        tv_zhang_name = (TextView) view.findViewById(R.id.tv_analysis_zhang_name_get_case_frag);
        tv_jie_name = (TextView) view.findViewById(R.id.tv_analysis_jie_name_get_case_frag);
        TextView tv_class_name = (TextView) view.findViewById(R.id.tv_analysis_class_name_get_case_frag);
        tv_point = (TextView) view.findViewById(R.id.tv_analysis_point_get_case_frag);
        mWebView = (WebView) view.findViewById(R.id.wb_analysis_get_case_frag);

    }

    @Override
    public void initData() {
        super.initData();
        getDeliveryData();
        init();
    }

    private void getDeliveryData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments jieName stays "", and that is what gets sent as subId.
            jieName = arguments.getString("jieId");

        }
    }

    private void init() {
        // Only the chapter label is shown; the point and section labels are hidden and never
        // filled here.
        tv_point.setVisibility(View.GONE);
        tv_zhang_name.setVisibility(View.VISIBLE);
        tv_jie_name.setVisibility(View.GONE);

        if (answerBeen != null)
            for (int i = 0; i < answerBeen.size(); i++) {
                JSONObject json = new JSONObject();
                try {
                    json.put("qId", answerBeen.get(i).getqId());
                    json.put("answer", answerBeen.get(i).getAnswer());
                    jsonArray.put(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        loadExamData();
    }

    private void loadExamData() {
        Map<String, Object> map = new HashMap<>();
        map.put("subId", jieName);
        map.put("num", "10");
        // The map becomes the JSON request body, with both values sent as strings.
        JSONObject json = new JSONObject(map);
        HttpUtils.execPostJsonReq(this, getString(R.string.sonat_old_url_87) + "/spuif/mooc/mpaper/getAnLis", json, new JsonCallback<LzyRespOther<List<GetCaseModule>>>(this) {
            @Override
            public void onStart(Request<LzyRespOther<List<GetCaseModule>>, ? extends Request> request) {
                super.onStart(request);
                request.headers("authorization", "YOUR_APP_ID:YOUR_APP_SECRET");
            }

            @Override
            public void onSuccess(Response<LzyRespOther<List<GetCaseModule>>> response) {
                data = (ArrayList<GetCaseModule>) response.body().object;
                // Titles and analyses are collected at matching indexes, so the second loop can
                // pair title.get(i) with analysis.get(i).
                for (int i = 0; i < data.size(); i++) {
                    title.add(data.get(i).getTitle());
                    analysis.add(data.get(i).getAnalysis());
                }
                String html = "";
                for (int i = 0; i < title.size(); i++) {
                    // For one item with title "A" and analysis "B" this yields "题目：
                    // A<br>解析：<br>B<br><br><br>".
                    html += "题目： " + title.get(i) + "<br>解析：" + "<br>" + analysis.get(i) + "<br><br><br>";
                }
                // The HTML is passed as text with empty base and history URLs rather than loaded
                // from a page address.
                mWebView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
                // Initial zoom is set to 190 percent.
                mWebView.setInitialScale(190);
            }

            @Override
            public void onError(Response<LzyRespOther<List<GetCaseModule>>> response) {
                // An error with an empty message sends the same request again, at most 3 times.
                // Any other error, or the last one, goes to the base callback.
                if (TextUtils.isEmpty(response.message()) && tryTime < 3) {
                    tryTime++;
                    loadExamData();
                } else {
                    super.onError(response);
                }

            }
        });
    }

    public void onResume() {
        super.onResume();
        // The page start here and the page end in onPause use the same name, so analytics can time
        // each visit.
        MobclickAgent.onPageStart("GetCaseFragment");

    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GetCaseFragment");
    }
}
