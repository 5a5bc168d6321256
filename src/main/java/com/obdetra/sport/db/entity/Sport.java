/*
 * Maps one hourly step, calorie and mileage total per bracelet into the sport table, beside the
 * shared Record columns.
 */
package com.obdetra.sport.db.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 手环整点运动记录（每个手环每小时一条），uploaded 表示已上传到服务器
 */
@Table(name = "sport")
public class Sport extends Record {
    /**
     * SportDBService.addSport compares step, calorie and mileage together; a change in any one
     * rewrites all three and clears uploaded.
     */
    @Column(name = "step")
    private int step;
    @Column(name = "calorie")
    private int calorie;
    @Column(name = "mileage")
    private int mileage;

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
}
