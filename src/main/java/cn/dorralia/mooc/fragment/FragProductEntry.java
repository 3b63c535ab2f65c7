/*
 * Product detail screen that fetches a product record by the classify model's id and splits it up.
 * The description PDF URL goes to an embedded FragProductDes, and a non-empty cover URL is loaded
 * into the inherited web view. A failed request shows a bundled error page that retries on touch.
 * setupView builds three tabs, for description, 3D and video, and passes the same id to the last
 * two as a string argument.
 */
package cn.dorralia.mooc.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import cn.dorralia.mooc.adapter.TabFragmentPagerAdapter;
import cn.dorralia.mooc.model.CourseClassifyModel;
import cn.dorralia.mooc.model.LzyProductResp;
import cn.dorralia.mooc.model.Product3DResModel;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;

import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

public class FragProductEntry extends FragVideoTextBase {
    protected CourseClassifyModel classifyModel;
    /**
     * Created in the constructor so the network callback can hand it the PDF URL even before its
     * view exists.
     */
    private FragProductDes productDes;
    public FragProductEntry(){
        productDes = new FragProductDes();
    }

    @Override
    public void initData() {
        classifyModel = (CourseClassifyModel) getArguments().getSerializable("flag_data");
        // The model arrives as a Serializable under "flag_data", and its numeric id is sent as a
        // string.
        loadData(String.valueOf(classifyModel.getId()));
    }

    private void loadData(final String id){
        Map<String, String> params = new HashMap<>();
        params.put("id", id);

        HttpUtils.execGetReq(this, HttpUtils.basePreUrl + "/preview/v_res", params, new JsonCallback<LzyProductResp<Product3DResModel>>(this) {
            @Override
            public void onSuccess(Response<LzyProductResp<Product3DResModel>> response) {
                // Clears the retry listener a previous onError may have set, so touching the
                // loaded page no longer reloads.
                mWebview.setOnTouchListener(null);
                productDes.loadWeb(response.body().product.getUrl());
                String product3dHtml = response.body().product.getCoverUrl();
                if (!TextUtils.isEmpty(product3dHtml)) {
                    setWebviewListener();
                    setWebviewUrl(product3dHtml);
                }
            }

            @Override
            public void onError(Response<LzyProductResp<Product3DResModel>> response) {
                super.onError(response);
                setWebviewUrl("file:///android_asset/web_error.html");
                // Retry fires only on ACTION_UP, so one tap gives one request; returning true
                // consumes every touch on the error page.
                mWebview.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP){
                            loadData(id);
                        }
                        return true;
                    }
                });
            }
        });

    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        setupTitle(view, "0");
    }

    @Override
    public void setupView(View view) {
        TabFragmentPagerAdapter adapter = setupViewPager(view);
        viewPager.setNoScroll(true);
        Bundle bundle = new Bundle();
        // classifyModel must already be set by initData; the child fragments get the id as a
        // string, not the model.
        bundle.putString("flag_data", String.valueOf(classifyModel.getId()));
        collapsingToolbar.setTitle("产品详情");
        String[] stringArray = {"产品描述", "3D展示", "产品视频"};
        // Tabs are added in the order of stringArray, so the first title goes with productDes.
        adapter.setPagerAdapterData(productDes);
        FragProduct3D product3D = new FragProduct3D();
        product3D.setArguments(bundle);
        adapter.setPagerAdapterData(product3D);
        FragProductVideo productVideo = new FragProductVideo();
        productVideo.setArguments(bundle);
        adapter.setPagerAdapterData(productVideo);
        adapter.setPagerAdaterTitle(stringArray);
    }

}
