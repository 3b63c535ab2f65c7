/*
 * Shows the first-launch guide: three full-screen images in a ViewPager and a row of dot markers,
 * with a separate dot that slides across them as pages scroll. Each time a page other than the
 * last is selected, storage and camera permissions are requested. On the last page a tap checks
 * them again; if they pass, it clears the "isFirst" preference, opens the login screen and
 * finishes the activity. A denied permission result also finishes the activity.
 */
package cn.dorralia.mooc.fragment;

import android.Manifest;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.dorralia.library.common.DensityUtils;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.adapter.GuideViewPagerAdapter;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.utils.PermsMgrUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Description:App第一次启动的启动页
 */

public class GuideFragment extends JuniorBaseFrag implements ViewPager.OnPageChangeListener {

    private LinearLayout mDotContainer;
    private View mDot;
    private ArrayList<View> mPicList;
    /**
     * The number of pictures sets both the page count and the number of dot markers.
     */
    private int[] guidePics = new int[]{R.mipmap.guide_1, R.mipmap.guide_2, R.mipmap.guide_3};

    @Override
    public int setFragLayoutId() {
        return R.layout.fragment_guide;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        mDotContainer = view.findViewById(R.id.ll_dot_container_guide_frag);
        mDot = view.findViewById(R.id.dot_guide_frag);
    }

    @Override
    public void initData() {
        // The pager is looked up in the host activity's layout, not in this fragment's view.
        ViewPager vp = getActivity().findViewById(R.id.view_pager_guide_frag);
        mPicList = new ArrayList<>();
        for (int i = 0; i < guidePics.length; i++) {
            ImageView img = new ImageView(getActivity());
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            img.setLayoutParams(params2);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setImageResource(guidePics[i]);
            mPicList.add(img);

            View point = new View(getActivity());
            point.setBackgroundResource(R.drawable.shape_dot);
            // Markers are 8dp wide with a 10dp gap before each one after the first, so their pitch
            // is 18dp.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(getActivity(), 8), DensityUtils.dp2px(getActivity(), 8));
            if (i != 0) {
                params.leftMargin = DensityUtils.dp2px(getActivity(), 10);
            }
            mDotContainer.addView(point, params);
        }
        vp.setAdapter(new GuideViewPagerAdapter(getActivity(), mPicList));
        vp.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int len = DensityUtils.dp2px(getActivity(), 18);
        // The moving dot is offset by one 18dp pitch per page, plus the scroll fraction, rounded
        // by adding 0.5. For example, with len 36px, position 1 and offset 0.5 give 36 + 18 + 0.5,
        // which becomes 54px.
        int leftMargin = (int) (position * len + positionOffset * len + 0.5f);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDot.getLayoutParams();
        params.leftMargin = leftMargin;
        mDot.setLayoutParams(params);
    }

    @Override
    public void onPageSelected(int position) {
        // Index 2 is the last of the three guide images; only that page gets a tap listener, and
        // it is set again each time the page is selected.
        if (position == 2) {
            mPicList.get(position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The guide is left only when checkPerms returns true; otherwise the user
                    // stays on this page.
                    if (PermsMgrUtils.checkPerms(GuideFragment.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                            "为了您的正常使用,请允许开启存储权限和相机权限")) {
                        DorraliaPrefs.getPref().putBoolean("isFirst", false);
                        JumpUtils.entryJunior(getActivity()," ", LoginFragment.class);
                        getActivity().finish();
                    }
                }
            });
        } else {
            PermsMgrUtils.checkPerms(GuideFragment.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                    "为了您的正常使用,请允许开启存储权限和相机权限");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("GuideFragment");

    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GuideFragment");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermsMgrUtils.onPermissionResult(permissions, grantResults)) {
            // When permissions are granted the guide is marked as seen, but the user still has to
            // tap the last page to move on.
            DorraliaPrefs.getPref().putBoolean("isFirst", false);
        } else {
            getActivity().finish();
        }
    }

}
