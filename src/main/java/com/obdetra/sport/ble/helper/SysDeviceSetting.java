/*
 * Sends the bracelet's stored settings to it, but only when a bracelet is saved and BleUtil
 * reports the GATT link as connected; otherwise nothing is sent. The steps run in a fixed order:
 * two on/off switches read from AppSP go out first. Then come the sedentary reminder and
 * do-not-disturb windows, whose begin and end times are stored as "hour:minute" strings and are
 * split into four integers for CmdHelper. Each command is addressed by the saved bracelet's name.
 */
package com.obdetra.sport.ble.helper;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

import cn.calrotra.walle.ble.utils.BleUtil;

import com.obdetra.sport.bean.BleBracelet;
import com.obdetra.sport.sp.AppSP;
import com.obdetra.sport.sp.BleBraceletSP;

import org.xutils.common.util.LogUtil;

public class SysDeviceSetting {
    public static void sysNB202(Context context) {
        BleBracelet bleBracelet = BleBraceletSP.getBleBracelet(context);
        if (null != bleBracelet) {
            if (BleUtil.getConnectStatus(context) == BluetoothGatt.STATE_CONNECTED) {
                LogUtil.d("正在同步抬腕亮屏设置");
                CmdHelper.brightenTheScreen(context, bleBracelet.getName(), AppSP.getBoolean(context, "brightenTheScreen", false));

                LogUtil.d("正在同步蓝牙连开提醒设置");
                CmdHelper.antiLost(context, bleBracelet.getName(), AppSP.getBoolean(context, "notifyBluetoothDisconnect", false));

                LogUtil.d("正在同步久坐提醒设置");
                String sedentaryReminderBegin = AppSP.getSedentaryReminderBeginTime(context);
                String sedentaryReminderEnd = AppSP.getSedentaryReminderEndTime(context);
                // Each stored time must contain a colon, as in "22:30", which gives hour 22 and
                // minute 30. A value with no colon yields a one-element array, so index 1 throws
                // ArrayIndexOutOfBoundsException, and a non-numeric part makes Integer.valueOf
                // throw NumberFormatException.
                String[] beginTimes = sedentaryReminderBegin.split(":");
                String[] endTimes = sedentaryReminderEnd.split(":");
                // If the switch was never saved it defaults to false, but the time window is still
                // sent with it.
                boolean isPermit = AppSP.getBoolean(context, "notifySedentaryReminder", false);
                CmdHelper.sedentaryReminder(context, bleBracelet.getName(), isPermit,
                        Integer.valueOf(beginTimes[0]), Integer.valueOf(beginTimes[1]),
                        Integer.valueOf(endTimes[0]), Integer.valueOf(endTimes[1]));

                LogUtil.d("正在同步勿扰模式设置");
                String notifyDoNotDisturbBegin = AppSP.getNotifyDoNotDisturbBeginTime(context);
                String notifyDoNotDisturbEnd = AppSP.getNotifyDoNotDisturbEndTime(context);
                // Uses the same "hour:minute" format and failure cases as the sedentary times
                // above.
                String[] begins = notifyDoNotDisturbBegin.split(":");
                String[] ends = notifyDoNotDisturbEnd.split(":");
                boolean isPermitDoNotDisturb = AppSP.getBoolean(context, "notifyDoNotDisturb", false);
                CmdHelper.doNotDisturb(context, bleBracelet.getName(), isPermitDoNotDisturb,
                        Integer.valueOf(begins[0]), Integer.valueOf(begins[1]),
                        Integer.valueOf(ends[0]), Integer.valueOf(ends[1]));
            }
        }
    }
}
