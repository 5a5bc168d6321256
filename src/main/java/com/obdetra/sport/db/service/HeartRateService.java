/*
 * Stores and queries heart-rate readings through the database handle inherited from the base
 * service. A reading is added only once per wear id and time, and is later marked uploaded by its
 * row id. Readings not yet uploaded can be fetched all at once or in capped batches for one wear
 * id. The find methods print any database error and return null instead of throwing.
 */
package com.obdetra.sport.db.service;

import com.obdetra.sport.db.entity.HeartRateDB;

import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class HeartRateService extends BaseService {
    public synchronized void addHeart(Long userId, String wearid, int number, String time) throws DbException {
        // The method is synchronized, so two concurrent calls on this instance for the same wear
        // id and time cannot both count zero and insert twice. If a matching row exists, the call
        // does nothing.
        long count = db.selector(HeartRateDB.class).where("time", "=", time).and("wear_id", "=", wearid).count();
        if (count > 0) {
            return;
        }
        HeartRateDB heartRateDB = new HeartRateDB();
        heartRateDB.setUserId(userId);
        heartRateDB.setWearId(wearid);
        heartRateDB.setTime(time);
        heartRateDB.setNumber(number);
        db.saveBindingId(heartRateDB);
    }

    public void targetUploaded(long id) throws DbException {
        WhereBuilder b = WhereBuilder.b();
        b.and("id", "=", id);
        // Sets only the uploaded column to true on the row with this id. A failure is thrown to
        // the caller as DbException.
        db.update(HeartRateDB.class, b, new KeyValue("uploaded", true));
    }

    public List<HeartRateDB> findAll() {
        List<HeartRateDB> list = null;
        try {
            list = db.findAll(HeartRateDB.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<HeartRateDB> findNotUpload() {
        List<HeartRateDB> list = null;
        try {
            list = db.selector(HeartRateDB.class).where("uploaded", "=", false).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<HeartRateDB> findNotUpload(String wearId, int number) {
        List<HeartRateDB> list = null;
        try {
            // limit caps the batch: a number of 50 returns at most 50 pending rows for that wear
            // id. No order is set, so which rows come back is left to the database.
            list = db.selector(HeartRateDB.class).where("uploaded", "=", false).and("wear_id", "=", wearId).limit(number).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }
}
