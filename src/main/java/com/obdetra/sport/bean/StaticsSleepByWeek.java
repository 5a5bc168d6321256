/*
 * Week-level sleep statistic: the shared time fields plus beginDate and endDate strings bounding
 * the week.
 */
package com.obdetra.sport.bean;

/**
 * 按周统计的睡眠数据
 */
public class StaticsSleepByWeek extends StaticsSleepTimes {
    private String beginDate;
    private String endDate;

    public String getBeginDate() {
        return beginDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
