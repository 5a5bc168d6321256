/*
 * Routes bracelet commands to NB202Helper when the device name is one of two recognised models,
 * and does nothing for any other name. Each command method except clock takes the name from its
 * caller and forwards its arguments unchanged. The only extras are that readStepOfToday supplies
 * the current date and notify logs the message length. clock instead looks up the saved bracelet
 * through BleBraceletSP and turns its repeat settings into an eight-character bit string before
 * forwarding. No state is kept between calls.
 */
package com.obdetra.sport.ble.helper;

import android.content.Context;

import com.obdetra.sport.bean.BleBracelet;
import com.obdetra.sport.sp.BleBraceletSP;

import java.util.Date;

import org.xutils.common.util.LogUtil;

public class CmdHelper {
    public static void readBattery(Context context, String name) {
        if (isNB202(name)) {
            NB202Helper.readBattery(context);
        }
    }

    /**
     * Exact, case-sensitive comparison against "BY22" and "NB202". A null name yields false
     * because equals is called on the literals, so every command quietly does nothing for null.
     */
    public static boolean isNB202(String name) {
        return "BY22".equals(name) || "NB202".equals(name);
    }

    public static void readVersionInfo(Context context, String name) {
        if (isNB202(name)) {
            NB202Helper.readVersionInfo(context);
        }
    }

    public static void readStepOfToday(Context context, String name) {
        if (isNB202(name)) {
            // Today's count uses the same step read as a historical query, with the current moment
            // as its date.
            NB202Helper.readStep(context, new Date());
        }
    }

    public static void readHistoricalStep(Context context, String name, Date date) {
        if (isNB202(name)) {
            NB202Helper.readStep(context, date);
        }
    }

    public static void readHistoricalSleep(Context context, String name, Date date) {
        if (isNB202(name)) {
            NB202Helper.readSleep(context, date);
        }
    }


    public static void measurementHR(Context context, String name, boolean open) {
        if (isNB202(name)) {
            NB202Helper.measurementHR(context, open);
        }
    }

    public static void findBracelet(Context context, String name) {
        if (isNB202(name)) {
            NB202Helper.findBracelet(context);
        }
    }

    public static void remoteCamera(Context context, String name, boolean open) {
        if (isNB202(name)) {
            NB202Helper.remoteCamera(context, open);
        }
    }

    public static void syncTime(Context context, String name) {
        if (isNB202(name)) {
            NB202Helper.syncTime(context);
        }
    }

    /**
     * 打开或关闭屏幕常亮
     *
     * @param open true 打开   false  关闭
     */
    public static void brightenTheScreen(Context context, String name, boolean open) {
        if (isNB202(name)) {
            NB202Helper.brightenTheScreen(context, open);
        }
    }

    public static void clear(Context context, String name) {
        if (isNB202(name)) {
            NB202Helper.clear(context);
        }
    }

    public static  void reset(Context context, String name) {
        if (isNB202(name)) {
            NB202Helper.reset(context);
        }
    }

    public static void antiLost(Context context, String name, boolean open) {
        if (isNB202(name)) {
            NB202Helper.antiLost(context, open);
        }
    }

    public static void notify(Context context, String name, int type, String info) {
        if (isNB202(name)) {
            // info must not be null here, because its length is read for the log before
            // forwarding.
            LogUtil.d("消息长度为：" + info.length());
            NB202Helper.notify(context, type, info);
        }
    }

    public static void doNotDisturb(Context context, String name, boolean open, int startHour, int startMinute, int endHour, int endMinute) {
        if (isNB202(name)) {
            NB202Helper.doNotDisturb(context, open, startHour, startMinute, endHour, endMinute);
        }
    }

    public static void sedentaryReminder(Context context, String name, boolean open, int startHour, int startMinute, int endHour, int endMinute) {
        if (isNB202(name)) {
            NB202Helper.sedentaryReminder(context, open, startHour, startMinute, endHour, endMinute);
        }
    }

    /**
     * Unlike the other commands, the model comes from the bracelet stored through BleBraceletSP.
     * With nothing saved, the call returns without sending.
     */
    public static void clock(Context context, int clockId, boolean open, int hour, int minute, int cycleType, String cycle) {
        LogUtil.d("clockId:" + clockId + " isOpen:" + open + " repeatType:" + cycleType + " repeatContent:" + cycle);
        BleBracelet bleBracelet = BleBraceletSP.getBleBracelet(context);
        if (bleBracelet == null) {
            return;
        }
        if (isNB202(bleBracelet.getName())) {
            String cycleStr = "";
            if (!open) {
                cycleStr = "00000000";
            }
            // cycleType 0, 1 and 2 map to fixed patterns: no bits set, the low seven bits set, and
            // the low five bits set.
            switch (cycleType) {
                case 0:
                    cycleStr = "00000000";
                    break;
                case 1:
                    cycleStr = "01111111";
                    break;
                case 2:
                    cycleStr = "00011111";
                    break;
                case 3:
                    // cycle is a comma-separated list of weekday indexes 0 to 6. An empty or
                    // non-numeric entry makes parseInt throw NumberFormatException, while
                    // out-of-range entries set no bit and duplicates set the same bit again.
                    String[] dates = cycle.split(",");
                    // one bit per weekday, highest weekday first
                    String days = "";
                    // Each index i ends up at position i counted from the right. For example,
                    // cycle "1,3" builds 0001010.
                    for (int i = 0; i < 7; i++) {
                        boolean jump = false;
                        for (String date : dates) {
                            if (Integer.parseInt(date) == i) {
                                jump = true;
                                break;
                            }
                        }
                        if (jump) {
                            days = "1" + days;
                        } else {
                            days = "0" + days;
                        }
                    }
                    // The leading zero brings the result to eight characters, the same length as
                    // the fixed patterns; "1,3" becomes 00001010.
                    cycleStr = "0" + days;
                    break;
            }
            NB202Helper.clock(context, clockId, open, hour, minute, cycleStr);
        }
    }

    public static void setUserInfo(Context context, String name, int sex, int age, int heightCm, int weightKg, boolean imperial, int heightCm2, int weightKg2, int targetStep) {
        if (isNB202(name)) {
            // Both height and weight pairs, the imperial flag and the step target go through in
            // the same order as received.
            NB202Helper.setUserInfo(context, sex, age, heightCm, weightKg, imperial, heightCm2, weightKg2, targetStep);
        }
    }

}
