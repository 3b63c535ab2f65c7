package cn.dorralia.library.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化工具
 */
public class DateHelper {

    public static final String SDF_YYYY_MM_DD = "yyyy-MM-dd";
    public static final String SDF_YYYYMMDD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";

    /**
     * Formats a time given in epoch milliseconds (as a number string) with the pattern. A null
     * time gives "", and a text that is not a number is returned as it is.
     */
    public static String timeToString(String pattern, String time) {
        if (StringHelper.isEmpty(time)) {
            return "";
        }
        long millis;
        try {
            millis = Long.parseLong(time.trim());
        } catch (NumberFormatException e) {
            return time;
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
