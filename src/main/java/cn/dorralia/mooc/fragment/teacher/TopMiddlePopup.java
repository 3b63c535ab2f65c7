/*
 * A focusable, full-width drop-down PopupWindow with a RecyclerView of LessonListModel rows,
 * shared by several menus that are told apart by an int type. show sets the current type, and
 * mIndexTab keeps one selected position per type, which convert paints blue while other rows stay
 * black. Rows come from bakData, the list the adapter was built on, which resetData refills with a
 * copy of the given data. Touches released below or beside the list area dismiss the window.
 */
package cn.dorralia.mooc.fragment.teacher;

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
import cn.dorralia.mooc.model.LessonListModel;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopMiddlePopup extends PopupWindow {
    private View myMenuView;
    // 弹出视图的父容器，拉伸
    private LinearLayout popupLL;
    private RecyclerView mRcylv;
    private CommonAdapter<LessonListModel> adapter;
    private int myWidth, myHeight;
    /**
     * The constructor overwrites this default and show changes it, while initWidget's width layout
     * uses only the value set at construction.
     */
    private int myType = 2;// 菜单类型：0、1、2，默认为2
    private Context mContext;
    /**
     * Holds the selected row per menu type; show adds 0 for an unseen type before refreshing,
     * giving convert an entry to compare with.
     */
    private HashMap<Integer, Integer> mIndexTab = new HashMap<>();
    private boolean mIsDirty = true;
    private List<LessonListModel> bakData = new ArrayList<>();

    public TopMiddlePopup(Context ctx) {

    }
    public TopMiddlePopup(final Context context, MultiItemTypeAdapter.OnItemClickListener onItemClickListener, List<LessonListModel> dataList, int type) {
        super();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        myMenuView = inflater.inflate(R.layout.view_top_popup, null);
        mContext = context;
        myType = type;
        // The adapter wraps bakData itself, so what resetData puts there appears after
        // notifyDataSetChanged.
        adapter = new CommonAdapter<LessonListModel>(mContext, android.R.layout.simple_list_item_1, bakData) {
            @Override
            protected void convert(ViewHolder holder, LessonListModel model, int position) {
                TextView textView = holder.getView(android.R.id.text1);
                if(mIndexTab.get(myType) == position) {
                    textView.setTextColor(mContext.getResources().getColor(R.color.tab_indicator_blue));
                } else {
                    textView.setTextColor(mContext.getResources().getColor(R.color.normal_text_black));
                }
                // Course rows carry courseName and resource rows only resName, so the non-empty
                // one is displayed.
                textView.setText(TextUtils.isEmpty(model.getCourseName()) ? model.getResName() : model.getCourseName());
            }
        };
        adapter.setOnItemClickListener(onItemClickListener);
        /** 初始化以及获取宽高 */
        setScreenPixels();
        initWidget();
        setPopup();
    }

    public void setScreenPixels() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        myWidth = dm.widthPixels;
        myHeight = dm.heightPixels;
    }

    private void initWidget() {
        mRcylv = (RecyclerView) myMenuView.findViewById(R.id.comm_recycle_list);
        mRcylv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        popupLL = (LinearLayout) myMenuView.findViewById(R.id.popup_layout);
        mRcylv.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        mRcylv.setAdapter(adapter);

        // 根据菜单类型调整弹出布局的宽度和位置
        if (myType == 1) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) popupLL.getLayoutParams();
            lp.width = (int) (myWidth * 1.0 / 4);
            lp.setMargins(0, 0, (int) (myWidth * 3.0 / 4), 0);
            popupLL.setLayoutParams(lp);
        } else if (myType == 2) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) popupLL.getLayoutParams();
            lp.width = (int) (myWidth * 1.0 / 4);
            lp.setMargins((int) (myWidth * 3.0 / 4), 0, 0, 0);
            popupLL.setLayoutParams(lp);
        }
    }

    private void setPopup() {

        // 设置SelectPopupWindow的View
        this.setContentView(myMenuView);
        // 设置SelectPopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置SelectPopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置SelectPopupWindow弹出窗体可获取焦点
        this.setFocusable(true);
        if (myType == 1 || myType != 2) {
        }

        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置SelectPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        myMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = popupLL.getBottom();
                //获取弹出布局的左边界
                int left = popupLL.getLeft();
                //获取弹出布局的右边界
                int right = popupLL.getRight();
                int y = (int) event.getY();
                int x = (int) event.getX();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y > height || x < left || x > right) {
                        System.out.println("---点击位置在列表下方--");
                        //如果点击位置在列表区域之外，则Popup消失
                        dismiss();
                    }
                }
                return true;
            }
        });
    }
    public void setPopWSlct(int dpos) {
        // Stored under the current type, so call this after show has set the type whose list was
        // clicked.
        mIndexTab.put(myType, dpos);
    }
    public int getTypeW() {
        return myType;
    }

    public void show(int cubTab, View view) {
        // The type is set before the refresh, so convert highlights using this menu's saved
        // position; the window is anchored below view.
        myType = cubTab;
        if(mIndexTab.containsKey(cubTab) == false) {
            mIndexTab.put(cubTab, 0); //default set first data be selected
        }
        /** 刷新列表，使得新添加数据可见 */
        adapter.notifyDataSetChanged();
        this.showAsDropDown(view);
    }
    //数据更新，刷新当前列表
    public void resetData(List<LessonListModel> data) {
        // Copies rather than keeping the caller's list, so later changes to that list stay hidden
        // until the next resetData.
        bakData.clear();
        bakData.addAll(data);

        adapter.notifyDataSetChanged();
    }
}
