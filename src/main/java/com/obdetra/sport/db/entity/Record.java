/*
 * Carries the columns shared by the sport, sleep and heart-rate tables; it has no @Table of its
 * own, so each subclass maps these fields into its own table.
 */
package com.obdetra.sport.db.entity;

import org.xutils.db.annotation.Column;

import java.util.Date;

/**
 * 手环记录的公共字段：同一手环（wearId）同一时间只有一条，uploaded 表示是否已上传
 */
public class Record {
    @Column(name = "id", isId = true, autoGen = true)
    private Integer id;
    @Column(name = "wear_id")
    private String wearId;
    @Column(name = "time")
    private Date time;
    /**
     * Cleared by RecordDBService.save on every insert or change and set by targetUploaded;
     * deleteOutmodedData removes only rows where it is true.
     */
    @Column(name = "uploaded")
    private boolean uploaded;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getWearId() {
        return wearId;
    }

    public void setWearId(String wearId) {
        this.wearId = wearId;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }
}
