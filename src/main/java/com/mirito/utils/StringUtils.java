/*
 * Validates phone numbers, email addresses and six-digit passwords by regex, and masks personal
 * data for display.
 */
package com.mirito.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 字符串的校验和脱敏显示
 */
public class StringUtils {

    /**
     * Matches eleven digits that start with 1, with a second digit from 3 to 9.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern DEAL_PASSWORD = Pattern.compile("^\\d{6}$");

    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE.matcher(text).matches();
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    /** 交易密码：6 位数字 */
    public static boolean isDealPassword(String text) {
        return text != null && DEAL_PASSWORD.matcher(text).matches();
    }

    /** 身份证号只露前 3 位和后 4 位 */
    public static String formatIdNo(String idNo) {
        return mask(idNo, 3, 4);
    }

    /** 真实姓名只露最后一个字 */
    public static String formatRealName(String name) {
        return mask(name, 0, 1);
    }

    /** 邮箱只露用户名的前 2 位和域名 */
    public static String formatEmail(String email) {
        if (TextUtils.isEmpty(email) || email.indexOf('@') < 0) {
            return email;
        }
        int at = email.indexOf('@');
        return mask(email.substring(0, at), 2, 0) + email.substring(at);
    }

    /** 用户名只露第一个字 */
    public static String formatName(String name) {
        return mask(name, 1, 0);
    }

    private static String mask(String text, int head, int tail) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        if (text.length() <= head + tail) {
            head = Math.min(head, text.length() - 1);
            tail = 0;
        }
        StringBuilder builder = new StringBuilder(text.substring(0, head));
        for (int i = head; i < text.length() - tail; i++) {
            builder.append('*');
        }
        return builder.append(text.substring(text.length() - tail)).toString();
    }
}
