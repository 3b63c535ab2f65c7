/*
 * Keeps the application context given to init for toasts shown without a caller's context, and
 * builds resource URLs from HttpUtils.cloundUrl.
 */
package cn.dorralia.mooc.utils;

import android.content.Context;
import android.widget.Toast;

import cn.dorralia.mooc.net.HttpUtils;

/**
 * 全局 Toast（使用 Application 的 Context，Application 中 init），以及资源地址拼接
 */
public class Toastor {

    private static Context sContext;

    public static void init(Context context) {
        // Storing the application context keeps an activity out of this static field; init must
        // run before showToast or showLongToast.
        sContext = context.getApplicationContext();
    }

    public static void showToast(String msg) {
        Toast.makeText(sContext, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(String msg) {
        Toast.makeText(sContext, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 图片、视频、案例等资源的播放/预览地址：资源ID位于存储服务器下
     */
    public static String getAliyunUrl(String resId) {
        // Plain concatenation with no separator added between base and ID.
        return HttpUtils.cloundUrl + resId;
    }
}
