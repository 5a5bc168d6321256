package com.obdetra.sport.db.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.util.Date;

/**
 * 手环整点运动记录（每个手环每小时一条），uploaded 表示已上传到服务器
 */
@Table(name = "sport")
public class Sport {
    @Column(name = "id", isId = true, autoGen = true)
    private Integer id;
    @Column(name = "wear_id")
    private String wearId;
    @Column(name = "time")
    private Date time;
    @Column(name = "step")
    private int step;
    @Column(name = "calorie")
    private int calorie;
    @Column(name = "mileage")
    private int mileage;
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

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public int getMileage() {
        return mileage;
    }

    public void setMileage(int mileage) {
        this.mileage = mileage;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }
}
