/*
 * Reads its setup from the intent extras each time it is needed instead of storing it: onCreate
 * adds the custom title fragment, isShowToolbar decides on the default toolbar, and
 * getContentFragment builds the content fragment. Back presses can be taken over with
 * setBackListener, and request and permission results started by the activity are forwarded to the
 * content fragment.
 */
package cn.dorralia.mooc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import cn.dorralia.library.base.BaseActivity;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.cInterface.IDataCallback;
import cn.dorralia.mooc.fragment.BaseArgumentFragment;

import java.util.HashMap;

/**
 * 通用的Fragment宿主Activity（见 JumpUtils）：
 * title_flag 标题文字（使用 ToolbarFragment，空标题时不加标题栏：内容Fragment自带或不要标题栏），
 * 或 frag_title 标题栏Fragment类；
 * frag_content 内容Fragment类，bundle_flag 作为其参数。
 */
public class JuniorActivity extends BaseActivity {
    public static final String TITLE_FLAG = "title_flag";
    public static final String FRAG_CONTENT = "frag_content";
    public static final String BUNDLE_FLAG = "bundle_flag";
    public static final String FRAG_TITLE = "frag_title";

    private Fragment mContentFrag;
    /**
     * When set, this receives every back press instead of the default handling, and it is called
     * with null.
     */
    private IDataCallback mBackListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A title fragment class takes the place of the text title.
        Class titleFrag = (Class) getIntent().getSerializableExtra(FRAG_TITLE);
        if (titleFrag == null) {
            setToolBarTitle(getIntent().getStringExtra(TITLE_FLAG));
        } else if (savedInstanceState == null) {
            // The title fragment gets its own copy of the bundle, so adding or removing keys in
            // its arguments does not reach the content fragment's arguments.
            Bundle bundle = getIntent().getBundleExtra(BUNDLE_FLAG);
            // commitNow：标题栏先于内容Fragment创建
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.top_layout, newFragment(titleFrag, bundle == null ? null : new Bundle(bundle)))
                    .commitNow();
        }
    }

    /**
     * 只有非空的 title_flag 才加 ToolbarFragment；有 frag_title 时由它代替
     */
    @Override
    public boolean isShowToolbar() {
        return getIntent().getSerializableExtra(FRAG_TITLE) == null
                && !TextUtils.isEmpty(getIntent().getStringExtra(TITLE_FLAG));
    }

    /**
     * 当前的内容Fragment
     */
    @NonNull
    @Override
    public Fragment getContentFragment() {
        // A fragment already in content_layout, including one restored after recreation, takes
        // precedence over the cached instance.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_layout);
        if (current != null) {
            return current;
        }
        // Cached so that repeated calls before the fragment is added return the same instance.
        if (mContentFrag == null) {
            mContentFrag = newFragment((Class) getIntent().getSerializableExtra(FRAG_CONTENT),
                    getIntent().getBundleExtra(BUNDLE_FLAG));
        }
        return mContentFrag;
    }

    private Fragment newFragment(Class clazz, Bundle bundle) {
        // BaseArgumentFragment subclasses go through its own factory with an empty string map; any
        // other class is created by name with the bundle as its arguments.
        if (BaseArgumentFragment.class.isAssignableFrom(clazz)) {
            return BaseArgumentFragment.newInstance(clazz, new HashMap<String, String>(), bundle);
        }
        return Fragment.instantiate(this, clazz.getName(), bundle);
    }

    /**
     * 设置后返回键（含标题栏返回箭头）交给 listener 处理
     */
    public void setBackListener(IDataCallback listener) {
        mBackListener = listener;
    }

    @Override
    public void onBackPressed() {
        if (mBackListener != null) {
            mBackListener.onItemClick(null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 以Activity发起的请求（如 JumpUtils.entryJunior(activity, .., req)、hasLogin(activity, req)）
        // 转给内容Fragment；Fragment自己发起的请求已由 super 分发
        if ((requestCode & 0xffff0000) == 0) {
            getContentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermsMgrUtils 以Activity申请权限，结果转给内容Fragment
        if ((requestCode & 0xffff0000) == 0) {
            getContentFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
