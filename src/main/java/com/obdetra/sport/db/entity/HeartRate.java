package com.obdetra.sport.db.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.util.Date;

/**
 * 手环心率记录，number 为每分钟心跳数
 */
@Table(name = "heart_rate")
public class HeartRate {
    @Column(name = "id", isId = true, autoGen = true)
    private Integer id;
    @Column(name = "wear_id")
    private String wearId;
    @Column(name = "time")
    private Date time;
    @Column(name = "number")
    private int number;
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

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }
}
