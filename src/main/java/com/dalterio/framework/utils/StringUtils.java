/*
 * Checks phone numbers and masks them for display.
 */
package com.dalterio.framework.utils;

/**
 * 字符串工具
 */
public class StringUtils {

    /** 手机号：1 开头，第二位 3-9，共 11 位 */
    public static boolean isMobile(String text) {
        return text != null && text.matches("1[3-9]\\d{9}");
    }

    /** 13812345678 -> 138****5678 */
    public static String maskPhone(String phone) {
        // Keeps the first three and last four characters; null or text shorter than four
        // characters throws.
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }
}
