/*
 * Forwards messages to android.util.Log at the matching level only while WalleBleConfig.isDebug()
 * returns true; otherwise each call does nothing.
 */
package cn.calrotra.walle.ble.utils;

import android.util.Log;

public class LogUtil {

    public static void d(String tag, String message) {
        if (WalleBleConfig.isDebug()) {
            // The caller's tag stays the Log tag, and the configured log tag is prepended to the
            // message text.
            Log.d(tag, WalleBleConfig.getLogTag()+message);
        }
    }

    public static void i(String tag, String message) {
        if (WalleBleConfig.isDebug()) {
            Log.i(tag, WalleBleConfig.getLogTag()+message);
        }
    }

    public static void w(String tag, String message) {
        if (WalleBleConfig.isDebug()) {
            Log.w(tag, WalleBleConfig.getLogTag()+message);
        }
    }

    public static void e(String tag, String message) {
        if (WalleBleConfig.isDebug()) {
            Log.e(tag, WalleBleConfig.getLogTag()+message);
        }
    }
}
