package com.obdetra.sport.db.service;

import com.obdetra.sport.application.App;
import com.obdetra.sport.db.entity.Sleep;
import com.obdetra.sport.utils.DateUtil;

import java.util.Date;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 本地睡眠记录
 */
public class SleepDBService {
    private DbManager db = x.getDb(App.daoConfig);

    /**
     * 保存睡眠分段数据，同一手环同一时间只有一条；数值变化后重新标记为未上传
     */
    public void addSleep(String wearId, Date time, int sleepType, int sleepTime) {
        try {
            Sleep sleep = db.selector(Sleep.class).where("time", "=", time).and("wear_id", "=", wearId).findFirst();
            if (sleep == null) {
                sleep = new Sleep();
                sleep.setWearId(wearId);
                sleep.setTime(time);
            } else if (sleep.getSleepType() == sleepType && sleep.getSleepTime() == sleepTime) {
                return;
            }
            sleep.setSleepType(sleepType);
            sleep.setSleepTime(sleepTime);
            sleep.setUploaded(false);
            if (sleep.getId() == null) {
                db.saveBindingId(sleep);
            } else {
                db.update(sleep, "sleep_type", "sleep_time", "uploaded");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 最早的 number 条未上传数据
     */
    public List<Sleep> getSleepNotUploaded(int number) {
        try {
            return db.selector(Sleep.class).where("uploaded", "=", false).orderBy("time").limit(number).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void targetUploaded(int id) {
        try {
            db.update(Sleep.class, WhereBuilder.b("id", "=", id), new KeyValue("uploaded", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 最后一条睡眠数据的时间，没有数据时为 null
     */
    public Date getLastTime() {
        try {
            Sleep sleep = db.selector(Sleep.class).orderBy("time", true).findFirst();
            if (sleep != null) {
                return sleep.getTime();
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
            db.delete(Sleep.class, WhereBuilder.b("uploaded", "=", true).and("time", "<", DateUtil.getNowBeforeOrAfterDay(-7)));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void setAllUploadFalse() {
        try {
            db.update(Sleep.class, null, new KeyValue("uploaded", false));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        try {
            db.delete(Sleep.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
