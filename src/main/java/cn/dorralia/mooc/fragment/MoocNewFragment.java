/*
 * Hosts a child fragment in R.id.mooc_space_child and sets the toolbar title and the MainActivity
 * navigation label from the stored user type. Each onResume first applies the user type (app bar
 * visibility and titles) and then replaces the child: a new MoocFragment when logged in, otherwise
 * a MoocHelperFragment that is created once and then reused. mTitle is assigned in setupView and
 * must exist before setTitleMenu runs. onHiddenChanged reads back the navigation label written
 * during onResume.
 */
package cn.dorralia.mooc.fragment;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.dorralia.library.base.BaseFragment;
import cn.dorralia.mooc.MainActivity;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.net.DorraliaPrefs;

import com.umeng.analytics.MobclickAgent;

/**
 * 类说明：空间界面
 */
public class MoocNewFragment extends JuniorBaseFrag {
    public static final String TAG = "MoocFragment";
    /**
     * Holds the last logged-out child. It starts as FragStudierSpc, which createCurrFrag never
     * returns, so the first logged-out resume replaces it with a MoocHelperFragment.
     */
    private BaseFragment currFrag = new FragStudierSpc();
    private AppBarLayout appBarLayout;
    private TextView mTitle;
    private MainActivity mainActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to any activity other than MainActivity throws ClassCastException here.
        mainActivity = (MainActivity) context;
    }

    @Override
    public int setFragLayoutId() {
        return R.layout.fragment_mooc;
    }

    @Override
    public void setupView(View rootView) {
        mTitle = (TextView) rootView.findViewById(R.id.toolbar_title);
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.abl_mooc);
        setTitleMenu("空间");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        selectorUserType();
        showFragment();
    }

    //用户类型
    private void selectorUserType() {
        int userType = DorraliaPrefs.getPref().getUserType();
        String navTitle = "空间";
        // Type 0 keeps the app bar and titles it "做课空间" but leaves the navigation label at "空间".
        // Type 2 gets "学习空间" and every other non-zero type gets "做课空间", both with the app bar
        // gone.
        if (userType == 0) {
            appBarLayout.setVisibility(View.VISIBLE);
            setTitleMenu("做课空间");
        } else {
            appBarLayout.setVisibility(View.GONE);
            if (userType == 2) {
                navTitle = "学习空间";
            } else {
                navTitle = "做课空间";
            }
        }
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.mNavigation.setMoocText(navTitle);
    }

    public void setTitleMenu(String title) {
        mTitle.setText(title);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    private void showFragment() {
        setCurrFrag();
    }

    private void setCurrFrag() {
        FragmentManager fm = getChildFragmentManager();
        // Each resume replaces whatever child is in the container, so the child is rebuilt or
        // re-added on every return to this screen.
        FragmentTransaction ft = fm.beginTransaction();
        BaseFragment frag = createCurrFrag();
        ft.replace(R.id.mooc_space_child, frag);

        ft.commit();
    }

    private BaseFragment createCurrFrag() {
        BaseFragment frag;
        if (DorraliaPrefs.getPref().hasLogin()) {
            frag = new MoocFragment();
        } else if (!(currFrag instanceof MoocHelperFragment)) {
            currFrag = new MoocHelperFragment();
            frag = currFrag;
        } else {
            frag = currFrag;
        }
        return frag;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && mainActivity != null && mainActivity.mNavigation != null) {
            String menu = mainActivity.mNavigation.getMoocText();
            // The label stays "空间" only after a type 0 user resumed, so this restores that user's
            // toolbar title when the fragment is shown again.
            if ("空间".equals(menu)) {
                setTitleMenu("做课空间");
            }
        }
    }
}
