/*
 * Read-only sleep segment: begin and end time strings, an int duration and an int type, all with
 * getters only.
 */
package com.obdetra.sport.bean;

/**
 * 睡眠详情中的一段睡眠
 */
public class SleepDetail {
    private String beginTime;
    private String endTime;
    private int time;
    private int type;

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getTime() {
        return time;
    }

    public int getType() {
        return type;
    }
}
