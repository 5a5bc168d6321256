/*
 * Read-only monthly sport totals. Unlike in StaticsStep, every count here, calorie included, is an
 * int, so an absent value reads as 0.
 */
package com.obdetra.sport.bean;

/**
 * 按月统计的运动数据
 */
public class StaticsStepByMonth {
    private String date;
    private int step;
    private int mileage;
    private int calorie;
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

    public int getCalorie() {
        return calorie;
    }

    public int getActivityTime() {
        return activityTime;
    }
}
