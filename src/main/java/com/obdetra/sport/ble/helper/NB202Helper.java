/*
 * Turns app actions into bracelet command packets and writes them. Every public method reduces its
 * arguments to a command constant and a list of ints, and send passes them to packet from
 * NB202Protocol. It then hands the bytes to BleUtil.write, which queues them on the walle service.
 * Dates are flattened by time and booleans by flag. Nothing here waits for or reads a reply.
 */
package com.obdetra.sport.ble.helper;

import android.content.Context;

import cn.calrotra.walle.ble.utils.BleUtil;

import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Date;

import static com.obdetra.sport.ble.helper.NB202Protocol.*;

/**
 * NB202 命令：每个方法组一个请求包（NB202Protocol），经 walle 库写给手环
 */
public class NB202Helper {

    /**
     * The result of BleUtil.write is not checked, so a command issued while no bracelet is
     * connected is dropped with no signal to the caller.
     */
    private static void send(Context context, int command, int... params) {
        BleUtil.write(context, packet(command, params));
    }

    /**
     * Turns a switch into 1 for on or 0 for off, the form every toggle command below sends.
     */
    private static int flag(boolean on) {
        return on ? 1 : 0;
    }

    /** yy MM dd HH mm ss of the date. */
    private static int[] time(Date date) {
        // Uses the default time zone and locale of Calendar.getInstance. Calendar.MONTH counts
        // from 0, so the first month gives 0 + 1 = 1. The year is sent as its offset from 2000.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return new int[]{c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
    }

    /**
     * readBattery and readVersionInfo send the bare command with no parameters.
     */
    public static void readBattery(Context context) {
        send(context, BATTERY);
    }

    public static void readVersionInfo(Context context) {
        send(context, VERSION);
    }

    /** 读取 date 之后的整点运动和心率记录，以及今天的实时数据 */
    public static void readStep(Context context, Date date) {
        // Only the first five fields, year through minute, are sent; the seconds are dropped.
        int[] t = time(date);
        send(context, STEP, t[0], t[1], t[2], t[3], t[4]);
    }

    /** 读取 date 之后的睡眠记录 */
    public static void readSleep(Context context, Date date) {
        // Same five-field start time as readStep, sent under the SLEEP command.
        int[] t = time(date);
        send(context, SLEEP, t[0], t[1], t[2], t[3], t[4]);
    }

    public static void measurementHR(Context context, boolean open) {
        send(context, MEASURE_HR, flag(open));
    }

    public static void findBracelet(Context context) {
        send(context, FIND_BRACELET);
    }

    public static void remoteCamera(Context context, boolean open) {
        send(context, CAMERA, flag(open));
    }

    public static void syncTime(Context context) {
        // Sends all six fields of the current local time, seconds included.
        send(context, SYNC_TIME, time(new Date()));
    }

    public static void brightenTheScreen(Context context, boolean open) {
        send(context, BRIGHTEN, flag(open));
    }

    public static void clear(Context context) {
        send(context, CLEAR);
    }

    public static void reset(Context context) {
        send(context, RESET);
    }

    public static void antiLost(Context context, boolean open) {
        send(context, ANTI_LOST, flag(open));
    }

    /** 消息提醒：文字按 UTF-8 截到 NOTIFY_TEXT_MAX 字节以内（不截断字符） */
    public static void notify(Context context, int type, String info) {
        Charset utf8 = Charset.forName("UTF-8");
        int end = info.length();
        // end counts chars and drops one per pass until the encoded prefix fits. With a limit of
        // 10, four 3-byte characters (12 bytes) fall to three, leaving 9 bytes. An empty info
        // skips the loop and sends the type alone.
        while (info.substring(0, end).getBytes(utf8).length > NOTIFY_TEXT_MAX) {
            end--;
        }
        byte[] text = info.substring(0, end).getBytes(utf8);
        int[] params = new int[1 + text.length];
        params[0] = type;
        for (int i = 0; i < text.length; i++) {
            // Each byte is stored as its signed int value, so bytes above 0x7F, such as those of
            // multi-byte characters, appear as negative ints in params.
            params[1 + i] = text[i];
        }
        send(context, NOTIFY, params);
    }

    public static void doNotDisturb(Context context, boolean open, int startHour, int startMinute, int endHour, int endMinute) {
        // The on flag comes first, then the start and end hour and minute, passed through without
        // range checks.
        send(context, DO_NOT_DISTURB, flag(open), startHour, startMinute, endHour, endMinute);
    }

    public static void sedentaryReminder(Context context, boolean open, int startHour, int startMinute, int endHour, int endMinute) {
        send(context, SEDENTARY, flag(open), startHour, startMinute, endHour, endMinute);
    }

    /** cycleStr: 8 bits as text, "0" then Sunday ... Monday */
    public static void clock(Context context, int clockId, boolean open, int hour, int minute, String cycleStr) {
        // Integer.parseInt with radix 2 turns the bit text into one int: "01000001" gives 65. Text
        // that is not binary throws NumberFormatException before anything is sent.
        send(context, CLOCK, clockId, flag(open), hour, minute, Integer.parseInt(cycleStr, 2));
    }

    public static void setUserInfo(Context context, int sex, int age, int heightCm, int weightKg, boolean imperial, int heightCm2, int weightKg2, int targetStep) {
        // targetStep is sent as three ints: targetStep >> 16, targetStep >> 8 and targetStep
        // itself. For 10000 these are 0, 39 and 10000, whose low bytes are 0, 39 and 16. The
        // second height and weight follow the imperial flag exactly as given.
        send(context, USER_INFO, sex, age, heightCm, weightKg, flag(imperial), heightCm2, weightKg2,
                targetStep >> 16, targetStep >> 8, targetStep);
    }
}
