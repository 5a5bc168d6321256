/*
 * Checks whether a service with the given class name appears among the services ActivityManager
 * reports as running, returning false when the context or activity service is missing.
 */
package cn.calrotra.walle.ble.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ToolUtil {

    public static boolean isServiceRunning(String serviceName, Context context) {
        if (context == null) {
            return false;
        }

        Object objectService = context.getSystemService(Context.ACTIVITY_SERVICE);
        if (objectService == null) {
            return false;
        }

        ActivityManager activityManager = (ActivityManager) objectService;
        // Only the first 100 running services are checked, so a match beyond that count reports
        // false.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(100);

        boolean isRunning = false;
        for (ActivityManager.RunningServiceInfo info : serviceList) {
            // The names must match exactly, case included.
            if (info.service.getClassName().equals(serviceName)) {
                isRunning = true;
                break;
            }
        }

        return isRunning;
    }
}
