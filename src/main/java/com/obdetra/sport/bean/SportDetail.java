/*
 * Read-only hourly sport record: a time string plus step, calorie and mileage ints, getters only.
 */
package com.obdetra.sport.bean;

/**
 * 一天中每小时的运动数据
 */
public class SportDetail {
    private String time;
    private int step;
    private int calorie;
    private int mileage;

    public String getTime() {
        return time;
    }

    public int getStep() {
        return step;
    }

    public int getCalorie() {
        return calorie;
    }

    public int getMileage() {
        return mileage;
    }
}
