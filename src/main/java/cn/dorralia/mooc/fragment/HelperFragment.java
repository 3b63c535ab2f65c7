/*
 * Shows a bundled HTML guide in a ProgressWebView and reports page start and end to MobclickAgent
 * on resume and pause. The layout comes from setFragLayoutId, and setupView finds the web view in
 * that layout and picks the page from the stored user type.
 */
package cn.dorralia.mooc.fragment;

import android.view.View;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.widget.ProgressWebView;

import com.umeng.analytics.MobclickAgent;

/**
 * 帮助：显示应用自带的使用指南页，登录的老师为做课指南 doclass.html，其他为学习指南 study.html
 */
public class HelperFragment extends JuniorBaseFrag {
    @Override
    public int setFragLayoutId() {
        return R.layout.fragment_helper;
    }

    @Override
    public void setupView(View view) {
        ProgressWebView myWebView = view.findViewById(R.id.progress_web_view);
        // Only user type 1 gets doclass.html. Type 2, and the 0 that DorraliaPrefs returns when no
        // type is stored, both load study.html.
        if (DorraliaPrefs.getPref().getUserType() == 1) {
            myWebView.loadUrl("file:///android_asset/doclass.html");
        } else {
            myWebView.loadUrl("file:///android_asset/study.html");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HelperFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HelperFragment");
    }
}
