/*
 * Shows a course-ware deck as a swipeable banner of web pages, one WebView per page, and lets the
 * learner report each page as understood or not understood. setupView binds the views and installs
 * the page-change listener through init, then initDatas posts the resource id to "/ppt" and fills
 * list. That list drives both the banner and the "current/total" label. currentPage and list are
 * shared by every report: understand, submitQuestion and studyRecord all send the current page's
 * number, image URL and title along with the push fields read from the arguments. Links tapped
 * inside a page are resolved into a 3D viewer, a full-screen player or a load in the same WebView.
 */
package cn.dorralia.mooc.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorralia.library.common.StringHelper;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.activity.Unity3DActivity;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.model.PPtShowModel;
import cn.dorralia.mooc.model.Product3DResModel;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.utils.Toastor;
import cn.dorralia.mooc.views.MoveFrameLayout;
import cn.dorralia.mooc.views.web.VideoEnabledWebChromeClient;
import cn.dorralia.mooc.views.web.VideoEnabledWebView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Expects the arguments Bundle to carry flag_data, catalogId, pushId, pushType, pushUserId and
 * resType; initDatas reads them once, and every later report reuses them unchanged.
 */
public class FragPPtShow extends JuniorBaseFrag {

    //轮播控件
    private ConvenientBanner convenientBanner;
    //当前页和总页数
    private TextView tvPage;
    //能做的和不能做的按钮控件
    private Button btKnow, btUnKnow;
    //当前在第几页
    private int currentPage = 1;
    //提交不能做该题的内容
    private String question;
    //几个用于记录学习轨迹的参数
    private String resId;
    private String catalogId;
    private String pushId;
    private String pushType;
    private String pushUserId;
    private String resType;

    @Override
    public int setFragLayoutId() {
        return R.layout.item_course_ware;
    }

    //需要显示的课件列表
    private List<PPtShowModel> list = new ArrayList<>();

    public void initDatas() {
        Map<String, String> params = new HashMap<>();
        resId = getArguments().getString("flag_data");
        catalogId = getArguments().getString("catalogId");
        pushId = getArguments().getString("pushId");
        pushType = getArguments().getString("pushType");
        pushUserId = getArguments().getString("pushUserId");
        resType = getArguments().getString("resType");
        params.put("resId", resId);
        // The arguments are copied into fields first because understand, submitQuestion and
        // studyRecord send them again later; the request itself carries only resId, and the
        // reply's rows are filtered into list inside onSuccess.
        HttpUtils.execPostReq(this, "/ppt", params, new JsonCallback<LzyResponse<List<PPtShowModel>>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<List<PPtShowModel>>> response) {
                if (response.body().rows.size()>0){
                    for (int i = 0; i < response.body().rows.size(); i++) {
                        // The string compare drops rows whose pageIndex is exactly "0" and keeps a
                        // null pageIndex; for example, rows indexed "0","1","2" leave two pages
                        // and a label of "1/2".
                        if (!"0".equals(response.body().rows.get(i).getPageIndex())) {
                            list.add(response.body().rows.get(i));
                        }
                    }
                }
                if (!list.isEmpty()){

                        // The banner creates one LocalImageHolderView per page and passes it the
                        // matching PPtShowModel through UpdateUI.
                        convenientBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
                            @Override
                            public LocalImageHolderView createHolder() {
                                return new LocalImageHolderView();
                            }
                        }, list);
                        // currentPage is still 1 at this point, so the label starts at "1/N".
                        showUI();

                }else {
                    // With no pages there is nothing to report on, so both buttons are disabled
                    // and greyed and the label shows 0/0.
                    btKnow.setEnabled(false);
                    btUnKnow.setEnabled(false);
                    btUnKnow.setBackgroundResource(R.drawable.background_button_gray_round);
                    btKnow.setBackgroundResource(R.drawable.background_button_gray_round);
                    tvPage.setText("0/0");
                }

            }
        });

    }

    @Override
    public void setupView(View view) {
        MoveFrameLayout moveFrameLayout = (MoveFrameLayout) view.findViewById(R.id.moveFrameLayout);
        convenientBanner = (ConvenientBanner) moveFrameLayout.findViewById(R.id.convenientBanner);
        // ViewPager raises any limit below 1 to 1, so the neighbouring pages are still built.
        convenientBanner.getViewPager().setOffscreenPageLimit(0);
        btKnow = (Button) moveFrameLayout.findViewById(R.id.can_do);
        btUnKnow = (Button) moveFrameLayout.findViewById(R.id.cannot_do);
        tvPage = (TextView) view.findViewById(R.id.tvPage);
        // init runs before initDatas, so the page listener is already attached when the pages
        // arrive.
        init();
        initDatas();
        btKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                understand();
            }
        });

        btUnKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog collects a free-text description. Only non-blank trimmed text is
                // stored in question and submitted; blank input just shows a toast.
                final CommDialog dialog = new CommDialog();
                dialog.setDialogLayout(R.layout.submit_question)
                        .setItemText(R.id.tvPrompt, "请描述你不会的问题？")
                        .setClickListener(R.id.btCancel)
                        .setClickListener(R.id.btSure, "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EditText et = (EditText) dialog.getDlgView().findViewById(R.id.etQuestion);
                                question = et.getText().toString().trim();
                                if (!StringHelper.isEmpty(question)) {
                                    submitQuestion();
                                } else {
                                    Toastor.showToast("没有填写不会的问题");
                                }
                            }
                        })
                        .show(getFragmentManager(), "tag");
            }
        });

    }

    /**
     * Writes the one-based page and the page count, for example "3/10" for the third of ten pages.
     */
    private void showUI() {
        tvPage.setText(currentPage + "/" + list.size());
    }


    //提交questin问题
    private void submitQuestion() {
        // Sends the same page fields as understand, plus the question text.
        Map<String, String> map = new HashMap<>(9);
        map.put("catalogId", catalogId);
        map.put("pushId", pushId);
        map.put("pushType", pushType);
        map.put("pageNumber", String.valueOf(currentPage));
        map.put("pushUserId", pushUserId);
        map.put("resType", resType);
        map.put("pageImageUrl", list.get(currentPage - 1).getPageImageUrl());
        map.put("pageTitle", list.get(currentPage - 1).getPageTitle());
        map.put("question", question);
        // The page is captured before the request so that a reply arriving after a swipe still
        // marks the page it was sent for. For example, submit on page 3 and swipe to 4: the reply
        // flags list[2] and leaves the button shown for page 4 alone.
        final int page = currentPage;
        HttpUtils.execPostReq(this, "/push/notunderstand", map, new JsonCallback<LzyResponse<Void>>(this, false) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                //提交成功之后更改控件状态
                if (page == currentPage) {
                    btUnKnow.setBackgroundResource(R.drawable.background_button_gray_round);
                }
                // Setting feedback and feedbackUnKnow on the model is what lets onPageSelected
                // grey this button again when the user comes back to the page.
                PPtShowModel pptShowModel = list.get(page - 1);
                pptShowModel.setFeedback(true);
                pptShowModel.setFeedbackUnKnow(true);
                list.set(page - 1, pptShowModel);
                if (page == currentPage) {
                    btUnKnow.setClickable(false);
                }
                Toast.makeText(getActivity(), response.body().resMsg, Toast.LENGTH_LONG).show();
            }
        });

    }


    //理解反馈上报
    private void understand() {
        Map<String, String> map = new HashMap<>(8);
        map.put("catalogId", catalogId);
        map.put("pushId", pushId);
        map.put("pushType", pushType);
        map.put("pageNumber", String.valueOf(currentPage));
        map.put("pushUserId", pushUserId);
        map.put("resType", resType);
        map.put("pageImageUrl", list.get(currentPage - 1).getPageImageUrl());
        map.put("pageTitle", list.get(currentPage - 1).getPageTitle());
        // Captured for the same reason as in submitQuestion: a late reply still updates the right
        // model but only touches the button if that page is still shown.
        final int page = currentPage;
        HttpUtils.execPostReq(this, "/push/understand", map, new JsonCallback<LzyResponse<Void>>(this, false) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                if (page == currentPage) {
                    btKnow.setBackgroundResource(R.drawable.background_button_gray_round);
                }
                PPtShowModel pptShowModel = list.get(page - 1);
                pptShowModel.setFeedback(true);
                // Only feedbackKnow is set, so the not-understood button on this page stays
                // usable, and both reports can be sent for one page.
                pptShowModel.setFeedbackKnow(true);
                list.set(page - 1, pptShowModel);
                if (page == currentPage) {
                    btKnow.setClickable(false);
                }
                Toast.makeText(getActivity(), response.body().resMsg, Toast.LENGTH_LONG).show();
            }
        });

    }

    //设置翻页和点击监听
    private void init() {

        //翻页时更新页码和按钮状态，并上报学习轨迹
        convenientBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so position 0 is page 1.
                currentPage = position + 1;
                showUI();
                //判断当前页设置是否是能做不能做

                if (list.get(position).isFeedback()) {
                    if (list.get(position).isFeedbackKnow()) {
                        btKnow.setBackgroundResource(R.drawable.background_button_gray_round);
                        btKnow.setClickable(false);
                    } else {
                        btKnow.setBackgroundResource(R.drawable.background_blue_round);
                        btKnow.setClickable(true);
                    }

                    if (list.get(position).isFeedbackUnKnow()) {
                        btUnKnow.setBackgroundResource(R.drawable.background_button_gray_round);
                        btUnKnow.setClickable(false);
                    } else {
                        btUnKnow.setBackgroundResource(R.drawable.background_blue_round);
                        btUnKnow.setClickable(true);
                    }
                } else {
                    btUnKnow.setBackgroundResource(R.drawable.background_blue_round);
                    btKnow.setBackgroundResource(R.drawable.background_blue_round);
                    btUnKnow.setClickable(true);
                    btKnow.setClickable(true);
                }

                // Each selection posts one study record, including a return to a page seen before.
                studyRecord();

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        }).setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
            }
        }); //设置点击监听事件

        //允许手动翻页
        convenientBanner.setManualPageable(true);
    }


    /**
     * Banner page holder. createView builds a WebView for the holder, and UpdateUI loads the
     * model's pageUrl into it, so each page's content comes from the web.
     */
    public class LocalImageHolderView implements Holder<PPtShowModel> {
        private VideoEnabledWebView webView;

        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_comm_webview, null);
            webView = (VideoEnabledWebView) view.findViewById(R.id.video_webview);
            initWebView();
            return view;
        }

        public void initWebView() {
            final VideoEnabledWebChromeClient wvcc = new VideoEnabledWebChromeClient(webView);
            WebSettings webSettings = webView.getSettings();
            // JavaScript, zoom, a wide viewport and overview mode let the remote page fit the
            // screen and be zoomed. LOAD_NO_CACHE makes every load go to the network instead of
            // the WebView cache.
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setJavaScriptEnabled(true);// 支持JavaScript
            webSettings.setLoadsImagesAutomatically(true); // 设置自动加载图片
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setUseWideViewPort(true); // 使用宽视口
            webSettings.setAllowFileAccess(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setSupportZoom(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);


            WebViewClient wvc = new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

                    // Links containing "id=" are treated as resource links and looked up on the
                    // server; any other link loads in this same WebView.
                    if (url.contains("id=")){
                        // Takes everything after the first "id=" up to the next "&" or the end,
                        // e.g. ".../view?id=42&b=1" gives "42".
                        int idEnd = url.indexOf('&', url.indexOf("id=")+3);
                        String resId = url.substring(url.indexOf("id=")+3, idEnd < 0 ? url.length() : idEnd);
                        Map<String,String> map = new HashMap<>();
                        map.put("resId",resId);
                        // The looked-up resType decides the target. Type "4" opens
                        // Unity3DActivity; every other type opens FragVideoFull with the original
                        // link in flag_data.
                        HttpUtils.execPostReq(FragPPtShow.this, "/active/find_res_by_id", map, new JsonCallback<LzyResponse<Product3DResModel>>(FragPPtShow.this,false) {
                            @Override
                            public void onSuccess(Response<LzyResponse<Product3DResModel>> response) {
                                    String resType = response.body().rows.getResType();
                                    switch (resType) {
                                        case "4":
                                            Intent intent = new Intent(getActivity(), Unity3DActivity.class);
                                            Map<String, String> map = new HashMap<>();
                                            map.put("id", response.body().rows.getId());
                                            map.put("title", response.body().rows.getName());
                                            map.put("name", response.body().rows.getTitle());
                                            map.put("url",response.body().rows.getAndroidUrl());
                                            map.put("tx", String.valueOf(response.body().rows.getTx()));
                                            map.put("ty", String.valueOf(response.body().rows.getTy()));
                                            map.put("tz", String.valueOf(response.body().rows.getTz()));
                                            map.put("rx", String.valueOf(response.body().rows.getRx()));
                                            map.put("ry", String.valueOf(response.body().rows.getRy()));
                                            map.put("rz", String.valueOf(response.body().rows.getRz()));
                                            map.put("scale", response.body().rows.getScale());
                                            // Unity3DActivity gets the resource as one JSON string
                                            // in the url_3d extra, with the numeric tx to rz
                                            // values turned into strings by String.valueOf.
                                            JSONObject jsonObject = new JSONObject(map);
                                            OkLogger.d("TAG", "getUnity3D: " + jsonObject.toString());
                                            intent.putExtra("url_3d", jsonObject.toString());
                                            FragPPtShow.this.startActivity(intent);
                                            break;
                                        default:
                                            Bundle mBundle = new Bundle();
                                            mBundle.putString("flag_data", url);
                                            JumpUtils.entryLandJunior(getActivity(), null, FragVideoFull.class, mBundle);
                                            break;
                                    }
                            }
                        });
                    }else {
                        view.loadUrl(url);
                    }

                    // Returning true stops the WebView from navigating on its own, so an id link
                    // is handled only through the request above.
                    return true;
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Cancelling means a page with a certificate error is not loaded at all.
                    handler.cancel();
                }

            };

            webView.setWebViewClient(wvc);
            webView.setWebChromeClient(wvcc);
        }

        @Override
        public void UpdateUI(Context context, final int position, PPtShowModel data) {
            // The banner calls this for each page with its model, and every call reloads that
            // page's URL.
            webView.loadUrl(data.getPageUrl());
        }

    }

    //学习轨迹上报,停留
    private void studyRecord() {
        // Posts the page just arrived on, and the reply is ignored. It is called only from
        // onPageSelected, so currentPage always points at an existing entry in list.
        Map<String, String> params = new HashMap<>();
        params.put("catalogId", catalogId);//目录id
        params.put("pushId", pushId);//推送id
        params.put("pushType", pushType);
        params.put("pushUserId", pushUserId);
        params.put("resType", resType);
        params.put("pageNumber", String.valueOf(currentPage));
        params.put("pageImageUrl", list.get(currentPage-1).getPageImageUrl());
        params.put("pageTitle", list.get(currentPage-1).getPageTitle());
            HttpUtils.execPostReq(this, "/push/studyRecord", params, new JsonCallback<LzyResponse<Object>>(this, false) {
                @Override
                public void onSuccess(Response<LzyResponse<Object>> response) {

                }
            });
    }


    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here pairs with onPageEnd in onPause under the same page name, so the time
        // spent on this screen is counted.
        MobclickAgent.onPageStart("FragPPtShow"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FragPPtShow"); //统计页面
    }
}
