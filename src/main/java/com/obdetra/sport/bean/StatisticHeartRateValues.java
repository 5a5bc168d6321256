/*
 * Base class for heart-rate values shared by the day, week and month statistics. All four fields
 * are ints with getters only, so an absent value reads as 0.
 */
package com.obdetra.sport.bean;

/**
 * 心率统计（按天、周、月）共有的数据：平均、最高（height）、最低和测量天数
 */
public class StatisticHeartRateValues {
    private int average;
    private int height;
    private int lowest;
    private int testDays;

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
