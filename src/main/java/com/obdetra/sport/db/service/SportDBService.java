package com.obdetra.sport.db.service;

import com.obdetra.sport.application.App;
import com.obdetra.sport.db.entity.Sport;
import com.obdetra.sport.utils.DateUtil;

import java.util.Date;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 本地运动记录
 */
public class SportDBService {
    private DbManager db = x.getDb(App.daoConfig);

    /**
     * 保存整点运动数据，同一手环同一时间只有一条；数值变化后重新标记为未上传
     */
    public void addSport(String wearId, Date time, int step, int calorie, int mileage) {
        try {
            Sport sport = db.selector(Sport.class).where("time", "=", time).and("wear_id", "=", wearId).findFirst();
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
            sport.setUploaded(false);
            if (sport.getId() == null) {
                db.saveBindingId(sport);
            } else {
                db.update(sport, "step", "calorie", "mileage", "uploaded");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 最早的 number 条未上传数据
     */
    public List<Sport> getSportNotUploaded(int number) {
        try {
            return db.selector(Sport.class).where("uploaded", "=", false).orderBy("time").limit(number).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void targetUploaded(int id) {
        try {
            db.update(Sport.class, WhereBuilder.b("id", "=", id), new KeyValue("uploaded", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 最后一条运动数据的时间，没有数据时为 null
     */
    public Date getLastTime() {
        try {
            Sport sport = db.selector(Sport.class).orderBy("time", true).findFirst();
            if (sport != null) {
                return sport.getTime();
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
            db.delete(Sport.class, WhereBuilder.b("uploaded", "=", true).and("time", "<", DateUtil.getNowBeforeOrAfterDay(-7)));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void setAllUploadFalse() {
        try {
            db.update(Sport.class, null, new KeyValue("uploaded", false));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        try {
            db.delete(Sport.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
