/*
 * Whole-string regex checks on input text.
 */
package com.jalvario.schoolinhand.util;

import java.util.regex.Pattern;

/**
 * 输入检查
 */
public class RegexTools {

    /** 含有中文、字母、数字以外的字符时为 true */
    public static boolean hasNonChineseEnglishNum(String text) {
        // The * also matches the empty string, so "" returns false.
        return !Pattern.matches("[\\u4e00-\\u9fa5a-zA-Z0-9]*", text);
    }

    /** 是否为手机号 */
    public static boolean isMobileNO(String mobile) {
        // Exactly 11 digits: a 1, then 3 to 9, then nine more digits.
        return Pattern.matches("1[3-9]\\d{9}", mobile);
    }
}
