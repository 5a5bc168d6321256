package cn.calrotra.walle.ble.utils;

/**
 * Settings of the walle BLE library: whether LogUtil logs, and the text put before each message.
 */
public class WalleBleConfig {
    private static final boolean DEBUG = true;
    private static final String LOG_TAG = "WalleBle: ";

    public static boolean isDebug() {
        return DEBUG;
    }

    public static String getLogTag() {
        return LOG_TAG;
    }
}
