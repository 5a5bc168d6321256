/*
 * Base class for the sleep time fields shared by the day, week and month statistics. latencyTime
 * and upTime are strings. The four durations are nullable Integers, so callers must check them
 * before unboxing.
 */
package com.obdetra.sport.bean;

/**
 * 睡眠统计（按天、周、月）共有的时间数据
 */
public class StaticsSleepTimes {
    private String latencyTime;
    private String upTime;
    private Integer totalTime;
    private Integer deepTime;
    private Integer shallowTime;
    private Integer reviveTime;

    public String getLatencyTime() {
        return latencyTime;
    }

    public String getUpTime() {
        return upTime;
    }

    public Integer getTotalTime() {
        return totalTime;
    }

    public Integer getDeepTime() {
        return deepTime;
    }

    public Integer getShallowTime() {
        return shallowTime;
    }

    public Integer getReviveTime() {
        return reviveTime;
    }
}
