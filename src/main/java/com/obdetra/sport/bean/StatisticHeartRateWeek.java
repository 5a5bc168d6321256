/*
 * Week heart-rate statistic: the shared values plus beginTime and endTime strings bounding the
 * week.
 */
package com.obdetra.sport.bean;

/**
 * 按周统计的心率
 */
public class StatisticHeartRateWeek extends StatisticHeartRateValues {
    private String beginTime;
    private String endTime;

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
