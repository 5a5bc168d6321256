/*
 * Read-only pair of last night's deep and shallow sleep times, both plain ints.
 */
package com.obdetra.sport.bean;

/**
 * 昨晚的睡眠
 */
public class SleepYesterday {
    private int deepTime;
    private int shallowTime;

    public int getDeepTime() {
        return deepTime;
    }

    public int getShallowTime() {
        return shallowTime;
    }
}
