/*
 * Converts dp values to pixels.
 */
package cn.dorralia.library.common;

import android.content.Context;

/**
 * 尺寸转换工具
 */
public class DensityUtils {

    /**
     * dp 转 px，四舍五入
     */
    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: 1.5dp at density 3 gives 4.5 + 0.5 =
        // 5px.
        return (int) (dpValue * scale + 0.5f);
    }
}
