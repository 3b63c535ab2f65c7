/*
 * Builds a filter bar where a course button and a resource button share one TopMiddlePopup, whose
 * type (0 for courses, 1 for resources) decides which list a picked position indexes. setupView
 * fills mLessonList from the server, behind a leading "all" entry, and fills mResList from fixed
 * names. Tapping a button checks it, flips its arrow and shows the popup below it; picking a row
 * copies its name onto the button and hands the position to clickMenuItems. The empty protected
 * methods are hooks, and a search icon opens an input box whose finished text goes to
 * execSearchTxt.
 */
package cn.dorralia.mooc.fragment.teacher;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.cInterface.IDataCallback;
import cn.dorralia.mooc.fragment.FragBaseRecy;
import cn.dorralia.mooc.model.LessonListModel;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.views.EditSearchView;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragTabMenu extends FragBaseRecy {
    /**
     * Position 0 is the entry loadLessonData adds before the server rows, so popup positions index
     * this list directly.
     */
    protected List<LessonListModel> mLessonList = new ArrayList<>();
    protected List<LessonListModel> mResList = new ArrayList<>();
    protected RadioButton courseBtn;
    protected RadioButton stuffBtn;
    protected TopMiddlePopup mPopupW;

    /**
     * True means the next click shows the up arrow; each click flips the flag, and switching tabs
     * resets the other tab's flag to true.
     */
    private boolean courseFlag = true;
    private boolean resFlag = true;

    @Override
    public int setFragLayoutId() {
        return R.layout.frag_lesson_paper_all;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        initPopMenu(view);
    }

    // 初始化弹出菜单
    private void initPopMenu(View view) {
        courseBtn = (RadioButton) view.findViewById(R.id.pager_all_course);
        stuffBtn = (RadioButton) view.findViewById(R.id.pager_all_res);
        // The popup is created in type 0, so the first course click skips the reset branch in its
        // listener.
        mPopupW = new TopMiddlePopup(getActivity(), new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                mPopupW.dismiss();
                // The popup's type picks the list, so the rows it shows must come from that same
                // list, or get may throw for a position past its end.
                if (mPopupW.getTypeW() == 0) {
                    courseBtn.setText(mLessonList.get(position).getCourseName());
                    clickMenuItems(position, 0);
                }else if (mPopupW.getTypeW() == 1) {
                    stuffBtn.setText(mResList.get(position).getResName());
                    clickMenuItems(position, 1);
                }
                // Saved under the current type, so this row is highlighted the next time the popup
                // opens.
                mPopupW.setPopWSlct(position);
            }
            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position){
                return false;
            }
        }, mLessonList, 0);
    }
    @Override
    public void setupListener(View view) {
        // courseBtn and mPopupW are assigned in initViews, which has to run before this.
        courseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only when leaving the resource tab: the hook resets data, and the other button
                // is unchecked and gets its selector icon back.
                if (mPopupW.getTypeW() != 0){
                    resetLessonResData(0);
                    courseBtn.setChecked(true);
                    resetRadioDraw(stuffBtn);
                    resFlag=true;
                }
                // With courseFlag true the up arrow is set and the flag becomes false, so the next
                // click shows the down arrow.
                setRadioDraw(courseBtn,getRightDraw(courseFlag));
                courseFlag = courseFlag ? false : true;
                mPopupW.show(0, v);
            }
        });
        stuffBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupW.getTypeW() !=1){
                    resetLessonResData(1);
                    stuffBtn.setChecked(true);
                    resetRadioDraw(courseBtn);
                    courseFlag = true;
                }
                setRadioDraw(stuffBtn,getRightDraw(resFlag));
                resFlag = resFlag ? false : true;
                mPopupW.show(1, v);
            }
        });

        final EditSearchView searchView = (EditSearchView) view.findViewById(R.id.edit_search);
        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.menu_edit_search);
        View searchBtn = view.findViewById(R.id.all_search_icon);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap registers the inner listeners again; the icon inside the frame shares
                // searchBtn's id and hides the frame.
                frameLayout.setVisibility(View.VISIBLE);
                frameLayout.findViewById(R.id.all_search_icon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        frameLayout.setVisibility(View.INVISIBLE);
                    }
                });
                searchView.setFinishInput(new IDataCallback<String>() {
                    @Override
                    public void onItemClick(String data) {
                        foldKeyboard();
                        execSearchTxt(data);
                    }
                });
            }
        });
    }
    private Drawable getRightDraw(boolean type){
        int icoRes =type ? R.mipmap.bule_triangle_up : R.mipmap.bule_triangle_down;
        // setCompoundDrawables draws with the drawable's existing bounds, so they are set to its
        // minimum size first.
        Drawable drawable = getResources().getDrawable(icoRes);
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        return drawable;
    }
    private void setRadioDraw(RadioButton radioDraw,Drawable drawable){
        radioDraw.setCompoundDrawables(null,null,drawable,null);
    }
    private void resetRadioDraw(RadioButton radioBtn){
        Drawable resdrawable = getResources().getDrawable(R.drawable.teacher_menu_selector);
        resdrawable.setBounds(0,0,resdrawable.getMinimumWidth(),resdrawable.getMinimumHeight());
        radioBtn.setCompoundDrawables(null,null,resdrawable,null);
        radioBtn.setChecked(false);
    }
    @Override
    public void setupView(View view) {
        loadLessonData();
        initResType();
    }

    protected void titleMenuSwitch(int index) { }
    protected void resetLessonResData(int index) { }
    protected void clickMenuItems(int n, int tag){}
    private void initResType(){
        String[] resList = { "全部资源", "图片", "视频", "flash", "3D", "案例", "课件ppt"} ;
        LessonListModel model ;
        for (String resN :resList){
            model = new LessonListModel();
            model.setResName(resN);
            mResList.add(model);
        }
    }
    private void loadLessonData() {
        Map<String, String> params = new HashMap<>();
        HttpUtils.execGetReq(this, "/course/getUserCourseList", params,
                new JsonCallback<LzyResponse<List<LessonListModel>>>(this, false) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<LzyResponse<List<LessonListModel>>> response) {
                        // With no rows nothing is added, which leaves the course list empty.
                        if(null != response.body().rows && response.body().rows.size() > 0) {
                            LessonListModel model = new LessonListModel();
                            model.setCourseName("全部课程");
                            mLessonList.add(model);
                            mLessonList.addAll(response.body().rows);
                            // The popup only receives the list while in course mode; resetData
                            // copies it into the popup's own list.
                            if (mPopupW.getTypeW() == 0) {
                                mPopupW.resetData(mLessonList);
                            }
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<LzyResponse<List<LessonListModel>>> response) {
                        super.onError(response);
                    }
                });
    }
    protected void execSearchTxt(String data){}
}
