/*
 * A full-screen popup that shows a vertical list of strings in a panel a quarter of the screen
 * wide, docked to the left or right edge. The constructor creates the adapter over the internal
 * bakData list, measures the screen, lays out the panel and then configures the window. It runs in
 * that order because the panel width comes from the measured screen width. Callers fill the list
 * through resetData and open the popup with show; tapping an item goes to the supplied listener,
 * and releasing a touch outside the panel dismisses it.
 */
package cn.dorralia.mooc.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ButtomPopupWindow extends PopupWindow {
    private LinearLayout popupLL;
    private View myMenuView;
    private Context mContext;
    private int myWidth;
    private int myHeight;
    /**
     * Selects the side when the panel is laid out: 1 docks it left, 2 docks it right, and any
     * other value keeps the layout's own params.
     */
    private int myType = 2;
    private boolean mIsDirty = true;
    private RecyclerView mRcylv;
    private CommonAdapter<String> adapter;
    /**
     * The list handed to the adapter; resetData refills it in place rather than replacing it.
     */
    private List<String> bakData = new ArrayList<>();


    public ButtomPopupWindow(Context context) {

    }

    public ButtomPopupWindow(Context context, MultiItemTypeAdapter.OnItemClickListener onItemClickListener, List<String> items, int type) {

        super();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        myMenuView = inflater.inflate(R.layout.view_buttom_popup, null);
        mContext = context;
        myType = type;
        // Rows use the platform simple_list_item_1 layout, with each string bound to text1.
        adapter = new CommonAdapter<String>(mContext, android.R.layout.simple_list_item_1, bakData) {
            @Override
            protected void convert(ViewHolder holder, String s, int position) {
                TextView textView = holder.getView(android.R.id.text1);
                textView.setText(s);
            }
        };
        adapter.setOnItemClickListener(onItemClickListener);
        // Must run before initWidget, which derives the panel size from myWidth.
        setScreenPixels();
        initWidget();
        setPopup();
    }

    public void setScreenPixels() {

        // The context must be an Activity; any other Context makes the cast below throw
        // ClassCastException.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);

        //得到宽度和高度
        myWidth = metrics.widthPixels;
        myHeight = metrics.heightPixels;

    }

    private void initWidget() {
        mRcylv = (RecyclerView) myMenuView.findViewById(R.id.comm_recycle_list);
        mRcylv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        popupLL = (LinearLayout) myMenuView.findViewById(R.id.popup_layout);

        mRcylv.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        mRcylv.setAdapter(adapter);

        if (myType == 1) {
            //for left
            RelativeLayout.LayoutParams lpPopup = (RelativeLayout.LayoutParams) popupLL.getLayoutParams();
            // On a screen 1080 pixels wide, the panel is 270 wide with an 810 right margin, which
            // pins it to the left edge.
            lpPopup.width = (int) (myWidth * 1.0 / 4.0);
            lpPopup.setMargins(0, 0, (int) (myWidth * 3.0 / 4.0), 0);
            popupLL.setLayoutParams(lpPopup);
        } else if (myType == 2) {
            //for right
            RelativeLayout.LayoutParams lpPopup = (RelativeLayout.LayoutParams) popupLL.getLayoutParams();
            lpPopup.width = (int) (myWidth * 1.0 / 4.0);
            // Mirrors the left case: an 810 left margin pushes the 270-wide panel to the right
            // edge.
            lpPopup.setMargins((int) (myWidth * 3.0 / 4.0), 0, 0, 0);
            popupLL.setLayoutParams(lpPopup);
        }
    }

    private void setPopup() {

        this.setContentView(myMenuView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Focusable, so the popup receives key input such as Back.
        this.setFocusable(true);
        if (myType == 1) {
        } else if (myType == 2) {
        }

// 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);

        myMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The panel bounds are read on every touch, in the root view's coordinates. A
                // release below the panel's bottom or outside its left and right edges dismisses
                // the popup, while a release above its top does not. Returning true consumes every
                // touch on the root.
                int height = popupLL.getBottom();
                int left = popupLL.getLeft();
                int right = popupLL.getRight();
                int y = (int) event.getY();
                int x = (int) event.getX();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 点击位置在列表区域之外时关闭
                    if (y > height || x < left || x > right) {
                        System.out.println("---点击位置在列表下方--");
                        dismiss();
                    }
                }
                return true;
            }
        });

    }

    /**
     * Refreshes the rows and shows the popup at the bottom of the window that contains view.
     */
    public void show(int cubTab, View view) {
        myType = cubTab;
        adapter.notifyDataSetChanged();
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Copies data into the adapter's backing list and redraws the rows; passing null throws at
     * addAll.
     */
    public void resetData(List<String> data) {
        bakData.clear();
        bakData.addAll(data);
        adapter.notifyDataSetChanged();
    }
}
