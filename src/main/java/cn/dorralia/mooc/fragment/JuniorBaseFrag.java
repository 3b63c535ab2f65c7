/*
 * Base for the app's fragments. It inflates the layout named by setFragLayoutId, then in
 * onViewCreated runs getArgumentData, initViews, initData, setupView and setupListener in that
 * fixed order. Subclasses fill in only the hooks they need and can rely on views existing before
 * data and listeners are set up. Network requests tagged with the fragment are cancelled in
 * onStop. Activity results are forwarded to the Umeng share API.
 */
package cn.dorralia.mooc.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import cn.dorralia.library.base.BaseActivity;
import cn.dorralia.library.base.BaseFragment;
import cn.dorralia.mooc.net.HttpUtils;

import com.umeng.socialize.UMShareAPI;

import java.lang.ref.WeakReference;

/**
 * Description:其它模块的Frag基类，主要用途用来规范Frag下的几个通用方法
 */

public abstract class JuniorBaseFrag extends BaseFragment {
    public static final String FLAG_DATA = "flag_data";
    /**
     * Holds the host activity weakly so the fragment does not keep it alive.
     */
    public WeakReference<BaseActivity> mwf = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity; any other context throws ClassCastException here.
        mwf = new WeakReference<BaseActivity>((cn.dorralia.library.base.BaseActivity) context);
    }

    /*将fragment的界面关联上*/
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(setFragLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getArgumentData();
        initViews(view);
        initData();
        setupView(view);
        setupListener(view);
    }

    public void initViews(View view) {
    }

    public void initData() {
    }

    public void setupView(View view) {
    }

    public void setupListener(View view) {
    }

    /*
    * 设置它的子类需要加载的layout，正常在子类中已经把四个方法（initViews，initData，setupView，
    * setupListener）具体初始化顺序实现写好了，可以直接在里面搞
    * */
    public abstract int setFragLayoutId();

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the requests registered under this fragment, which subclasses pass as the tag
        // when they call HttpUtils.
        HttpUtils.cancelReqest(this);
    }

    public void foldKeyboard() {
        InputMethodManager imm = (InputMethodManager) mwf.get().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isActive();
        if (isOpen) {//关闭键盘
            if (mwf.get() != null && mwf.get().getCurrentFocus() != null) {
                // HIDE_NOT_ALWAYS keeps the keyboard up if the user opened it explicitly.
                imm.hideSoftInputFromWindow(mwf.get().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    // 根据需要，覆写此方法
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the Umeng share API so share and login flows started from a
        // fragment get their callbacks.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    public void getArgumentData() {
    }
}
