/*
 * Each method returns MobileUtil's verdict on the value as it stands, adding no check of its own.
 */
package com.obdetra.sport.utils;

/**
 * 输入校验，规则同 MobileUtil
 */
public class ValidateUtil {

    public static boolean email(String value) {
        return MobileUtil.isEmail(value);
    }

    public static boolean mobile(String value) {
        return MobileUtil.isMobile(value);
    }
}
