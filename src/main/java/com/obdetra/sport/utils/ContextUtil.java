/*
 * Gives the user feedback through short toasts and copies text to the clipboard. Server error
 * codes and request exceptions are each mapped to a localized message resource, and both error
 * methods end in showToastShort, which resolves the resource through the given context.
 */
package com.obdetra.sport.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.obdetra.sport.R;

import java.net.ConnectException;
import java.net.UnknownHostException;

import org.xutils.common.util.LogUtil;

/**
 * 用户在view里面的后台操作
 */
public class ContextUtil {

    /**
     * 显示网络交互错误信息
     * @param code 错误码
     * @param context  上下文
     */
    public static void showNetRequestError(int code, Context context) {
        // Codes not listed keep this default; note that -1 maps to a different resource,
        // unknown_error, and -103 and -114 share one message.
        int resId = R.string.error_unknown;
        switch (code) {
            case -1:
                resId = R.string.unknown_error;
                break;
            case -2:
                resId = R.string.format_error;
                break;
            case -3:
                resId = R.string.token_error;
                break;
            case -5:
                resId = R.string.sms_sent_too_often;
                break;
            case -101:
                resId = R.string.email_error;
                break;
            case -102:
                resId = R.string.email_has_already;
                break;
            case -104:
                resId = R.string.email_non_existent;
                break;
            case -301:
                resId = R.string.error_email_send_fail;
                break;
            case -105:
                resId = R.string.code_non;
                break;
            case -106:
                resId = R.string.picture_format_error;
                break;
            case -107:
                resId = R.string.user_non_existent;
                break;
            case -108:
                resId = R.string.file_upload_failure;
                break;
            case -109:
                resId = R.string.device_non_existent;
                break;
            case -110:
                resId = R.string.error_third_party_account_has_bound_other_accounts;
                break;
            case -111:
                resId = R.string.error_invalid_mobile_phone_number;
                break;
            case -112:
                resId = R.string.error_verification_code_error_or_expired;
                break;
            case -113:
                resId = R.string.error_the_phone_number_already_exist;
                break;
            case -103:
            case -114:
                resId = R.string.email_or_password_error;
                break;
        }
        showToastShort(context, resId);
    }

    /**
     * 显示网络交互错误信息
     * @param throwable 错误异常类
     * @param context   上下文
     */
    public static void showNetRequestError(Throwable throwable, Context context) {
        // The message is logged first, even when no toast follows.
        LogUtil.e(throwable.getMessage());
        // Returns without a toast when the context is null, the exception has no message, or the
        // message contains either of the two fragments; a null message skips the toast even for an
        // UnknownHostException.
        if (context == null || throwable.getMessage() == null ||
                throwable.getMessage().contains("not attached to Activity") ||
                throwable.getMessage().contains("on a null object reference"))
            return;

        int resId = R.string.error_unknown;
        // The exact unreachable-network message or an UnknownHostException gives the unreachable
        // text, a ConnectException gives the server connection text, and anything else keeps
        // error_unknown.
        if ("Network is unreachable".equals(throwable.getMessage()) ||
                throwable instanceof UnknownHostException) {
            resId = R.string.error_network_is_unreachable;
        } else if (throwable instanceof ConnectException) {
            resId = R.string.error_collect_server_fail;
        }
        showToastShort(context, resId);
    }

    /**
     * 显示短时间吐司
     * @param context   上下文对象
     * @param resId     要显示文字
     */
    public static void showToastShort(Context context, int resId) {
        // The context must be non-null here; the code-based showNetRequestError passes its context
        // through without checking.
        Toast.makeText(context, context.getResources().getString(resId), Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示长时间吐司
     * @param context   上下文对象
     * @param resId     要显示文字
     */
    public static void showToastLong(Context context, int resId) {
        Toast.makeText(context, context.getResources().getString(resId), Toast.LENGTH_LONG).show();
    }

    /**
     * 复制内容
     * @param context   上下文对象
     * @param content   复制内容
     */
    public static void copy(Context context, String content){
        // Null content is ignored, while an empty string still replaces the clipboard content; the
        // clip label is fixed text.
        if (content == null) {
            return;
        }
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("newPlainTextLabel", content));
    }
}
