/*
 * Checks strings against a mobile-number pattern and an email pattern, and null never matches
 * either.
 */
package com.obdetra.sport.utils;

import java.util.regex.Pattern;

/**
 * 手机号、邮箱格式判断
 */
public class MobileUtil {
    /** 11 位手机号：1 开头，第二位 3 到 9 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isMobile(String value) {
        return value != null && MOBILE.matcher(value).matches();
    }

    public static boolean isEmail(String value) {
        return value != null && EMAIL.matcher(value).matches();
    }
}
