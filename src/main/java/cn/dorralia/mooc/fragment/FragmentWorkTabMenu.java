/*
 * Sets up a two-tab filter (term and course) above a list whose content is left to subclasses.
 * Loading starts by fetching every term and putting each term whose isNow is "1" at the front. For
 * such a term it then fetches that term's courses and calls loadWork with the term id and the
 * first course id. One WorkTopMiddlePopup serves both tabs: type 0 lists mSemesterList and type 1
 * lists mClassList, and a tapped position indexes into the matching list. The hooks loadWork,
 * clickMenuItems and resetSemesterCourse are empty here so subclasses can react to loads, picks
 * and tab switches.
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

public class FragmentWorkTabMenu extends FragBaseRecy {
    protected RadioButton semesterBtn, classBtn;
    /**
     * A single popup is shared by both tabs; its current type (0 term, 1 course) decides which
     * list a picked position refers to.
     */
    protected WorkTopMiddlePopup mPopupW;
    protected List<SemesterCourseListMode> mSemesterList = new ArrayList<>();
    protected List<SemesterCourseListMode> mClassList = new ArrayList<>();
    private String mSemesterId;
    /**
     * Each flag says whether the next tap on its tab shows the up arrow; both start true, so the
     * first tap shows the up arrow.
     */
    private boolean semesterFlag = true, classFlag = true;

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
        // The chain starts with the term list; courses and work are only requested from inside its
        // success callback.
        loadSemesterData();
    }

    /**
     * The term id is kept in mSemesterId; the callback passes on the id it was called with. The first course becomes
     * the default selection. With no courses, the class tab is hidden and loadWork gets "-1" as
     * the course id.
     */
    public void loadCourse(final String semesterId) {
        mSemesterId = semesterId;
        Map<String, String> map = new HashMap<>();
        map.put("termId", semesterId);
        HttpUtils.execGetTwoReq(this, "spaceBase/findCourseByTerm", map, new JsonCallback<LzyResponse<List<SemesterCourseListMode>>>(this, false) {
            @Override
            public void onSuccess(Response<LzyResponse<List<SemesterCourseListMode>>> response) {
                // Cleared before refilling so a new term replaces the old courses rather than
                // adding to them.
                mClassList.clear();
                if (response.body().rows != null && response.body().rows.size() > 0) {
                    mClassList.addAll(response.body().rows);
                    classBtn.setText(mClassList.get(0).getcName());
                    // For example, rows [{cId "12", cName "Math"}, {cId "15", ...}] set the tab
                    // text to "Math" and call loadWork(semesterId, "12").
                    loadWork(semesterId, mClassList.get(0).getcId());
                    classBtn.setVisibility(View.VISIBLE);
                } else {
                    classBtn.setVisibility(View.GONE);
                    loadWork(semesterId, "-1");
                }

            }

            @Override
            public void onError(Response<LzyResponse<List<SemesterCourseListMode>>> response) {
                super.onError(response);
            }
        });
    }

    private void loadSemesterData() {
        Map<String, String> map = new HashMap<>();
        HttpUtils.execGetTwoReq(this, "spaceBase/findTermAll", map, new JsonCallback<LzyResponse<List<SemesterCourseListMode>>>(this, false) {
            @Override
            public void onSuccess(Response<LzyResponse<List<SemesterCourseListMode>>> response) {
                // An empty or null row list leaves the tab text and popup data untouched and
                // starts no course load.
                if (response.body().rows != null && response.body().rows.size() > 0) {
                    for (int i = 0; i < response.body().rows.size(); i++) {
                        // Rows whose isNow is not "1" are kept in server order. A row with "1" is
                        // inserted at index 0 and its courses are loaded at once, so it becomes
                        // the default term.
                        if (!TextUtils.equals(response.body().rows.get(i).getIsNow(), "1")) {
                            mSemesterList.add(response.body().rows.get(i));
                        } else {
                            mSemesterList.add(0, response.body().rows.get(i));
                            loadCourse(response.body().rows.get(i).getId());
                        }
                    }
                    // The tab shows whatever ended up at index 0. If no row had isNow "1", that is
                    // simply the first row returned.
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
     * Empty hook called after the courses load, with the chosen course id or "-1" when the term
     * has none.
     */
    protected void loadWork(String semesterId, String courseId) {

    }

    private void initPopMenu(View view) {
        semesterBtn = view.findViewById(R.id.pager_all_course);
        classBtn = view.findViewById(R.id.pager_all_res);
        // The popup is built with mSemesterList and type 0, so it begins in term mode over the
        // same list that loadSemesterData fills later.
        mPopupW = new WorkTopMiddlePopup(getActivity(), new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                mPopupW.dismiss();
                // The type is read before setPopWSlct so the position is matched against the list
                // the user was looking at.
                if (mPopupW.getTypeW() == 0) {//学期
                    semesterBtn.setText(mSemesterList.get(position).gettName());
                    clickMenuItems(position, 0);
                } else if (mPopupW.getTypeW() == 1) {//班级
                    classBtn.setText(mClassList.get(position).getcName());
                    clickMenuItems(position, 1);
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
     * Empty hook that gets the picked index and the type (0 term, 1 course) after the tab text has
     * been updated.
     */
    protected void clickMenuItems(int poi, int type){

    }

    @Override
    public void setupListener(final View view) {
        semesterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a switch from the other tab resets that tab's icon and sets its flag back
                // to true, so it opens with the up arrow next time.
                if (mPopupW.getTypeW() != 0) {
                    resetSemesterCourse(0);
                    semesterBtn.setChecked(true);
                    resetRadioDraw(classBtn);
                    classFlag = true;
                }
                // The arrow is drawn from the flag before it is flipped: true shows up, then false
                // shows down on the next tap, and so on.
                setRadioDraw(semesterBtn, getRightDraw(semesterFlag));
                semesterFlag = semesterFlag ? false : true;
                mPopupW.show(0, v);
            }
        });
        classBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the term tab with the roles swapped: type 1, classBtn checked, the term
                // tab's icon and flag reset.
                if (mPopupW.getTypeW() != 1) {
                    resetSemesterCourse(1);
                    classBtn.setChecked(true);
                    resetRadioDraw(semesterBtn);
                    semesterFlag = true;
                }
                setRadioDraw(classBtn, getRightDraw(classFlag));
                classFlag = classFlag ? false : true;
                mPopupW.show(1, v);
            }
        });

        view.findViewById(R.id.all_search_icon).setVisibility(View.GONE);
    }

    /**
     * Empty hook called with the type being switched to, before the popup shows that type.
     */
    protected void resetSemesterCourse(int typ) {
    }

    /**
     * 设置控件的边角图片
     */
    private void setRadioDraw(RadioButton radio, Drawable draw) {
        radio.setCompoundDrawables(null, null, draw, null);
    }

    /**
     * 恢复到初始状态的图片
     */
    private void resetRadioDraw(RadioButton radio) {
        Drawable drawable = getResources().getDrawable(R.drawable.teacher_menu_selector);
        // setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
        // minimum width and height first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        radio.setCompoundDrawables(null, null, drawable, null);
        radio.setChecked(false);
    }

    /**
     * 根据班级和学期的点击来获取不同的图片
     *
     * @param isOpen true,图片朝上,此时已经是展开的
     */
    private Drawable getRightDraw(boolean isOpen) {
        // Defaults to the up arrow; only isOpen false selects the down arrow.
        int id = R.mipmap.bule_triangle_up;
        if (!isOpen) {
            id = R.mipmap.bule_triangle_down;
        }
        Drawable drawable = getResources().getDrawable(id);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    protected void titleMenuSwitch(int type) {
    }
}
