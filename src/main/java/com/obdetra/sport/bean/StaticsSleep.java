/*
 * Day-level sleep statistic: the time fields inherited from StaticsSleepTimes plus one date
 * string.
 */
package com.obdetra.sport.bean;

/**
 * 按天统计的睡眠数据
 */
public class StaticsSleep extends StaticsSleepTimes {
    private String date;

    public String getDate() {
        return date;
    }
}
