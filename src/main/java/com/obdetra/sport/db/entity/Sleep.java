/*
 * Maps one sleep segment per bracelet and start time into the sleep table, beside the shared
 * Record columns.
 */
package com.obdetra.sport.db.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 手环睡眠分段记录：time 为分段开始时间，sleepType 为手环原始类型，sleepTime 为时长
 */
@Table(name = "sleep")
public class Sleep extends Record {
    @Column(name = "sleep_type")
    private int sleepType;
    /**
     * SleepDBService.addSleep compares this and sleepType together to decide whether a stored
     * segment changed.
     */
    @Column(name = "sleep_time")
    private int sleepTime;

    public int getSleepType() {
        return sleepType;
    }

    public void setSleepType(int sleepType) {
        this.sleepType = sleepType;
    }

    public int getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }
}
