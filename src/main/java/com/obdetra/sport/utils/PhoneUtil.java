/*
 * Reads device and app details: the Android ID, the version code and name, and whether GPS is on.
 */
package com.obdetra.sport.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * 手机信息
 */
public class PhoneUtil {

    /**
     * 设备的 Android ID，作为上传数据的 phoneId
     */
    public static String getAndroidID(Context context) {
        // Read from Settings.Secure for the given context's ContentResolver.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 应用版本号 versionCode
     */
    public static int getAppVersionCode(Context context) {
        try {
            // Reads this app's own package info; the version code falls back to 0 if the lookup
            // fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 应用版本名 versionName
     */
    public static String getAppVersionName(Context context) {
        // Delegates to StringUtil.getVersionName.
        return StringUtil.getVersionName(context);
    }

    /**
     * GPS 是否打开
     */
    public static boolean isOpenGPS(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Reports only the GPS provider, not network location.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
