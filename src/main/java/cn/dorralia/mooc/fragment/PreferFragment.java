/*
 * Lets the user pick preferred majors from a paged grid and submits the picks before opening the
 * main screen. initData fetches the majors, and its success callback stores them in mData and
 * calls init. init splits them into pages of nine, one GridView each, plus one small dot per page.
 * The indicator mDot follows ViewPager scrolling through onPageScrolled. The completion button's
 * onClick reads the check flags on mData, then either posts the joined ids and opens MainActivity,
 * or opens it at once when nothing is checked.
 */
package cn.dorralia.mooc.fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.dorralia.library.common.DensityUtils;
import cn.dorralia.library.common.StringHelper;
import cn.dorralia.mooc.MainActivity;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.adapter.PreferGridViewAdapter;
import cn.dorralia.mooc.adapter.PreferViewPagerAdapter;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.model.MajorModule;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 偏好选择界面
 */
public class PreferFragment extends JuniorBaseFrag implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Evaluates to 1769.
     */
    public static final int REQUEST_CODE = 1001 + 768;

    private ViewPager mViewPager;

    private List<MajorModule> mData;

    private LinearLayout mDotContainer;

    private View mDot;

    /**
     * Grid cells per page; init divides by it to count pages.
     */
    private static final int countEachPage = 9;

    @Override
    public int setFragLayoutId() {
        return R.layout.fragment_prefer;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        setupTitle();
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager_prefer_frag);
        view.findViewById(R.id.btn_complete_prefer_frag).setOnClickListener(this);
        mDotContainer = (LinearLayout) view.findViewById(R.id.ll_dot_container_prefer_frag);
        mDot = view.findViewById(R.id.dot_prefer_frag);
    }

    private void setupTitle() {

    }

    @Override
    public void initData() {
        super.initData();
        HashMap<String, String> params = new HashMap<>();
        HttpUtils.execPostReq(this, "/course/getMajor", params, new JsonCallback<LzyResponse<List<MajorModule>>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<List<MajorModule>>> response) {
                OkLogger.d("-----获取专业类别成功----");
                mData = response.body().rows;
                init();
            }
        });
    }

    @Override
    public void onClick(View v) {
        String id = "";
        // Before the majors arrive mData is null, so an empty list is walked and nothing counts as
        // checked.
        for (MajorModule majorModule : mData != null ? mData : new ArrayList<MajorModule>()) {
            if (majorModule.isCheck()) {
                int mMajorId = majorModule.getMajorId();
                OkLogger.d("选中的MajorId: " + mMajorId);
                id += String.valueOf(mMajorId) + ",";
            }
        }
        if (id.length() == 0) {
            id = "";
        } else {
            // Drops the trailing comma: checked ids 3 and 7 build "3,7," and become "3,7".
            id = id.substring(0, id.length() - 1);
        }

        if (!StringHelper.isEmpty(id)){
            commitMajorId(id);
        }else {
            // With nothing chosen, the server call is skipped and MainActivity opens at once;
            // finishing the current activity keeps back navigation from returning here.
            Intent intent = new Intent(mwf.get(), MainActivity.class);
            getActivity().startActivity(intent);
            getActivity().finish();
        }
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Rounds up so that a partial last page still gets a grid: 20 majors give ceil(20 / 9.0) =
        // 3 pages.
        int pageCount = (int) Math.ceil(mData.size() * 1.0 / countEachPage);
        List<View> viewPagerGridList = new ArrayList<>();
        for (int i = 0; i < pageCount; i++) {
            GridView gridView = (GridView) inflater.inflate(R.layout.item_viewpager, mViewPager, false);
            // Each page's adapter is given the whole list plus its page index i.
            PreferGridViewAdapter preferGridViewAdapter = new PreferGridViewAdapter(getActivity(), mData, i);
            gridView.setAdapter(preferGridViewAdapter);
            viewPagerGridList.add(gridView);

            View dot = new View(getActivity());
            dot.setBackgroundResource(R.drawable.shape_dot);
            // Dots are 8dp wide with a 10dp left margin from the second one on, so their starts
            // sit 18dp apart, matching the step used in onPageScrolled.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(getActivity(), 8), DensityUtils.dp2px(getActivity(), 8));
            if (i != 0) {
                params.leftMargin = DensityUtils.dp2px(getActivity(), 10);
            }
            mDotContainer.addView(dot, params);
        }

        mViewPager.setAdapter(new PreferViewPagerAdapter(viewPagerGridList));
        mViewPager.addOnPageChangeListener(this);
    }

    private void commitMajorId(final String id) {
        Map<String, String> params = new HashMap<>();
        params.put("majorIds", id);
        HttpUtils.execPostReq(this, "/search/userFancy", params, new JsonCallback<LzyResponse<Void>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                OkLogger.d("提交成功的专业id: " + id + ",");
                // MainActivity opens only after the server accepts the ids.
                Intent intent = new Intent(mwf.get(), MainActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int space = DensityUtils.dp2px(getActivity(), 18);
        // The indicator's left margin is the page index plus the scroll fraction, times 18dp,
        // rounded by adding 0.5 before truncating. With 18dp = 36px, position 1 and offset 0.5
        // give 36 × 0.5 + 36 + 0.5 = 54.5, so 54px.
        int marginLeft = (int) (space * positionOffset + position * space + 0.5f);

        // The cast requires mDot to sit directly inside a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDot.getLayoutParams();
        params.leftMargin = marginLeft;
        mDot.setLayoutParams(params);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PreferFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PreferFragment");
    }
}
