/*
 * Stores hourly bracelet activity through RecordDBService, one row per bracelet and hour.
 */
package com.obdetra.sport.db.service;

import com.obdetra.sport.db.entity.Sport;

import java.util.Date;
import java.util.List;

import org.xutils.ex.DbException;

/**
 * 本地运动记录
 */
public class SportDBService extends RecordDBService<Sport> {

    public SportDBService() {
        super(Sport.class);
    }

    /**
     * 保存整点运动数据，同一手环同一时间只有一条；数值变化后重新标记为未上传
     */
    public void addSport(String wearId, Date time, int step, int calorie, int mileage) {
        try {
            Sport sport = find(wearId, time);
            if (sport == null) {
                sport = new Sport();
                sport.setWearId(wearId);
                sport.setTime(time);
            } else if (sport.getStep() == step && sport.getCalorie() == calorie && sport.getMileage() == mileage) {
                return;
            }
            sport.setStep(step);
            sport.setCalorie(calorie);
            sport.setMileage(mileage);
            save(sport, "step", "calorie", "mileage");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the oldest unsent hourly rows by time, or null on a database error.
     */
    public List<Sport> getSportNotUploaded(int number) {
        return getNotUploaded(number);
    }
}
