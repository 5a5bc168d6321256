/*
 * Turns alarm repeat settings into display text. A repeat code from 0 to 3 selects a localized
 * label, and code 3 (custom) carries a comma-separated list of weekday indexes with Monday as 0
 * and Sunday as 6. getCountdown converts a 12-hour time with an AM/PM flag into 24-hour form, then
 * dispatches by repeat code to one of three private calculators. Each calculator reads the current
 * clock itself, counts minutes to the next ring, and renders them as whole days, or as hours and
 * minutes, followed by a localized suffix. Custom countdowns use getLastWeekDays to jump ahead to
 * the next selected weekday.
 */
package com.obdetra.sport.utils;

import android.content.Context;
import android.text.TextUtils;

import com.obdetra.sport.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ClockUtil {
    /**
     * 获取重复星期名字
     * @param context 上下文对象
     * @return  重复星期名字列表
     */
    public static List<String> getRepeatName(Context context) {
        // List order matters: each index equals a repeat code (0 once, 1 every day, 2 working day,
        // 3 custom), which getRepeatName(context, repeat, customWeek) relies on.
        List<String> repeatNames = new ArrayList<>();
        repeatNames.add(context.getResources().getString(R.string.ringing_only_once));
        repeatNames.add(context.getResources().getString(R.string.every_day));
        repeatNames.add(context.getResources().getString(R.string.working_day));
        repeatNames.add(context.getResources().getString(R.string.custom));
        return repeatNames;
    }

    /**
     * 获取重复星期名字
     * @param context   上下文对象
     * @param repeat    标准对象
     * @param customWeek    自定义星期
     * @return  该标准对应的重复星期名字
     */
    public static String getRepeatName(Context context, Integer repeat, String customWeek) {
        // A null repeat code gives null rather than a label.
        if (repeat == null) {
            return null;
        }
        // 自定义周期，需要进一步判断是哪一个星期
        if (repeat == 3) {
            return getRepeatWeekName(context, customWeek);
        } else {
            // Codes 0 to 2 index the label list above directly.
            return getRepeatName(context).get(repeat);
        }
    }

    /**
     * 获取重复星期名字
     * @param context   上下文对象
     * @param customWeek    自定义星期
     * @return  该标准对应的重复星期名字
     */
    public static String getRepeatWeekName(Context context, String customWeek) {
        // A null or empty selection yields an empty string before any splitting.
        if (TextUtils.isEmpty(customWeek)) {
            return "";
        }

        // Each token is parsed as an integer and mapped to a weekday name, so "0,2,4" gives the
        // week_day1, week_day3 and week_day5 names joined by commas; tokens outside 0 to 6 add
        // nothing.
        String[] week = customWeek.split(",");
        StringBuilder customWeekName = new StringBuilder();
        for (String day : week) {
            switch (Integer.valueOf(day)) {
                case 0:
                    customWeekName.append(context.getString(R.string.week_day1));
                    customWeekName.append(",");
                    break;
                case 1:
                    customWeekName.append(context.getString(R.string.week_day2));
                    customWeekName.append(",");
                    break;
                case 2:
                    customWeekName.append(context.getString(R.string.week_day3));
                    customWeekName.append(",");
                    break;
                case 3:
                    customWeekName.append(context.getString(R.string.week_day4));
                    customWeekName.append(",");
                    break;
                case 4:
                    customWeekName.append(context.getString(R.string.week_day5));
                    customWeekName.append(",");
                    break;
                case 5:
                    customWeekName.append(context.getString(R.string.week_day6));
                    customWeekName.append(",");
                    break;
                case 6:
                    customWeekName.append(context.getString(R.string.week_day7));
                    customWeekName.append(",");
                    break;
            }
        }
        // Drops the trailing comma the loop leaves after the last name.
        return customWeekName.substring(0, customWeekName.length() - 1);
    }

    /**
     *  获取倒计时
     * @param context   上下文对象
     * @param time  时间
     * @param isAm  是否是上午
     * @param repeat    标准
     * @param customWeek    自定义
     * @return      当前时间到时间差描述
     */
    public static String getCountdown(Context context, String time, boolean isAm, int repeat, String customWeek) {
        // time is expected as "h:mm"; taking hour % 12 turns 12 into 0, so 12:30 with isAm is 0:30
        // and without it becomes 12:30.
        String[] split = time.split(":");
        int hour = Integer.valueOf(split[0]) % 12;
        int minute = Integer.valueOf(split[1]);
        // 下午时间转为24小时制
        if (!isAm) {
            hour = hour + 12;
        }
        // Codes 0 and 1 share one calculation, the next occurrence of the time today or tomorrow;
        // unknown codes give an empty string.
        switch (repeat) {
            case 0:
            case 1:
                return getCountdownByOnce(context, hour, minute);
            case 2:
                return getCountdownByWorkday(context, hour, minute);
            case 3:
                return getCountdownByCustom(context, hour, minute, customWeek);
            default:
                return "";
        }
    }

    /**
     * 获取距离只响一次间隔
     * @param context   上下文
     * @param hour  当前设置时
     * @param minute    当前设置分
     * @return      只响一次间隔
     */
    private static String getCountdownByOnce(Context context, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);

        int timeMinute;
        // An equal hour and minute counts as already passed, so an alarm at the current minute is
        // a full day ahead. Example: now 22:10, alarm 07:05 gives (7 - 22 + 24) * 60 + 5 - 10 =
        // 535 minutes, shown as 8 hours 55 minutes.
        if (hour > currentHour || (hour == currentHour && minute > currentMinute)) {
            // 今天稍后响闹钟
            timeMinute = (hour - currentHour) * 60 + minute - currentMinute;
        } else {
            // 明天开始响闹钟
            timeMinute = (hour - currentHour + 24) * 60 + minute - currentMinute;
        }

        // 获取时间差
        int countdownHour = timeMinute / 60;
        int countdownMinute = timeMinute % 60;

        // 构建返回字符串
        StringBuilder countdownName = new StringBuilder();
        // The result always lies between 1 and 1440 minutes; zero parts are left out, so exactly
        // one day shows as 24 hours with no minutes.
        if (countdownHour > 0) {
            countdownName.append(countdownHour);
            countdownName.append(context.getString(R.string.unit_hour));
        }
        if (countdownMinute > 0) {
            countdownName.append(countdownMinute);
            countdownName.append(context.getString(R.string.unit_minute));
        }
        countdownName.append(context.getString(R.string.after_ringing));
        return countdownName.toString();
    }

    /**
     * 获取距离周一到周五间隔
     * @param context   上下文
     * @param hour  当前设置时
     * @param minute    当前设置分
     * @return      周一到周五间隔
     */
    private static String getCountdownByWorkday(Context context, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7; the shift maps Monday to 0 through
        // Saturday to 5, and Sunday to 6.
        int currentWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // 周一为0，周日为6
        if (currentWeek == Calendar.SUNDAY) {
            currentWeek = 6;
        } else {
            currentWeek -= 2;
        }
        int timeMinute;
        if (hour > currentHour || (hour == currentHour && minute > currentMinute)) {
            // 今天稍后响闹钟
            timeMinute = (hour - currentHour) * 60 + minute - currentMinute;
            // Later today on Saturday (5) adds two days to reach Monday; on Sunday (6) it adds
            // one.
            if (currentWeek == 5) {
                timeMinute += 48 * 60;
            } else if (currentWeek == 6) {
                timeMinute += 24 * 60;
            }
        } else {
            // 明天开始响闹钟
            timeMinute = (hour - currentHour + 24) * 60 + minute - currentMinute;
            // The base already points to tomorrow, so Saturday (5) adds one more day and Friday
            // (4) adds two to reach Monday; Sunday needs nothing because tomorrow is Monday.
            if (currentWeek == 5) {
                timeMinute += 24 * 60;
            } else if (currentWeek == 4) {
                timeMinute += 48 * 60;
            }
        }

        // 获取天
        int countdownDay = timeMinute / 1440;
        int countdownHour;
        int countdownMinute;
        // When a day or more remains, the hours and minutes are taken from what is left over after
        // whole days.
        if (countdownDay > 0) {
            countdownHour = (timeMinute % 1440) / 60;
            countdownMinute = (timeMinute % 1440) % 60;
        } else {
            // 获取时间差
            countdownHour = timeMinute / 60;
            countdownMinute = timeMinute % 60;
        }

        // 构建返回字符串
        StringBuilder countdownName = new StringBuilder();
        // With a day or more left, the text is only the day count with unit_day and the suffix,
        // e.g. 2900 minutes gives 2; exactly 1440 minutes shows as 1 day here, not 24 hours as in
        // getCountdownByOnce.
        if (countdownDay > 0) {
            countdownName.append(countdownDay);
            countdownName.append(context.getString(R.string.unit_day));
            countdownName.append(context.getString(R.string.after_ringing));
            return countdownName.toString();
        }
        if (countdownHour > 0) {
            countdownName.append(countdownHour);
            countdownName.append(context.getString(R.string.unit_hour));
        }
        if (countdownMinute > 0) {
            countdownName.append(countdownMinute);
            countdownName.append(context.getString(R.string.unit_minute));
        }
        countdownName.append(context.getString(R.string.after_ringing));
        return countdownName.toString();
    }

    /**
     * 自定义闹钟间隔
     * @param context   上下文
     * @param hour  当前设置时
     * @param minute    当前设置分
     * @param customWeek    自定义闹钟
     * @return      自定义闹钟间隔
     */
    private static String getCountdownByCustom(Context context, int hour, int minute, String customWeek) {
        // An empty selection gives an empty string; otherwise every token must parse as an
        // integer, or Integer.valueOf throws NumberFormatException.
        if (TextUtils.isEmpty(customWeek)) {
            return "";
        }

        // 获取自定义中需要重复的天数
        String[] customWeeks = customWeek.split(",");
        List<Integer> customWeekList = new ArrayList<>();
        for (String week : customWeeks) {
            customWeekList.add(Integer.valueOf(week));
        }

        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);

        int currentWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // 周一为0，周日为6
        if (currentWeek == Calendar.SUNDAY) {
            currentWeek = 6;
        } else {
            currentWeek -= 2;
        }

        int timeMinute;
        // 只考虑是从现在到下周的时间段
        if (hour > currentHour || (hour == currentHour && minute > currentMinute)) {
            // 今天稍后响闹钟
            timeMinute = (hour - currentHour) * 60 + minute - currentMinute;

            // 加上周的时间
            if (!customWeekList.contains(currentWeek)) {
                int lastDay = getLastWeekDays(customWeekList, currentWeek);
                timeMinute += lastDay * 24 * 60;
            }
        } else {
            // 明天开始响闹钟
            timeMinute = (hour - currentHour + 24) * 60 + minute - currentMinute;
            // 加上周的时间
            if (!customWeekList.contains(currentWeek + 1)) {
                int lastDay = getLastWeekDays(customWeekList, currentWeek + 1);
                timeMinute += lastDay * 24 * 60;
            }
        }

        // 获取天数
        int countdownDay = timeMinute / 1440;
        int countdownHour;
        int countdownMinute;
        if (countdownDay > 0) {
            countdownHour = (timeMinute % 1440) / 60;
            countdownMinute = (timeMinute % 1440) % 60;
        } else {
            // 获取时间差
            countdownHour = timeMinute / 60;
            countdownMinute = timeMinute % 60;
        }

        // 构建返回字符串
        StringBuilder countdownName = new StringBuilder();
        // Whole-day results use the days resource here, where the workday countdown uses unit_day.
        if (countdownDay > 0) {
            countdownName.append(countdownDay);
            countdownName.append(context.getString(R.string.days));
            countdownName.append(context.getString(R.string.after_ringing));
            return countdownName.toString();
        }
        if (countdownHour > 0) {
            countdownName.append(countdownHour);
            countdownName.append(context.getString(R.string.unit_hour));
        }
        if (countdownMinute > 0) {
            countdownName.append(countdownMinute);
            countdownName.append(context.getString(R.string.unit_minute));
        }
        countdownName.append(context.getString(R.string.after_ringing));
        return countdownName.toString();
    }

    /**
     * 获取距离该星期中这一天的循环周期
     * @param customWeek    一周循环
     * @param currentWeek   当前星期
     * @return      间隔天数
     */
    private static int getLastWeekDays(List<Integer> customWeek, int currentWeek) {
        // Scans forward from currentWeek through index 13, wrapping with i % 7, and returns the
        // distance to the first selected day; e.g. currentWeek 5 with {1} checks 5, 6, 7 (0), 8
        // (1) and returns 3. Returns 0 when no listed value falls in 0 to 6.
        int currentDay = -1;
        for (int i = currentWeek; i < 14; i++) {
            if (customWeek.contains(i % 7)) {
                currentDay = i;
                break;
            }
        }
        if (currentDay != -1) {
            return currentDay - currentWeek;
        } else {
            return 0;
        }
    }
}
