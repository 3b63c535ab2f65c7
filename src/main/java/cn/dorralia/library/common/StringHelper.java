/*
 * Small string helpers that treat null as empty for display, masking, parsing and copying to the
 * clipboard.
 */
package cn.dorralia.library.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 字符串工具
 */
public class StringHelper {

    /**
     * null 或空串
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * 显示用字符串，null 显示为空串
     */
    public static String getShowStr(String str) {
        return str == null ? "" : str;
    }

    /**
     * 隐藏手机号中间四位，如 138****5678；不足 11 位的原样返回
     */
    public static String setHidePhone(String phone) {
        // Exactly 11 characters, such as 13812345678, give 138****5678; longer input keeps
        // everything from index 7, so the characters at indexes 3 to 6 are the ones replaced.
        if (isEmpty(phone) || phone.length() < 11) {
            return getShowStr(phone);
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * 隐藏邮箱用户名，保留前面最多三位（不超过一半），如 abc****@example.com
     */
    public static String setHideEmail(String email) {
        if (isEmpty(email)) {
            return getShowStr(email);
        }
        int at = email.indexOf('@');
        // Text with no @, or with @ as its first character, is returned unchanged.
        if (at <= 0) {
            return email;
        }
        // Keeps half the name, clamped to between 1 and 3 characters: a 2-character name keeps 1,
        // an 8-character name keeps 3, and a 1-character name keeps its only character.
        int keep = Math.max(1, Math.min(3, at / 2));
        return email.substring(0, keep) + "****" + email.substring(at);
    }

    /**
     * 转 int，不是数字时为 0
     */
    public static int stringToInt(String str) {
        if (isEmpty(str)) {
            return 0;
        }
        try {
            // Text beyond the int range also throws NumberFormatException and so gives 0.
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 试卷类型字母转文字：A 作业，B 测试，C 试卷，D 资料（与 1 作业、2 测试、3 试卷、4 资料 同序）；
     * 其他原样显示
     */
    public static String letterToText(String letter) {
        if (isEmpty(letter)) {
            return "";
        }
        // Trimming and upper-casing let " b " match B; unmatched input is returned untrimmed.
        switch (letter.trim().toUpperCase()) {
            case "A":
                return "作业";
            case "B":
                return "测试";
            case "C":
                return "试卷";
            case "D":
                return "资料";
            default:
                return letter;
        }
    }

    /**
     * 比较两个字符串，两个都为 null 时相等
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * 复制到剪贴板
     */
    public static void copy(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // A null text is copied as an empty string.
            clipboard.setPrimaryClip(ClipData.newPlainText("text", getShowStr(text)));
        }
    }
}
