/*
 * A base "my courses" screen: it loads all terms, puts the current term first, and offers a popup
 * for switching terms from the semester button. Loading and switching courses go through protected
 * hooks that are empty here: loadCourse, clickMenuItems, resetSemesterCourse and titleMenuSwitch.
 * The same mSemesterList is handed to the popup and indexed by its click positions, so list order
 * and popup rows match. The class button is hidden in this version.
 */
package cn.dorralia.mooc.fragment;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.model.SemesterCourseListMode;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;

import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的课程
 */

public class FragmentStudentCourseTabMenu extends FragBaseRecy {
    /**
     * Popup listing mSemesterList; getTypeW() reports which menu it shows, and 0 means terms.
     */
    protected WorkTopMiddlePopup mPopupW;
    protected RadioButton semesterBtn;
    protected RadioButton classBtn;
    protected List<SemesterCourseListMode> mSemesterList = new ArrayList<>();
    /**
     * Chooses the arrow icon on the next tap: true shows the up arrow, and the flag flips after
     * each tap.
     */
    private boolean semesterFlag = true;
    private boolean classFlag = true;

    @Override
    public int setFragLayoutId() {
        return R.layout.frag_lesson_paper_all;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        initPopMenu(view);
    }

    @Override
    public void setupView(View view) {
        // Terms are requested when the view is set up; course loading starts only from the term
        // callback.
        loadSemesterData();

    }

    /**
     * 从网络去学期信息
     */
    private void loadSemesterData() {
        Map<String, String> params = new HashMap<>();
        HttpUtils.execGetTwoReq(this, "spaceBase/findTermAll", params,
                new JsonCallback<LzyResponse<List<SemesterCourseListMode>>>(this, false) {
                    @Override
                    public void onSuccess(Response<LzyResponse<List<SemesterCourseListMode>>> response) {
                        // An empty or null response leaves the button text and popup untouched.
                        if (response.body().rows != null && response.body().rows.size() > 0) {
                            for (int i = 0; i < response.body().rows.size(); i++) {
                                // A term whose isNow is "1" goes to the front and starts
                                // loadCourse for it. If none is current, no courses load, and the
                                // button shows the first term in server order.
                                if (!TextUtils.equals(response.body().rows.get(i).getIsNow(), "1")) {
                                    mSemesterList.add(response.body().rows.get(i));
                                } else {
                                    mSemesterList.add(0, response.body().rows.get(i));
                                    loadCourse(mSemesterList.get(0).getId());
                                }
                            }
                            semesterBtn.setText(mSemesterList.get(0).gettName());
                            mPopupW.resetData(mSemesterList);
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<List<SemesterCourseListMode>>> response) {
                        super.onError(response);
                    }
                });

    }

    /**
     * 加载我的课程数据
     *
     * @param semesterId 学期ID
     */
    protected void loadCourse(String semesterId) {

    }

    private void initPopMenu(View view) {
        semesterBtn = (RadioButton) view.findViewById(R.id.pager_all_course);
        classBtn = (RadioButton) view.findViewById(R.id.pager_all_res);
        classBtn.setVisibility(View.GONE);
        mPopupW = new WorkTopMiddlePopup(getActivity(), new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                mPopupW.dismiss();
                if (mPopupW.getTypeW() == 0) {
                    // Positions index mSemesterList directly, which holds because the popup was
                    // given that same list.
                    semesterBtn.setText(mSemesterList.get(position).gettName());
                    clickMenuItems(position, 0);
                }

                mPopupW.setPopWSlct(position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        }, mSemesterList, 0);
    }

    /**
     * 点击顶部菜单
     *
     * @param position
     * @param type     0 -- 学期
     *                 1 -- 班级
     */
    protected void clickMenuItems(int position, int type) {
    }

    @Override
    public void setupListener(View view) {
        semesterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //学期点击
                if (mPopupW.getTypeW() != 0) {
                    //班级选中，退换为学期
                    resetSemesterCourse(0);
                    semesterBtn.setChecked(true);
                    resetRadioDraw(classBtn);
                    classFlag = true;
                }
                // On the first tap semesterFlag is true, so the up arrow shows and the flag
                // becomes false; the next tap shows the down arrow.
                setRadioDraw(semesterBtn, getRightDraw(semesterFlag));
                semesterFlag = !semesterFlag;
                mPopupW.show(0, v);
            }
        });
        view.findViewById(R.id.all_search_icon).setVisibility(View.GONE);
    }

    protected void resetSemesterCourse(int type) {
    }

    /**
     * 设置 选择 图标显示
     *
     * @param radioDraw
     * @param drawable
     */
    private void setRadioDraw(RadioButton radioDraw, Drawable drawable) {
        // setCompoundDrawables draws with the drawable's own bounds, so callers must set bounds
        // first, as getRightDraw and resetRadioDraw do.
        radioDraw.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * 复位 选择 图标
     *
     * @param radioButton
     */
    private void resetRadioDraw(RadioButton radioButton) {
        // Restores the default selector icon with bounds set to its minimum size, and unchecks the
        // button.
        Drawable drawable = getResources().getDrawable(R.drawable.teacher_menu_selector);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        radioButton.setCompoundDrawables(null, null, drawable, null);
        radioButton.setChecked(false);
    }

    /**
     * 获取 选择 图标
     *
     * @param type
     * @return
     */
    private Drawable getRightDraw(boolean type) {
        // This initial value is always replaced by one of the two branches.
        int resId = R.mipmap.bule_triangle_up;
        if (type) {
            resId = R.mipmap.bule_triangle_up;
        } else {
            resId = R.mipmap.bule_triangle_down;
        }
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        return drawable;
    }

    /**
     * 选择第一菜单
     *
     * @param type
     */
    protected void titleMenuSwitch(int type) {
    }
}
