/*
 * Stand-in for the OkGo library (com.lzy.okgo), which no registry serves; written from this app's callers only.
 * The app's log calls, through android.util.Log under the tag "OkGo", switched on and off by debug(boolean).
 */
package com.lzy.okgo.utils;

import android.util.Log;

public class OkLogger {

    private static final String TAG = "OkGo";
    private static boolean isLogEnable = true;

    public static void debug(boolean isEnable) {
        isLogEnable = isEnable;
    }

    public static void d(String message) {
        d(TAG, message);
    }

    public static void d(String tag, String message) {
        if (isLogEnable) Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        if (isLogEnable) Log.i(tag, String.valueOf(message));
    }

    public static void e(String message) {
        if (isLogEnable) Log.e(TAG, String.valueOf(message));
    }
}
