/*
 * Hosts the title bar. onViewCreated finds the toolbar, title text and shadow views, sets up the
 * back arrow from the arguments, hides the shadow when the activity asks for that, and shows the
 * title. setTitle may be called before or after the view exists, because the text is kept in
 * mTitle and applied once the title view is ready. getToolbar and getTitleShadow return null until
 * onViewCreated has run, so callers that change the toolbar must wait for the view.
 */
package cn.dorralia.library.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * BaseActivity 顶部的标题栏 Fragment（R.id.top_layout）
 */
public class ToolbarFragment extends Fragment {

    /**
     * 是否显示左上角返回箭头，BaseActivity 在 isShowBacking() 为 false 时写入 false
     */
    public static final String TAG_IS_SHOW_BACK_ARROW = "TAG_IS_SHOW_BACK_ARROW";

    /**
     * Looked up in onViewCreated; null before that.
     */
    private Toolbar mToolbar;
    private TextView mTitleView;
    private View mTitleShadow;
    /**
     * Last title passed to setTitle, kept so that a title set before the view exists is shown once
     * the view is created.
     */
    private CharSequence mTitle;

    /**
     * Arguments default to showing the back arrow.
     */
    public static ToolbarFragment newInstance() {
        ToolbarFragment fragment = new ToolbarFragment();
        Bundle args = new Bundle();
        args.putBoolean(TAG_IS_SHOW_BACK_ARROW, true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_toolbar, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mTitleView = (TextView) view.findViewById(R.id.toolbar_title);
        mTitleShadow = view.findViewById(R.id.title_shadow);

        // Missing arguments and a missing key both count as showing the arrow.
        boolean showBack = getArguments() == null || getArguments().getBoolean(TAG_IS_SHOW_BACK_ARROW, true);
        if (showBack) {
            // An icon that is already set, for example from the layout, is kept as it is.
            if (mToolbar.getNavigationIcon() == null) {
                // 返回箭头与标题同色
                Drawable arrow = DrawableCompat.wrap(ContextCompat.getDrawable(view.getContext(),
                        R.drawable.abc_ic_ab_back_material).mutate());
                // The drawable was mutated before tinting, so the tint does not spread to other
                // users of the same resource drawable.
                DrawableCompat.setTint(arrow, mTitleView.getCurrentTextColor());
                mToolbar.setNavigationIcon(arrow);
            }
            // 默认返回键交给Activity处理，页面可用 getToolbar().setNavigationOnClickListener 覆盖
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
        } else {
            // Clears any icon the layout may have set.
            mToolbar.setNavigationIcon(null);
        }

        // The shadow is hidden only when the host is a BaseActivity that turns it off; any other
        // host keeps it.
        if (mTitleShadow != null && getActivity() instanceof BaseActivity
                && !((BaseActivity) getActivity()).toolbarShadowEnable()) {
            mTitleShadow.setVisibility(View.GONE);
        }

        // 视图创建前设置的标题在这里补上；没有设置过则显示Activity的标题
        setTitle(mTitle != null ? mTitle : getActivity().getTitle());
    }

    /**
     * Stores the title even when the view is not created yet, so onViewCreated can apply it later;
     * a null stored here makes onViewCreated fall back to the activity title.
     */
    public void setTitle(CharSequence title) {
        mTitle = title;
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public View getTitleShadow() {
        return mTitleShadow;
    }
}
