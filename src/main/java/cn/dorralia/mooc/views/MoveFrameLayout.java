/*
 * Inflates its own layout into itself and takes the panel ll from it. It judges each touch
 * sequence in dispatchTouchEvent by comparing the ACTION_DOWN and ACTION_UP coordinates, and it
 * decides only on ACTION_UP.
 */
package cn.dorralia.mooc.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.dorralia.mooc.R;


/**
 * A vertical swipe longer than FLING_MIN_DISTANCE that is mostly vertical shows ll when it moves
 * down and hides it when it moves up. ll is assigned in the AttributeSet constructor, which both constructors run.
 */
public class MoveFrameLayout extends FrameLayout {

    private int startY;
    private int startX;
    private int lastY;
    private int lastX;
    private LinearLayout ll;
    private static final int FLING_MIN_DISTANCE = 200;

    public MoveFrameLayout(Context context) {
        this(context, null);
    }

    public MoveFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.move_frame_layout, this);
        ll = (LinearLayout) findViewById(R.id.course_ware_lyt);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = (int) ev.getY();
                startX = (int) ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                lastY = (int) ev.getY();
                lastX = (int) ev.getX();
                // Example: a touch going down at (100, 100) and up at (140, 350) has dy = 250,
                // which is over 200 and over dx = 40, so ll is shown.
                if (lastY - startY > 0 && Math.abs(lastY - startY) > FLING_MIN_DISTANCE && Math.abs(lastY - startY) > Math.abs(lastX - startX)) {
                    ll.setVisibility(View.VISIBLE);
                } else if (lastY - startY < 0 && Math.abs(lastY - startY) > FLING_MIN_DISTANCE && Math.abs(lastY - startY) > Math.abs(lastX - startX)) {
                    ll.setVisibility(View.INVISIBLE);
                } else {
                    // A short or mostly horizontal gesture is passed on to the children unchanged.
                    return super.dispatchTouchEvent(ev);
                }
                // After a swipe that toggles ll, the UP event is not dispatched to the children.
                // The method returns true when ll was hidden and false when ll was shown.
                if (ll.getVisibility() == View.INVISIBLE) {
                    return true;
                } else if (ll.getVisibility() == View.VISIBLE) {
                    return false;
                }
                // Reached only when ll's visibility is GONE, and the event then goes to the
                // default dispatch.
                break;
            case MotionEvent.ACTION_MOVE:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
