/*
 * Shows a lesson's media page: a video WebView, a paged grid of the lesson's videos, and a second
 * WebView that shows the lesson's slides. initData reads a BookEntity from the arguments and
 * starts two requests. The video reply is split into pages of at most three for the banner, and
 * its first video is checked, titled and loaded. Tapping a grid item clears the check flags across
 * every page in mData, checks the tapped item and loads its video. Links in the slides view are
 * intercepted: URLs containing "id=" are looked up on the server and may open Unity3DActivity, and
 * loads matching videoUrl or a preview address open other fragments.
 */
package cn.dorralia.mooc.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorralia.library.base.ToolbarFragment;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.activity.Unity3DActivity;
import cn.dorralia.mooc.adapter.UpdatePageAdapter;
import cn.dorralia.mooc.entities.BookEntity;
import cn.dorralia.mooc.model.LessonVideoModel;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.model.PPtShowModel;
import cn.dorralia.mooc.model.Product3DResModel;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.utils.Toastor;
import cn.dorralia.mooc.views.web.VideoEnabledWebChromeClient;
import cn.dorralia.mooc.views.web.VideoEnabledWebView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FragMediaPlayer extends JuniorBaseFrag {
    private VideoEnabledWebView mVideoWebview;
    private VideoEnabledWebView mPPtWebview;
    /**
     * Last non-asset URL passed to setVideoWebUrl. The touch listener reloads it when the video
     * view shows a blank or error page. Until a video loads, it is "about:blank", so a tap reloads
     * the blank page.
     */
    private String mSrcUrl = "about:blank";
    /**
     * Videos grouped in pages of at most three. The banner adapter renders it, and
     * GridHolderView's click handler rewrites the check flags on every page and writes pages back
     * into it.
     */
    private List<List<LessonVideoModel>> mData = new ArrayList<>();
    private ConvenientBanner convenientBanner;
    /**
     * Holds the most recent holder returned by createHolder.
     */
    private GridHolderView holderView = null;
    /**
     * Substring that identifies a video resource loaded inside the slides view. onLoadResource and
     * onPageFinished compare URLs against it.
     */
    private String videoUrl = "yuntv.letv.com/bcloud.html";
    /**
     * URL of the page the slides view most recently started, set in onPageStarted.
     */
    private String startUrl = "";
    /**
     * Video resource URL caught by onLoadResource and consumed by onPageFinished. That method
     * resets it to null before opening the video, so each catch opens the video once.
     */
    private String redirUrl = "";

    @Override
    public int setFragLayoutId() {
        return R.layout.frag_media_player;
    }

    @Override
    public void initViews(View view) {

        // Init the web view
        mVideoWebview = (VideoEnabledWebView) view.findViewById(R.id.video_webview);
        convenientBanner = (ConvenientBanner) view.findViewById(R.id.convenientBanner);
        // mVideoWebview must be assigned before setVideoChrome, which passes it to the chrome
        // client, and before setVideoClient, which installs its client on it.
        initWebView(mVideoWebview);
        setVideoChrome(view);
        setVideoClient();

        // The slides WebView uses the same id as the video view, so the lookup is scoped to the
        // ppt_webview_lyt container to reach the one inside it.
        mPPtWebview = (VideoEnabledWebView) view.findViewById(R.id.ppt_webview_lyt).findViewById(R.id.video_webview);
        initWebView(mPPtWebview);
        setPPtWebChrome();
    }

    private void setVideoChrome(View view) {

        // Initialize the VideoEnabledWebChromeClient and set it as the WebChromeClient for the WebView
        FrameLayout frameLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
        // A new empty RelativeLayout is stacked on the activity's content frame. It is handed to
        // the chrome client together with the page's nonVideoLayout and the video view.
        RelativeLayout relativeLayout = new RelativeLayout(mwf.get());
        frameLayout.addView(relativeLayout);
        View nonVideoLayout = view.findViewById(R.id.nonVideoLayout);
        VideoEnabledWebChromeClient webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, relativeLayout, mVideoWebview);
        mVideoWebview.setWebChromeClient(webChromeClient);
    }

    private void setVideoWebUrl(String url) {
        // Null or empty URLs are ignored. Bundled asset pages are loaded but not stored in
        // mSrcUrl, so a retry tap after the placeholder reloads the last real video. For example,
        // loading video_bg.html leaves mSrcUrl unchanged.
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("file:///android_asset"))
                mSrcUrl = url;
            mVideoWebview.loadUrl(url);
        }
    }

    protected void setWebviewListener() {
        // Each call replaces the previous listener, so calling it once per load path leaves a
        // single listener. The check runs only on finger lift. A blank or error page triggers a
        // reload of mSrcUrl, and the placeholder page shows a toast.
        mVideoWebview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                String url = mVideoWebview.getUrl();
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    if (url.contains("about:blank") || url.contains("web_error.html")) {
                        mVideoWebview.loadUrl(mSrcUrl);
                    } else if (url.contains("video_bg.html")) {
                        Toastor.showToast("暂无视频");
                    }
                }
                // Returning false leaves the touch to the WebView, so scrolling and taps inside
                // the page still work.
                return false;
            }
        });
    }

    @Override
    public void initData() {
        Bundle bundle = getArguments();
        // Without a "flag_data" argument, no request is made and the page stays empty.
        if (bundle != null && bundle.containsKey("flag_data")) {
            BookEntity detailData = (BookEntity) bundle.getSerializable("flag_data");
            initVideoData(detailData);
            loadPPTUrl(detailData);
        }
    }

    private void loadPPTUrl(BookEntity detailData) {
        String resId = detailData.getResId();
        loadLessonPpt(resId);
    }

    /**
     * 加载ppt
     *
     * @param resId
     */
    private void loadLessonPpt(final String resId) {
        Map<String, String> params = new HashMap<>();
        params.put("resId", resId);
        HttpUtils.execGetReq(this, "/ppt", params, new JsonCallback<LzyResponse<List<PPtShowModel>>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<List<PPtShowModel>>> response) {
                // A null or empty row list loads nothing. Every row whose page index is the string
                // "0" is loaded in turn, so with several such rows the last one ends up shown.
                if (response.body().rows != null && response.body().rows.size() > 0) {
                    for (PPtShowModel showModel : response.body().rows) {
                        if ("0".equals(showModel.getPageIndex())) {
                            String url = showModel.getPageUrl();
                            mPPtWebview.loadUrl(url);
                        }
                    }
                }
            }
        });
    }

    private void initVideoData(BookEntity detailData) {
        // Relies on getView() being non-null, so initData has to run after the fragment's view
        // exists.
        TextView title = (TextView) getView().findViewById(R.id.media_title_text);
        title.setText(detailData.getTitle());
        loadVideoData(detailData);
    }

    private void loadVideoData(final BookEntity entity) {
        Map<String, String> params = new HashMap<>();
        String url="/course/find_course_teach_video_by_catalog";
        // Books send getBookId as "bookId" to the book endpoint, and courses send the same value
        // as "courseId" to the course endpoint. Both send catalogId.
        if(entity.isBook()){
            params.put("bookId", String.valueOf(entity.getBookId()));
            url="/course/find_book_teach_video_by_catalog";
        }else {
            params.put("courseId", String.valueOf(entity.getBookId()));
        }
        params.put("catalogId", String.valueOf(entity.getCatalogId()));
        HttpUtils.execGetReq(this, url, params, new JsonCallback<LzyResponse<List<LessonVideoModel>>>(this, false) {
            @Override
            public void onSuccess(Response<LzyResponse<List<LessonVideoModel>>> response) {
                List<LessonVideoModel> videoLists = response.body().rows;
                int size = videoLists.size();
                if (size > 0) {
                    List<LessonVideoModel> item = new ArrayList<>();
                    // A page closes after indexes 2, 5, 8 and so on. For example, seven videos
                    // give pages [0,1,2], [3,4,5] and [6].
                    for (int i = 0; i < size; i++) {
                        LessonVideoModel model = videoLists.get(i);
                        item.add(model);
                        if (i % 3 == 2) {
                            mData.add(item);
                            item = new ArrayList<>();
                        }
                    }
                    // Adds the leftover partial page. When the count is a multiple of three, item
                    // is empty here and nothing is added.
                    if(item!=null && item.size() >0)mData.add(item);
                    if (mData.size() >0){
                        List<LessonVideoModel> data= mData.get(0);
                        // The first video of the first page is marked checked. GridHolderView then
                        // shows it pressed and gives it no click handler. Its name becomes the
                        // toolbar title, and its resId is turned into a URL by
                        // Toastor.getAliyunUrl.
                        data.get(0).setCheck(true);
                        ToolbarFragment titleFrag = (ToolbarFragment) mwf.get().getToolbarFrag();
                        titleFrag.setTitle(data.get(0).getName());
                        String url = Toastor.getAliyunUrl(data.get(0).getResId());
                        setVideoWebUrl(url);
                        setWebviewListener();
                    }else {
                        setVideoWebUrl("file:///android_asset/video_bg.html");
                        // The touch listener is also installed on the paths that show the no-video
                        // placeholder.
                        setWebviewListener();
                    }
                    // The adapter is built over mData, so the grid is set up only after the pages
                    // are filled.
                    setupGridview();
                } else {
                    // 显示错误信息
                    setVideoWebUrl("file:///android_asset/video_bg.html");
                    setWebviewListener();
                }
            }

            @Override
            public void onError(Response<LzyResponse<List<LessonVideoModel>>> response) {
                super.onError(response);
                // A failed request shows the no-video placeholder instead of requesting again.
                setVideoWebUrl("file:///android_asset/video_bg.html");
                setWebviewListener();
            }
        });
    }

    private void setupGridview() {
        // Each banner page gets a new GridHolderView, which also overwrites holderView. Looping is
        // off and paging is manual, so the grid starts at page 0 and moves only on swipes.
        UpdatePageAdapter pageAdapter = new UpdatePageAdapter<>(new CBViewHolderCreator<GridHolderView>() {
            @Override
            public GridHolderView createHolder() {
                holderView = new GridHolderView();
                return holderView;
            }
        }, mData);
        convenientBanner.getViewPager().setAdapter(pageAdapter, false);
        convenientBanner.getViewPager().setCurrentItem(0, false);
        convenientBanner.setCanLoop(false);
        convenientBanner.setManualPageable(true);
    }


    @Override
    public void setupView(View view) {
        setupTitle(view);
        hideBottomUIMenu();
    }

    private void hideBottomUIMenu() {
        //隐藏虚拟按键
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = mwf.get().getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = mwf.get().getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    private void setupTitle(View view) {
        // Hides the toolbar's shadow line when the toolbar provides one.
        ToolbarFragment tbFrag = (ToolbarFragment) mwf.get().getToolbarFrag();
        View shadow = tbFrag.getTitleShadow();
        if (shadow != null)
            shadow.setVisibility(View.GONE);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.course_like);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView(VideoEnabledWebView webview) {
        // 启用javascript
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 是否加载图片资源
        webSettings.setLoadsImagesAutomatically(true);
        // 是否自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 调整图片至适合webview的大小
        webSettings.setUseWideViewPort(true);
        // 允许文件访问
        webSettings.setAllowFileAccess(true);
        // 缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);
        // 支持缩放
        webSettings.setSupportZoom(true);
        // 不显示webview缩放按钮
        webSettings.setBuiltInZoomControls(false);
        // setMixedContentMode exists only from API 21, so older devices keep their default.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    private void setVideoClient() {
        WebViewClient wvc = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mVideoWebview.loadUrl(url);
                //开发人员对页面加载拦截，复写此方法
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels that load instead of proceeding.
                handler.cancel();
            }

            // This overload is called only on API 23 and above. Only main-frame failures swap in
            // the error page, so a failing image or script leaves the page in place. The error
            // page's URL matches the touch listener's retry check.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // A failed main-frame load is replaced with the bundled error page.
                if (request.isForMainFrame()) {
                    view.loadUrl("file:///android_asset/web_error.html");
                }
            }

        };
        mVideoWebview.setWebViewClient(wvc);
    }

    private void setPPtWebChrome() {
        // Builds the same overlay layout as setVideoChrome, but for the slides view, with
        // ppt_webview_lyt as its non-video layout.
        FrameLayout frameLayout = (FrameLayout) mwf.get().findViewById(android.R.id.content);
        RelativeLayout relativeLayout = new RelativeLayout(mwf.get());
        frameLayout.addView(relativeLayout);
        View nonVideoLayout = this.getView().findViewById(R.id.ppt_webview_lyt);
        VideoEnabledWebChromeClient wvcc = new VideoEnabledWebChromeClient(nonVideoLayout, relativeLayout, mPPtWebview);

        // set webview client
        WebViewClient wvc = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 兼容3d模型
                if(url.contains("id=")){
                    // Takes everything after the first "id=" up to the next "&" or the end of the
                    // URL. For example, "a?id=42&b=1" gives "42".
                    int idEnd = url.indexOf('&', url.indexOf("id=") + 3);
                    String resId = url.substring(url.indexOf("id=") + 3, idEnd < 0 ? url.length() : idEnd);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("resId", resId);
                    // Only onSuccess is overridden, so the link is opened only after a reply.
                    // Resource type "4" starts Unity3DActivity, and any other type loads the
                    // original URL in the slides view.
                    HttpUtils.execPostReq(FragMediaPlayer.this, "/active/find_res_by_id", map,
                            new JsonCallback<LzyResponse<Product3DResModel>>(FragMediaPlayer.this, false) {
                        @Override
                        public void onSuccess(Response<LzyResponse<Product3DResModel>> response) {
                            String resType = response.body().rows.getResType();
                            switch (resType) {
                                case "4": // "Unity3D"
                                    Intent intent = new Intent(getActivity(), Unity3DActivity.class);
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("id", response.body().rows.getId());
                                    map.put("title", response.body().rows.getName());
                                    map.put("name", response.body().rows.getTitle());
                                    map.put("url", response.body().rows.getAndroidUrl());
                                    map.put("tx", String.valueOf(response.body().rows.getTx()));
                                    map.put("ty", String.valueOf(response.body().rows.getTy()));
                                    map.put("tz", String.valueOf(response.body().rows.getTz()));
                                    map.put("rx", String.valueOf(response.body().rows.getRx()));
                                    map.put("ry", String.valueOf(response.body().rows.getRy()));
                                    map.put("rz", String.valueOf(response.body().rows.getRz()));
                                    map.put("scale", response.body().rows.getScale());
                                    // Every value, including the numeric position and rotation
                                    // values converted by String.valueOf, is stored as a string in
                                    // one JSON object. Unity3DActivity receives it as the "url_3d"
                                    // extra.
                                    JSONObject jsonObject = new JSONObject(map);
                                    OkLogger.d("TAG", "getUnity3D: " + jsonObject.toString());
                                    intent.putExtra("url_3d", jsonObject.toString());
                                    startActivity(intent);
                                    break;
                                default:
                                    view.loadUrl(url);
                                    break;
                            }
                        }
                    });
                }else {
                    view.loadUrl(url);
                }
                // Always returns true, so every navigation in the slides view goes through the
                // explicit loadUrl calls above.
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                String videoUrl1 = url;
                // A resource matching videoUrl that loads while the current page was not itself
                // started from a videoUrl address is remembered. The view then steps back, so the
                // slides stay on the previous page while onPageFinished opens the video.
                if (!startUrl.contains(videoUrl) && videoUrl1.contains(videoUrl)) {
                    redirUrl = videoUrl1;
                    view.goBack();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url
                    , Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Recorded for onLoadResource and onPageFinished, which decide their redirects
                // from it.
                startUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // redirUrl is nulled before the jump, so the next finished page skips this branch.
                // TextUtils.isEmpty also treats null as empty.
                if (!TextUtils.isEmpty(redirUrl)) {
                    if (redirUrl.contains(videoUrl)) {
                        Bundle pptVideo = new Bundle();
                        String videoUrl1 = redirUrl;
                        redirUrl = null;
                        pptVideo.putString("flag_data", videoUrl1);
                        JumpUtils.entryJunior(getActivity(), "", FragVideoFull.class, pptVideo);
                    }
                } else if (!TextUtils.isEmpty(startUrl) && startUrl.contains("/preview/v_res?id=")) {
                    view.goBack();
                    Bundle bundle = new Bundle();
                    bundle.putString("flag_data", startUrl);
                    JumpUtils.entryJunior(getActivity(), "全媒体图片", PreviewWebViewFragment.class, bundle);
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view,
                                        WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // As in the video client, only main-frame failures load the bundled error page.
                if (request.isForMainFrame()) {
                    view.loadUrl("file:///android_asset/web_error.html");
                }
            }
        };
        mPPtWebview.setWebViewClient(wvc);

        mPPtWebview.setWebChromeClient(wvcc);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics page timer that onPause ends. Then WebView.onResume is called on
        // the video view through reflection, and any reflection failure is printed and swallowed.
        MobclickAgent.onPageStart("FragMediaPlayer");
        try {
            Class.forName("android.webkit.WebView")
                    .getMethod("onResume", (Class[]) null)
                    .invoke(mVideoWebview, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FragMediaPlayer");
    }

    @Override
    public void onStop() {
        super.onStop();

        // 停止加载
        mVideoWebview.stopLoading();
        try {
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(mVideoWebview, (Object[]) null);
        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
        } catch (NoSuchMethodException nsme) {
            nsme.printStackTrace();
        } catch (InvocationTargetException ite) {
            ite.printStackTrace();
        } catch (IllegalAccessException iae) {
            iae.printStackTrace();
        } catch (NullPointerException nullPointerException) {
            nullPointerException.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Replaces the video view's current page with a blank one as the fragment is destroyed.
        mVideoWebview.loadUrl("about:blank");
    }

    /**
     * Renders one page of up to three videos into the three TextViews listed in ids. createView
     * must run before UpdateUI, because UpdateUI looks the views up in mHolder.
     */
    class GridHolderView implements Holder<List<LessonVideoModel>> {

        private LinearLayout mHolder;
        int[] ids = {R.id.lesson_text_1, R.id.lesson_text_2, R.id.lesson_text_3};

        @Override
        public View createView(Context context) {
            mHolder = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_media_player, null);
            return mHolder;
        }


        @Override
        public void UpdateUI(Context context, final int position, final List<LessonVideoModel> list) {
            // Only the first size slots are shown. Pages are never larger than three, which
            // matches the three entries in ids.
            final int size = list.size();
            for (int i = 0; i < size; i++) {
                final TextView textView = (TextView) mHolder.findViewById(ids[i]);
                textView.setVisibility(View.VISIBLE);
                final LessonVideoModel advertiseModel = list.get(i);
                textView.setText(advertiseModel.getName());
                // The pressed state mirrors the check flag, and only unchecked items get a click
                // handler.
                if (advertiseModel.isCheck()) textView.setPressed(true);
                else {
                    textView.setPressed(false);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reloads only when the tapped video is not already playing. The check
                            // flags are then cleared on every page, the tapped item is checked,
                            // and its page is written back at position. notifyDataSetChanged
                            // redraws the pages with the new pressed states. For example, tapping
                            // the second item of page 1 unchecks the first video on page 0.
                            if (!advertiseModel.isCheck()) {
                                ToolbarFragment titleFrag = (ToolbarFragment) mwf.get().getToolbarFrag();
                                titleFrag.setTitle(advertiseModel.getName());
                                setVideoWebUrl(Toastor.getAliyunUrl(advertiseModel.getResId()));
                            }
                            for (List<LessonVideoModel> models : mData) {
                                for (LessonVideoModel model : models)
                                    model.setCheck(false);
                            }
                            advertiseModel.setCheck(true);
                            int idx = list.indexOf(advertiseModel);
                            list.set(idx, advertiseModel);
                            mData.set(position, list);
                            convenientBanner.notifyDataSetChanged();
                        }
                    });
                }
                textView.setText(advertiseModel.getName());
            }
        }
    }


}
