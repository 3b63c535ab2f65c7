/*
 * Hides or shows the soft keyboard through InputMethodManager. Hiding needs an Activity to find a
 * window token, and showing first makes the EditText focusable and focused, since the keyboard
 * attaches to the focused view.
 */
package cn.dorralia.mooc.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘显示与隐藏
 */
public class KeyboardHelper {

    /**
     * Hides the soft keyboard of the activity's window (the focused view, else the decor view).
     */
    public static void hideSoftInput(Context context) {
        // A non-activity context has no window to take a token from, so nothing is hidden.
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        View view = activity.getCurrentFocus();
        if (view == null) {
            // When nothing has focus, the decor view still supplies the window's token.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Focuses the EditText and shows the soft keyboard for it.
     */
    public static void getFocuseShowKeyBoard(Context context, EditText editText) {
        if (context == null || editText == null) {
            return;
        }
        // Focusable in touch mode is needed as well, or requestFocus fails while the device is in
        // touch mode and the keyboard has no target.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT marks the request as not explicitly made by the user, so the system
            // may keep the keyboard hidden.
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
