/*
 * Read-only weekly sport figures for the range from beginDate to endDate. Steps and activity time
 * are kept as averages and mileage and calorie as totals, matching the field names. It does not
 * share a base class with the daily or monthly types.
 */
package com.obdetra.sport.bean;

/**
 * 按周统计的运动数据
 */
public class StaticsStepByWeek {
    private String beginDate;
    private String endDate;
    private int avgStep;
    private int totalMileage;
    private int totalCalorie;
    private int avgActivityTime;

    public String getBeginDate() {
        return beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getAvgStep() {
        return avgStep;
    }

    public int getTotalMileage() {
        return totalMileage;
    }

    public int getTotalCalorie() {
        return totalCalorie;
    }

    public int getAvgActivityTime() {
        return avgActivityTime;
    }
}
