/*
 * Builds a bottom tab bar from an inflated layout and tints the tabs to mark the selected one. The
 * constructor reads the colors, the starting tab id and the layout from attributes. init then
 * inflates the layout, tints each tab with the selected or default color and gives each tab the
 * shared click listener. Clicks recolor the old and new tab, record selectedViewId and report the
 * id to the listener. The listener also gets the current selection as soon as it is registered.
 */
package cn.dorralia.mooc.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorralia.mooc.R;

/**
 * 自定义 {@link android.support.design.widget.BottomNavigationView}
 */
public class BottomNavigationView extends LinearLayout {

    private static final String TAG = BottomNavigationView.class.getSimpleName();
    /**
     * Colors for unselected and selected tabs; init falls back to fixed colors when the attributes
     * leave them null.
     */
    private ColorStateList defaultColor;
    private ColorStateList selectedColor;
    private int resourceId;
    /**
     * Id of the tab drawn in the selected color; a value of 0 at construction means init takes the
     * first tab's id instead.
     */
    private int selectedViewId;
    private OnItemClickListener mListener;
    private String currText = "空间";

    /**
     * 定义{@link BottomNavigationView} 点击事件接口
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
            // With no listener set, a click changes neither the selection nor the tint.
            if (mListener != null) {
                int id = v.getId();

                // 设置选中颜色
                if (id != selectedViewId) {
                    // Looked up before selectedViewId is overwritten, so this is the previously
                    // selected tab.
                    View child = findViewById(selectedViewId);

                    // 判断 {@link ViewGroup} 中的子 View 个数
                    ViewGroup vg = (ViewGroup) v;
                    // Each tab must be a ViewGroup for this cast. Only a clicked tab with exactly
                    // two children changes colors and selectedViewId; clicking any other tab still
                    // reports its id.
                    if (vg.getChildCount() == 2) {

                        // 将原来选中的 View 切换为默认颜色
                        setChildViewTint(child, defaultColor);

                        // 将新被选中的 View 切换为选中色
                        setChildViewTint(v, selectedColor);

                        selectedViewId = id;
                    }

                }

                mListener.onItemClick(id);
            }
        }
    };

    public BottomNavigationView(Context context) {
        this(context, null);
    }

    public BottomNavigationView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomNavigationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by index from the BottomNavigationView styleable, and recycle runs
        // in finally so the TypedArray is released even if a read throws.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BottomNavigationView);

        try {
            defaultColor = typedArray.getColorStateList(1);
            selectedColor = typedArray.getColorStateList(2);
            selectedViewId = typedArray.getInt(3, 0);
            resourceId = typedArray.getResourceId(4,
                    R.layout.bottom_navigation_view);
        } finally {
            typedArray.recycle();
        }
        init(context);
    }

    // 默认初始化
    private void init(Context context) {

        if (defaultColor == null) {
            defaultColor = ColorStateList.valueOf(Color.parseColor("#CCCCCC"));
        }

        if (selectedColor == null) {
            selectedColor = ColorStateList.valueOf(Color.parseColor("#2382EB"));
        }

        // 加载导航栏布局文件
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(context).inflate(resourceId, this);
        // Inflating with this view as the parent attaches the layout and returns this view, so
        // child 0 is the layout's root and its children are the tabs.
        ViewGroup viewGroup = (ViewGroup) rootView.getChildAt(0);

        int count = viewGroup.getChildCount();

        // Example: with no starting-id attribute and three tabs, selectedViewId becomes the first
        // tab's id and only that tab gets selectedColor.
        if (selectedViewId == 0 && count > 0) {
            selectedViewId = viewGroup.getChildAt(0).getId();
        }

        for (int i = 0; i < count; i++) {
            View child = viewGroup.getChildAt(i);
            int vId = child.getId();

            // 判断切换颜色
            setChildViewTint(child, selectedViewId == vId ? selectedColor : defaultColor);

            // 设置 item 监听事件
            child.setOnClickListener(onClickListener);
        }
    }

    /**
     * Updates the cached label and the navigation_mooc_text view, which must exist in the inflated
     * layout.
     */
    public void setMoocText(String moocText) {
        currText = moocText;
        ((TextView) findViewById(R.id.navigation_mooc_text)).setText(currText);
    }

    public String getMoocText() {
        return currText;
    }

    // 判断是否显示“空间”的小红点
    public void showMoocPoint(boolean isShowing) {
        findViewById(R.id.navigation_mooc_point).setVisibility(isShowing ? View.VISIBLE : View.GONE);
    }

    public void showGroupPointNumber() {

    }

    /**
     * 根据当前容器需求对切换对应容器下的{@link TextView#setTextColor(ColorStateList)},
     * 以及{@link ImageView#getDrawable()}的{@link DrawableCompat#setTintList(Drawable, ColorStateList)}
     *
     * @param view           当前{@link BottomNavigationView}容器内的子
     * @param colorStateList {@link ColorStateList}默认(defaultColor) | 选中(selectedColor)
     */
    private void setChildViewTint(View view, ColorStateList colorStateList) {
        // Recolors a view only when it is a ViewGroup with exactly two children. Nested groups
        // recurse under the same rule, images get a tint list and text views a text color; any
        // other view is left alone.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int count = viewGroup.getChildCount();

            if (count == 2) {
                for (int i = 0; i < count; i++) {
                    View childView = viewGroup.getChildAt(i);
                    if (childView instanceof ViewGroup) {
                        setChildViewTint(childView, colorStateList);
                    } else if (childView instanceof ImageView) {
                        ImageView imageView = (ImageView) childView;
                        // The current drawable is wrapped for DrawableCompat before the tint list
                        // is applied.
                        Drawable drawable = DrawableCompat.wrap(imageView.getDrawable());
                        setTint(drawable, colorStateList);
                    } else if (childView instanceof TextView) {
                        TextView textView = (TextView) childView;
                        textView.setTextColor(colorStateList);
                    }

                }
            }
        }

    }

    /**
     * 直接设置{@link Drawable},避免相同动作{@link DrawableCompat#setTintList(Drawable, ColorStateList)}
     *
     * @param drawable       需要改变颜色的{@link Drawable}
     * @param colorStateList {@link ColorStateList}默认(defaultColor) | 选中(selectedColor)
     */
    private void setTint(Drawable drawable, ColorStateList colorStateList) {
        DrawableCompat.setTintList(drawable, colorStateList);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        // Registering a non-null listener immediately reports the current selectedViewId.
        this.mListener = listener;
        if (mListener != null) {
            mListener.onItemClick(selectedViewId);
        }
    }
}
