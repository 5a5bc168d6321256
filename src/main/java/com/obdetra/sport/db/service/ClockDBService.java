/*
 * Wraps the clock table in the shared database; each method catches DbException, prints it and
 * returns null or does nothing, so callers see a failure only as a null list or clock.
 */
package com.obdetra.sport.db.service;

import com.obdetra.sport.application.App;
import com.obdetra.sport.db.entity.Clock;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 本地闹钟，按 id 顺序对应手环的 8 个闹钟位置
 */
public class ClockDBService {
    private DbManager db = x.getDb(App.daoConfig);

    public List<Clock> getAllClock() {
        try {
            // Ascending id order is what ties rows to the bracelet's alarm slots, so the first row
            // returned is slot 0 and the eighth is slot 7.
            return db.selector(Clock.class).orderBy("id").findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Clock getClockById(int id) {
        try {
            return db.findById(Clock.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 新闹钟（id 为空）保存后得到 id，已有闹钟则更新
     */
    public void saveOrUpdateClock(Clock clock) {
        try {
            if (clock.getId() == null) {
                // saveBindingId writes the generated key back into the clock's id, so a second
                // call with the same object updates instead of inserting again.
                db.saveBindingId(clock);
            } else {
                db.update(clock);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteById(int id) {
        try {
            db.deleteById(Clock.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
