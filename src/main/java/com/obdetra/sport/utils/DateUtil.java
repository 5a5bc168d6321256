package com.obdetra.sport.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 * Dates travel as text: "yyyy-MM-dd" for a day, "yyyy-MM-dd HH:mm:ss" for a moment.
 */
public class DateUtil {
    /** 日期格式 */
    public static final String DATE_PATTERN = "yyyy-MM-dd";
    /** 日期时间格式 */
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * 按格式把日期转为字符串
     * @param date  日期
     * @param pattern   格式，如 "MM/dd"
     * @return  日期字符串
     */
    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 按格式把字符串转为日期
     * @param source    日期字符串
     * @param pattern   格式，如 "yyyyMM"
     * @return  日期，无法解析时为 null
     */
    public static Date parse(String source, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(source);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** "yyyy-MM-dd" 转为日期 */
    public static Date parseDate(String source) {
        return parse(source, DATE_PATTERN);
    }

    /** "yyyy-MM-dd HH:mm:ss" 转为日期 */
    public static Date parseDateTime(String source) {
        return parse(source, DATE_TIME_PATTERN);
    }

    /** 日期转为 "yyyy-MM-dd" */
    public static String dateToString(Date date) {
        return format(date, DATE_PATTERN);
    }

    /** 日期转为 "yyyy-MM-dd HH:mm:ss" */
    public static String dateToLongString(Date date) {
        return format(date, DATE_TIME_PATTERN);
    }

    /**
     * 分钟数中的小时部分，如 135 分钟为 2 小时
     */
    public static int getHourByMinute(int minute) {
        return minute / 60;
    }

    /**
     * 分钟数中除去整小时后剩下的分钟，如 135 分钟为 15 分钟
     */
    public static int getMinuteByMinute(int minute) {
        return minute % 60;
    }

    /**
     * 现在之前（负数）或之后（正数）若干天的此刻
     */
    public static Date getNowBeforeOrAfterDay(int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, day);
        return calendar.getTime();
    }

    /** 昨天的此刻 */
    public static Date getYesterdayDate() {
        return getNowBeforeOrAfterDay(-1);
    }

    /**
     * 指定日期之前（负数）或之后（正数）若干分钟
     */
    public static Date getBeforeOrAfterMinute(Date date, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, minute);
        return calendar.getTime();
    }

    /**
     * 指定日期之前（负数）或之后（正数）若干小时
     */
    public static Date getBeforeOrAfterHour(Date date, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.HOUR_OF_DAY, hour);
        return calendar.getTime();
    }
}
