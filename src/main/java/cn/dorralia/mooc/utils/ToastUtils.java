/*
 * Shows a short toast with the given text, doing nothing when the context is null.
 */
package cn.dorralia.mooc.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 短时 Toast
 */
public class ToastUtils {

    public static void show(Context context, String msg) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
