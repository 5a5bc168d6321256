package com.obdetra.sport.bean;

/**
 * 按天（或按月）统计的心率
 */
public class StatisticHeartRate {
    private String time;
    private int average;
    private int height;
    private int lowest;
    private int testDays;

    public String getTime() {
        return time;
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
