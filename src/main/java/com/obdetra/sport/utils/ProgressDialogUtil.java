/*
 * Keeps a single app-wide loading dialog in a static field, so each show replaces the previous
 * dialog.
 */
package com.obdetra.sport.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框，同一时间只显示一个
 */
public class ProgressDialogUtil {
    /**
     * Holds the Activity context the dialog was built with until dimiss is called.
     */
    private static ProgressDialog progressDialog;

    /**
     * 显示加载对话框（先关闭已显示的）
     * @param context   Activity 上下文
     * @param resId     提示文字
     */
    public static void show(Context context, int resId) {
        // Closing the old dialog first keeps at most one on screen.
        dimiss();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(resId));
        progressDialog.show();
    }

    /**
     * 关闭加载对话框；没有显示时什么也不做
     */
    public static void dimiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next show always builds a fresh
        // one.
        progressDialog = null;
    }
}
