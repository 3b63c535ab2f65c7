/*
 * Click callback that adds an id to the view and position.
 */
package cn.dorralia.mooc.widget;

import android.view.View;

/**
 * item的点击事件
 */

public interface OnItemClickListener {
    void onItemClick(View view, int position, int id);
}
