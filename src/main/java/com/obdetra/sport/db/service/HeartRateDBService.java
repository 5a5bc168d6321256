/*
 * Stores bracelet heart-rate readings through RecordDBService, one row per bracelet and time.
 */
package com.obdetra.sport.db.service;

import com.obdetra.sport.db.entity.HeartRate;

import java.util.Date;
import java.util.List;

import org.xutils.ex.DbException;

/**
 * 本地心率记录
 */
public class HeartRateDBService extends RecordDBService<HeartRate> {

    public HeartRateDBService() {
        super(HeartRate.class);
    }

    /**
     * 保存心率数据，同一手环同一时间只有一条；数值变化后重新标记为未上传
     */
    public void addHeartRate(String wearId, Date time, int number) {
        try {
            HeartRate heartRate = find(wearId, time);
            if (heartRate == null) {
                heartRate = new HeartRate();
                heartRate.setWearId(wearId);
                heartRate.setTime(time);
            } else if (heartRate.getNumber() == number) {
                return;
            }
            heartRate.setNumber(number);
            // Only number is named because wear_id and time already match the found row; save adds
            // the uploaded column itself.
            save(heartRate, "number");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<HeartRate> getHearRateNotUploaded(int number) {
        return getNotUploaded(number);
    }
}
