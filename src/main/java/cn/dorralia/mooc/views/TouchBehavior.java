/*
 * Changes the app bar's default touch interception so that a move whose horizontal distance from
 * the down point exceeds its vertical distance is not intercepted; every other event goes to the
 * default behavior.
 */
package cn.dorralia.mooc.views;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.MotionEvent;


public class TouchBehavior extends AppBarLayout.Behavior {
    /**
     * Holds the coordinates of the last ACTION_DOWN; each ACTION_MOVE is measured against them.
     */
    float startX = 0, startY = 0;

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            startX = ev.getX();
            startY = ev.getY();
        }else if (ev.getAction() == MotionEvent.ACTION_MOVE){
            float AX = ev.getX(); float AY = ev.getY();
            // Horizontal drags are left to the children
            if (Math.abs(AX-startX) > Math.abs(AY-startY)){
                return false;
            }
        }
        return super.onInterceptTouchEvent(parent, child, ev);
    }

}
