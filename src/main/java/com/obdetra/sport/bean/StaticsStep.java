/*
 * Read-only daily sport totals: date, steps, mileage, calorie and activity time. Only calorie is
 * an Integer that can be null; the other counts are ints that read 0 when absent.
 */
package com.obdetra.sport.bean;

/**
 * 按天统计的运动数据
 */
public class StaticsStep {
    private String date;
    private int step;
    private int mileage;
    private Integer calorie;
    private int activityTime;

    public String getDate() {
        return date;
    }

    public int getStep() {
        return step;
    }

    public int getMileage() {
        return mileage;
    }

    public Integer getCalorie() {
        return calorie;
    }

    public int getActivityTime() {
        return activityTime;
    }
}
