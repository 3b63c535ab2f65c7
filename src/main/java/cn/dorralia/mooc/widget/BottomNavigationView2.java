/*
 * Drives a fixed five-item bottom bar whose look depends on buyState. Clicks on the home, mooc,
 * group and account items update selectedViewId and call changeImage, which swaps icons and text
 * colors so only the chosen item shows selected art. Every click, including one on the scan item,
 * is then passed to the listener. Slots 1 and 2 trade roles by buyState: at 1, slot 1 carries the
 * custom mooc text, otherwise slot 2 does. setMoocText and showMoocPoint follow the same rule.
 */
package cn.dorralia.mooc.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.net.DorraliaPrefs;

/**
 * 自定义 {@link android.support.design.widget.BottomNavigationView}
 */
public class BottomNavigationView2 extends LinearLayout {

    /**
     * Starts at 0, but initView sets it to navigation_home, so home is selected after
     * construction.
     */
    private int selectedViewId = 0;
    private OnItemClickListener mListener;
    private LinearLayout navigation_home, navigation_mooc, navigation_group, navigation_account,navigation_scan;
    private ImageView iv0, iv1, iv2, iv3;
    private TextView tv0, tv1, tv2, tv3;
    /**
     * Custom label shown in whichever slot buyState assigns to it; getMoocText also returns it.
     */
    private String currText="空间";
    private Context context;
    /**
     * Read from DorraliaPrefs under the key buyState at construction, and 1 if the key is absent.
     * A value of 1 puts the custom text in slot 1, and any other value puts it in slot 2.
     */
    private int buyState;

    public BottomNavigationView2(Context context) {
        this(context, null);
    }

    public BottomNavigationView2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        buyState = DorraliaPrefs.getPref().getInt("buyState", 1);
        initView();
    }

    private void initView() {
        // 加载导航栏布局文件
        View rootView = LayoutInflater.from(context).inflate(R.layout.bottom_navigation_view2, this);

        navigation_home = (LinearLayout) rootView.findViewById(R.id.navigation_home);
        navigation_mooc = (LinearLayout) rootView.findViewById(R.id.navigation_mooc);
        navigation_group = (LinearLayout) rootView.findViewById(R.id.navigation_group);
        navigation_account = (LinearLayout) rootView.findViewById(R.id.navigation_account);
        navigation_scan = (LinearLayout) rootView.findViewById(R.id.navigation_scan);


        // Slot 1 uses the mooc text and icon ids while the other slots use numbered ids;
        // navigation_scan has no icon or text field here.
        tv0 = (TextView) rootView.findViewById(R.id.tv0);
        tv2 = (TextView) rootView.findViewById(R.id.tv2);
        tv3 = (TextView) rootView.findViewById(R.id.tv3);
        tv1 = (TextView) rootView.findViewById(R.id.navigation_mooc_text);

        iv0 = (ImageView) rootView.findViewById(R.id.iv0);
        iv1 = (ImageView) rootView.findViewById(R.id.navigation_mooc_icon);
        iv2 = (ImageView) rootView.findViewById(R.id.iv2);
        iv3 = (ImageView) rootView.findViewById(R.id.iv3);

        selectedViewId = R.id.navigation_home;
        navigation_home.setOnClickListener(onClickListener);
        navigation_mooc.setOnClickListener(onClickListener);
        navigation_group.setOnClickListener(onClickListener);
        navigation_account.setOnClickListener(onClickListener);
        navigation_scan.setOnClickListener(onClickListener);

        // Draws the initial home-selected state before any click.
        changeImage(selectedViewId);

    }

    /**
     * Only stores the new state; nothing is redrawn until the next setMoocText, showMoocPoint or
     * changeImage call.
     */
    public void setType(int type) {
        buyState = type;
    }

    /**
     * Example: with buyState 1 the new label is written to tv1; with buyState 0 it goes to tv2.
     */
    public void setMoocText(String moocText) {
        currText = moocText;
        if (buyState == 1){
            tv1.setText(currText);
        }else {
            tv2.setText(currText);
        }
    }


    // 判断是否显示“空间”的小红点
    public void showMoocPoint(boolean isShowing) {
        // Shows or hides the dot beside the slot that holds the custom text and always hides the
        // other dot, so after this call at most one dot is visible.
        if (buyState == 1){
            findViewById(R.id.navigation_mooc_point).setVisibility(isShowing ? View.VISIBLE : View.GONE);
            findViewById(R.id.navigation_mooc_point2).setVisibility( View.GONE);

        }else {
            findViewById(R.id.navigation_mooc_point2).setVisibility(isShowing ? View.VISIBLE : View.GONE);
            findViewById(R.id.navigation_mooc_point).setVisibility( View.GONE);
        }


    }


    /**
     * 定义{@link BottomNavigationView2} 点击事件接口
     */
    public interface OnItemClickListener {
        /**
         * 根据被点击{@link android.view.View}的id来
         * 判断是哪个{@link android.view.View}被点击
         *
         * @param id 被点击{@link android.view.View}的id
         */
        void onItemClick(int id);
    }

    /**
     * 监听器触发事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // navigation_scan has no case, so its click keeps the current selection and art but
            // still reaches the listener below.
            switch (id) {
                case R.id.navigation_home:
                    selectedViewId = R.id.navigation_home;
                    changeImage(selectedViewId);
                    break;
                case R.id.navigation_mooc:
                    selectedViewId = R.id.navigation_mooc;
                    changeImage(selectedViewId);
                    break;
                case R.id.navigation_group:
                    selectedViewId = R.id.navigation_group;
                    changeImage(selectedViewId);
                    break;
                case R.id.navigation_account:
                    selectedViewId = R.id.navigation_account;
                    changeImage(selectedViewId);
                    break;
            }

            if (mListener != null) {
                mListener.onItemClick(id);
            }

        }
    };
    public String getMoocText() {
        return currText;
    }

    /**
     * Unknown ids change nothing. Unlike the click path, this method does not update
     * selectedViewId.
     */
    public void changeImage(int id) {
        switch (id) {
            case R.id.navigation_home:
                // Resets slots 1 and 2 to their unselected art for the current buyState before
                // highlighting home.
                setIconAndTitle();
                iv0.setImageResource(R.mipmap.home_select);
                iv3.setImageResource(R.mipmap.account);
                tv0.setTextColor(getResources().getColor(R.color.tab_indicator_blue));
                tv1.setTextColor(getResources().getColor(R.color.text_gray));
                tv2.setTextColor(getResources().getColor(R.color.text_gray));
                tv3.setTextColor(getResources().getColor(R.color.text_gray));

                break;
            case R.id.navigation_mooc:
                // Slot 1 is highlighted here. With buyState 1 it shows the selected zuoke icon and
                // the custom text; otherwise it shows the selected course icon and title_course,
                // while slot 2 gets its unselected art.
                if (buyState == 1){
                    iv1.setImageResource(R.mipmap.zuoke_select);
                    iv2.setImageResource(R.mipmap.group);
                    tv1.setText(currText);
                    tv2.setText(getResources().getText(R.string.title_group));
                }else {
                    iv1.setImageResource(R.mipmap.course_select);
                    iv2.setImageResource(R.mipmap.zuoke);
                    tv1.setText(getResources().getText(R.string.title_course));
                    tv2.setText(currText);
                }
                iv0.setImageResource(R.mipmap.home);
                iv3.setImageResource(R.mipmap.account);
                tv1.setTextColor(getResources().getColor(R.color.tab_indicator_blue));
                tv0.setTextColor(getResources().getColor(R.color.text_gray));
                tv2.setTextColor(getResources().getColor(R.color.text_gray));
                tv3.setTextColor(getResources().getColor(R.color.text_gray));
                break;
            case R.id.navigation_group:
                // Mirror of the mooc case for slot 2: with buyState 1 it shows group_select,
                // otherwise zuoke_select with the custom text.
                if (buyState == 1){
                    iv1.setImageResource(R.mipmap.zuoke);
                    iv2.setImageResource(R.mipmap.group_select);
                    tv1.setText(currText);
                    tv2.setText(getResources().getText(R.string.title_group));
                }else {
                    iv1.setImageResource(R.mipmap.course);
                    iv2.setImageResource(R.mipmap.zuoke_select);
                    tv1.setText(getResources().getText(R.string.title_course));
                    tv2.setText(currText);
                }
                iv0.setImageResource(R.mipmap.home);
                iv3.setImageResource(R.mipmap.account);
                tv2.setTextColor(getResources().getColor(R.color.tab_indicator_blue));
                tv0.setTextColor(getResources().getColor(R.color.text_gray));
                tv1.setTextColor(getResources().getColor(R.color.text_gray));
                tv3.setTextColor(getResources().getColor(R.color.text_gray));


                break;
            case R.id.navigation_account:
                setIconAndTitle();
                iv0.setImageResource(R.mipmap.home);
                iv3.setImageResource(R.mipmap.account_select);
                tv3.setTextColor(getResources().getColor(R.color.tab_indicator_blue));
                tv0.setTextColor(getResources().getColor(R.color.text_gray));
                tv2.setTextColor(getResources().getColor(R.color.text_gray));
                tv1.setTextColor(getResources().getColor(R.color.text_gray));


                break;
        }

    }

    /**
     * Unselected art for slots 1 and 2, used by the home and account cases; the buyState branch
     * decides which slot shows currText, as in setMoocText.
     */
    private void setIconAndTitle() {
        if(buyState == 1) {
            iv1.setImageResource(R.mipmap.zuoke);
            iv2.setImageResource(R.mipmap.group);
            tv1.setText(currText);
            tv2.setText(getResources().getText(R.string.title_group));
        }else {
            iv1.setImageResource(R.mipmap.course);
            iv2.setImageResource(R.mipmap.zuoke);
            tv1.setText(getResources().getText(R.string.title_course));
            tv2.setText(currText);
        }
    }

    /**
     * A non-null listener immediately receives the current selectedViewId, which is
     * navigation_home unless a click has changed it.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
        if (mListener != null) {
            mListener.onItemClick(selectedViewId);
        }
    }


}
