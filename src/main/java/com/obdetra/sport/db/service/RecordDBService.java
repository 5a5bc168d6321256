/*
 * Gives the sport, sleep and heart-rate services one set of queries over the table of T, chosen by
 * the Class each subclass constructor passes in. Subclasses look a row up by bracelet and time
 * with find, then write it with save, which marks it not uploaded. getNotUploaded hands out the
 * oldest unsent rows, targetUploaded marks one row sent, and deleteOutmodedData drops sent rows
 * older than seven days. find and save pass DbException to the caller; every other method prints
 * it and returns null or does nothing.
 */
package com.obdetra.sport.db.service;

import com.obdetra.sport.application.App;
import com.obdetra.sport.db.entity.Record;
import com.obdetra.sport.utils.DateUtil;

import java.util.Date;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 运动、睡眠、心率记录共用的本地存取
 */
public class RecordDBService<T extends Record> {
    private DbManager db = x.getDb(App.daoConfig);
    private final Class<T> type;

    protected RecordDBService(Class<T> type) {
        this.type = type;
    }

    /**
     * 同一手环同一时间的记录，没有时为 null
     */
    protected T find(String wearId, Date time) throws DbException {
        return db.selector(type).where("time", "=", time).and("wear_id", "=", wearId).findFirst();
    }

    /**
     * 新记录插入，已有记录更新 columns；保存后标记为未上传
     */
    protected void save(T record, String... columns) throws DbException {
        record.setUploaded(false);
        if (record.getId() == null) {
            db.saveBindingId(record);
        } else {
            // An update writes the named columns plus uploaded; e.g. columns {"number"} becomes
            // {"number", "uploaded"}, so the cleared flag reaches the database.
            String[] all = new String[columns.length + 1];
            System.arraycopy(columns, 0, all, 0, columns.length);
            all[columns.length] = "uploaded";
            db.update(record, all);
        }
    }

    /**
     * 最早的 number 条未上传数据
     */
    protected List<T> getNotUploaded(int number) {
        try {
            // Sorted by time ascending, so with number 50 and 120 pending rows the 50 oldest come
            // back; null on a database error.
            return db.selector(type).where("uploaded", "=", false).orderBy("time").limit(number).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void targetUploaded(int id) {
        try {
            db.update(type, WhereBuilder.b("id", "=", id), new KeyValue("uploaded", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 最后一条数据的时间，没有数据时为 null
     */
    public Date getLastTime() {
        try {
            // Passing true sorts descending, so the first row is the newest by time, across all
            // bracelets since there is no wear_id filter.
            T record = db.selector(type).orderBy("time", true).findFirst();
            if (record != null) {
                return record.getTime();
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
            // Rows not yet uploaded are kept however old they are.
            db.delete(type, WhereBuilder.b("uploaded", "=", true).and("time", "<", DateUtil.getNowBeforeOrAfterDay(-7)));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void setAllUploadFalse() {
        try {
            db.update(type, null, new KeyValue("uploaded", false));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        try {
            db.delete(type);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
