/*
 * Day or month heart-rate statistic: the shared values from StatisticHeartRateValues plus one time
 * string.
 */
package com.obdetra.sport.bean;

/**
 * 按天（或按月）统计的心率
 */
public class StatisticHeartRate extends StatisticHeartRateValues {
    private String time;

    public String getTime() {
        return time;
    }
}
