/*
 * Maps one heart-rate reading per bracelet and time into heart_rate, beside the id, wear_id, time
 * and uploaded columns inherited from Record.
 */
package com.obdetra.sport.db.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 手环心率记录，number 为每分钟心跳数
 */
@Table(name = "heart_rate")
public class HeartRate extends Record {
    @Column(name = "number")
    private int number;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
