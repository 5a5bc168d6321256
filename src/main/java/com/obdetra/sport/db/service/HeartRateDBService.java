package com.obdetra.sport.db.service;

import com.obdetra.sport.application.App;
import com.obdetra.sport.db.entity.HeartRate;
import com.obdetra.sport.utils.DateUtil;

import java.util.Date;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 本地心率记录
 */
public class HeartRateDBService {
    private DbManager db = x.getDb(App.daoConfig);

    /**
     * 保存心率数据，同一手环同一时间只有一条；数值变化后重新标记为未上传
     */
    public void addHeartRate(String wearId, Date time, int number) {
        try {
            HeartRate heartRate = db.selector(HeartRate.class).where("time", "=", time).and("wear_id", "=", wearId).findFirst();
            if (heartRate == null) {
                heartRate = new HeartRate();
                heartRate.setWearId(wearId);
                heartRate.setTime(time);
            } else if (heartRate.getNumber() == number) {
                return;
            }
            heartRate.setNumber(number);
            heartRate.setUploaded(false);
            if (heartRate.getId() == null) {
                db.saveBindingId(heartRate);
            } else {
                db.update(heartRate, "number", "uploaded");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 最早的 number 条未上传数据
     */
    public List<HeartRate> getHearRateNotUploaded(int number) {
        try {
            return db.selector(HeartRate.class).where("uploaded", "=", false).orderBy("time").limit(number).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void targetUploaded(int id) {
        try {
            db.update(HeartRate.class, WhereBuilder.b("id", "=", id), new KeyValue("uploaded", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 最后一条心率数据的时间，没有数据时为 null
     */
    public Date getLastTime() {
        try {
            HeartRate heartRate = db.selector(HeartRate.class).orderBy("time", true).findFirst();
            if (heartRate != null) {
                return heartRate.getTime();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 删除已上传且早于 7 天前（历史数据的读取范围）的数据
     */
    public void deleteOutmodedData() {
        try {
            db.delete(HeartRate.class, WhereBuilder.b("uploaded", "=", true).and("time", "<", DateUtil.getNowBeforeOrAfterDay(-7)));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void setAllUploadFalse() {
        try {
            db.update(HeartRate.class, null, new KeyValue("uploaded", false));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        try {
            db.delete(HeartRate.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
