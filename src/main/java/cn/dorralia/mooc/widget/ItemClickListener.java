/*
 * Callback for a click that carries the clicked view and its position.
 */
package cn.dorralia.mooc.widget;

import android.view.View;

/**
 * 带参数的点击事件接口
 */

public interface ItemClickListener {
    void onItemClick(View view,int position);
}
