/*
 * Stores bracelet sleep segments through RecordDBService, one row per bracelet and segment start
 * time.
 */
package com.obdetra.sport.db.service;

import com.obdetra.sport.db.entity.Sleep;

import java.util.Date;
import java.util.List;

import org.xutils.ex.DbException;

/**
 * 本地睡眠记录
 */
public class SleepDBService extends RecordDBService<Sleep> {

    public SleepDBService() {
        super(Sleep.class);
    }

    /**
     * 保存睡眠分段数据，同一手环同一时间只有一条；数值变化后重新标记为未上传
     */
    public void addSleep(String wearId, Date time, int sleepType, int sleepTime) {
        try {
            Sleep sleep = find(wearId, time);
            if (sleep == null) {
                sleep = new Sleep();
                sleep.setWearId(wearId);
                sleep.setTime(time);
            } else if (sleep.getSleepType() == sleepType && sleep.getSleepTime() == sleepTime) {
                return;
            }
            sleep.setSleepType(sleepType);
            sleep.setSleepTime(sleepTime);
            save(sleep, "sleep_type", "sleep_time");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the oldest unsent segments by time, at most number of them, or null on a database
     * error.
     */
    public List<Sleep> getSleepNotUploaded(int number) {
        return getNotUploaded(number);
    }
}
