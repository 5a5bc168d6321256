/*
 * Checks user input for a phone number, a phone code and an email, and shows a short localized
 * toast when a value fails. Each method returns true on success and false after showing its toast,
 * so a caller can stop on false.
 */
package com.obdetra.sport.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.obdetra.sport.R;

public class ValidToastUtil {

    public static boolean phone(Context context, String value) {
        if (ValidateUtil.mobile(value))
            return true;
        else {
            Toast.makeText(context, context.getText(R.string.valid_error_phone), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public static boolean phoneCode(Context context, String value) {
        // Any non-empty string that TextUtils.isDigitsOnly accepts passes; null or "" fails.
        if (value != null && value.length() > 0 && TextUtils.isDigitsOnly(value))
            return true;
        else {
            Toast.makeText(context, context.getText(R.string.valid_error_phone_code), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public static boolean email(Context context, String value) {
        if (ValidateUtil.email(value))
            return true;
        else {
            Toast.makeText(context, context.getText(R.string.valid_error_email), Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
