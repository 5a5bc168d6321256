package com.obdetra.sport.bean;

/**
 * 按周统计的心率
 */
public class StatisticHeartRateWeek {
    private String beginTime;
    private String endTime;
    private int average;
    private int height;
    private int lowest;
    private int testDays;

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getAverage() {
        return average;
    }

    public int getHeight() {
        return height;
    }

    public int getLowest() {
        return lowest;
    }

    public int getTestDays() {
        return testDays;
    }
}
