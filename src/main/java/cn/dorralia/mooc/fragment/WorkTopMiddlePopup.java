/*
 * Shows a drop-down list of semesters or courses, one quarter of the screen wide and pinned to the
 * left or right edge depending on the type given at construction. Rows come from bakData, which
 * resetData fills, and each row shows tName or, when that is empty, cName. mIndexTab remembers the
 * selected row for each type value, and that row is drawn in blue. show switches the current type,
 * defaults its selection to 0, then drops the window below an anchor view. Lifting a finger below
 * or beside the panel dismisses it.
 */
package cn.dorralia.mooc.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.SemesterCourseListMode;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WorkTopMiddlePopup extends PopupWindow {
    private View myMenuView;
    private Context mContext;
    private LinearLayout popupLL;
    /**
     * Screen size in pixels from setScreenPixels; initWidget uses myWidth to size the panel, so it
     * must be read first.
     */
    private int myWidth, myHeight;
    /*1: left; 2: right*/
    private int myType = 2;
    private RecyclerView mRcylv;
    private CommonAdapter<SemesterCourseListMode> adapter;
    /**
     * Selected row per type value, so the left and right menus each keep their own highlight.
     */
    private HashMap<Integer, Integer> mIndexTab = new HashMap<>();
    private boolean mIsDirty = true;
    /**
     * The adapter's own list; resetData changes its contents in place, so the adapter keeps the
     * same reference.
     */
    private List<SemesterCourseListMode> bakData = new ArrayList<>();

    public WorkTopMiddlePopup(Context context) {
    }

    /**
     * The order matters: the view is inflated and the adapter built before initWidget attaches
     * them, and screen size is read before initWidget uses it; the list stays empty until
     * resetData.
     */
    public WorkTopMiddlePopup(Context context, MultiItemTypeAdapter.OnItemClickListener onItemClickListener, List<SemesterCourseListMode> data, int type) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        myMenuView = inflater.inflate(R.layout.view_top_popup, null);
        this.mContext = context;
        this.myType = type;
        adapter = new CommonAdapter<SemesterCourseListMode>(mContext, android.R.layout.simple_list_item_1, bakData) {
            @Override
            protected void convert(ViewHolder holder, SemesterCourseListMode model, int position) {
                TextView t = (TextView) holder.getView(android.R.id.text1);
                // Unboxing needs an entry for myType in mIndexTab; show adds 0 when there is none,
                // and setPopWSlct sets it explicitly.
                if (mIndexTab.get(myType) == position) {
                    t.setTextColor(mContext.getResources().getColor(R.color.tab_indicator_blue));
                } else {
                    t.setTextColor(mContext.getResources().getColor(R.color.normal_text_black));
                }
                t.setText(TextUtils.isEmpty(model.gettName()) ? model.getcName() : model.gettName());
            }
        };
        adapter.setOnItemClickListener(onItemClickListener);
        setScreenPixels();
        initWidget();
        setPopup();
    }

    /**
     * mContext is cast to Activity, so the popup must be built from an Activity context or this
     * throws ClassCastException.
     */
    public void setScreenPixels() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        myWidth = dm.widthPixels;
        myHeight = dm.heightPixels;
    }

    private void initWidget() {
        mRcylv = (RecyclerView) myMenuView
                .findViewById(R.id.comm_recycle_list);
        mRcylv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayout.VERTICAL, false));

        popupLL = (LinearLayout) myMenuView.findViewById(R.id.popup_layout);
        mRcylv.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        mRcylv.setAdapter(adapter);
        // Example: on a 1080-pixel-wide screen the panel is 270 wide, and a margin of 810 on the
        // right (type 1) or on the left (type 2) pushes it to the matching edge; any other type
        // leaves the layout's own params.
        if (myType == 1) {
            RelativeLayout.LayoutParams lpPopup = (RelativeLayout.LayoutParams) popupLL.getLayoutParams();
            lpPopup.width = ((int) (myWidth * 1.0 / 4));
            lpPopup.setMargins(0, 0, (int) (myWidth * 3 / 4.0), 0);
            popupLL.setLayoutParams(lpPopup);
        } else if (myType == 2) {
            RelativeLayout.LayoutParams lpPopup = (RelativeLayout.LayoutParams) popupLL.getLayoutParams();
            lpPopup.width = ((int) (myWidth * 1.0 / 4));
            lpPopup.setMargins((int) (myWidth * 3 / 4.0), 0, 0, 0);
            popupLL.setLayoutParams(lpPopup);
        }
    }

    private void setPopup() {
        this.setContentView(myMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);

                if (myType == 1) {
                } else if (myType == 2) {
                }
        // The full-width window gets a fully transparent background, so only the panel's own
        // layout shows.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        myMenuView.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Bounds of the panel within the content view; a release below its bottom or
                // outside its left–right span counts as an outside tap.
                int height = popupLL.getBottom();
                int left = popupLL.getLeft();
                int right = popupLL.getRight();
                int y = (int) event.getY();
                int x = (int) event.getX();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Example: type 2 on a 1080-wide screen gives a panel from 810 to 1080, so
                    // releasing at x = 500 dismisses it and releasing at x = 900 inside the list's
                    // height does not.
                    if (y > height || x < left || x > right) {
                        System.out.println("---点击位置在列表下方--");
                        dismiss();
                    }
                }
                // Every touch on the content view is consumed, including those that do not
                // dismiss.
                return true;
            }
        });

    }

    public void setPopWSlct (int pos) {
        mIndexTab.put(myType, pos);
    }

    public int getTypeW() {
        return myType;
    }

    /**
     * Only the highlight follows the new type; the panel width and side set in initWidget stay as
     * they were at construction.
     */
    public void show(int cubTab, View view) {
        myType = cubTab;
        if (!mIndexTab.containsKey(myType)) {
            mIndexTab.put(myType, 0);
        }
        adapter.notifyDataSetChanged();
        showAsDropDown(view);
    }

    /**
     * The stored selection index is kept, so if it is past the new list's end, no row is shown in
     * blue.
     */
    public void resetData(List<SemesterCourseListMode> data) {
        bakData.clear();
        bakData.addAll(data);
        adapter.notifyDataSetChanged();
    }

}
