package cn.dorralia.mooc.utils;

import cn.dorralia.library.common.StringHelper;

/**
 * 计数文字加减
 */
public class StringUtils {

    public enum TotalType {
        PLUS, MINUS
    }

    /**
     * Adds or takes one from a count shown as text, such as a like counter. A text that is not a
     * number counts as 0, and the result never goes below 0.
     */
    public static String getStringNumber(TotalType type, String number) {
        int count = StringHelper.stringToInt(number);
        count = (type == TotalType.PLUS) ? count + 1 : count - 1;
        return String.valueOf(Math.max(count, 0));
    }
}
