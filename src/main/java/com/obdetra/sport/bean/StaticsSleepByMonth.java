package com.obdetra.sport.bean;

/**
 * 按月统计的睡眠数据
 */
public class StaticsSleepByMonth {
    private String date;
    private String latencyTime;
    private String upTime;
    private Integer totalTime;
    private Integer deepTime;
    private Integer shallowTime;
    private Integer reviveTime;

    public String getDate() {
        return date;
    }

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
