/*
 * Checks strings against whole-string regular expressions; each check returns false for null, and
 * also for the empty string because every pattern needs at least one digit.
 */
package com.android.pwel.pwel.util;

/**
 * 字符串的检查
 */
public class StringUtils {

    public static boolean isNumeric(String str) {
        return str != null && str.matches("\\d+");
    }

    public static boolean isFloat(String str) {
        // Digits are needed on both sides of the dot, so "3", "3." and ".5" all fail, and no sign
        // is accepted.
        return str != null && str.matches("\\d+\\.\\d+");
    }

    /** 手机号: 1开头的11位数字 */
    public static boolean phoneCheck(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }
}
