package com.obdetra.sport.db.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.util.Date;

/**
 * 手环睡眠分段记录：time 为分段开始时间，sleepType 为手环原始类型，sleepTime 为时长
 */
@Table(name = "sleep")
public class Sleep {
    @Column(name = "id", isId = true, autoGen = true)
    private Integer id;
    @Column(name = "wear_id")
    private String wearId;
    @Column(name = "time")
    private Date time;
    @Column(name = "sleep_type")
    private int sleepType;
    @Column(name = "sleep_time")
    private int sleepTime;
    @Column(name = "uploaded")
    private boolean uploaded;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getWearId() {
        return wearId;
    }

    public void setWearId(String wearId) {
        this.wearId = wearId;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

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

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }
}
