/*
 * Month-level sleep statistic: the shared time fields plus the month's date string.
 */
package com.obdetra.sport.bean;

/**
 * 按月统计的睡眠数据
 */
public class StaticsSleepByMonth extends StaticsSleepTimes {
    private String date;

    public String getDate() {
        return date;
    }
}
