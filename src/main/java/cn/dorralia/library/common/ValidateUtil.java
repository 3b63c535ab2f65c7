/*
 * Checks input against a fixed format.
 */
package cn.dorralia.library.common;

import java.util.regex.Pattern;

/**
 * 输入校验工具
 */
public class ValidateUtil {

    /** 11 位手机号，1 开头，第二位 3-9 */
    private static final Pattern MOBILE_PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isMobilePhone(String phone) {
        // Null gives false; matches() needs the whole string to fit, so surrounding spaces fail.
        return phone != null && MOBILE_PHONE.matcher(phone).matches();
    }
}
