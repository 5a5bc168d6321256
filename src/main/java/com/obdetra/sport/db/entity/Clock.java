/*
 * Holds one alarm row of the clock table, mapped by the xUtils annotations; ClockDBService reads
 * and writes these rows and orders them by id.
 */
package com.obdetra.sport.db.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.util.Date;

/**
 * 闹钟：time 为 12 小时制 "hh:mm"，am 区分上午/下午；
 * repeatType 0 只响一次，1 每天，2 工作日，3 自定义（repeatContent 为逗号分隔的星期，0 为周一）
 */
@Table(name = "clock")
public class Clock {
    /**
     * Null until the row is first saved; ClockDBService.saveOrUpdateClock inserts when it is null
     * and binds the generated key back here, otherwise it updates the row that has this key.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private Integer id;
    @Column(name = "time")
    private String time;
    /**
     * Needed together with time, because the 12-hour text alone does not tell morning from
     * afternoon; e.g. "07:30" with am false is 19:30.
     */
    @Column(name = "am")
    private boolean am;
    @Column(name = "open")
    private boolean open;
    @Column(name = "repeat_type")
    private int repeatType;
    /**
     * Read only when repeatType is 3; e.g. "0,4" means Monday and Friday, since 0 is Monday.
     */
    @Column(name = "repeat_content")
    private String repeatContent;
    @Column(name = "remark")
    private String remark;
    @Column(name = "update_time")
    private Date updateTime;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isAm() {
        return am;
    }

    public void setAm(boolean am) {
        this.am = am;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    public String getRepeatContent() {
        return repeatContent;
    }

    public void setRepeatContent(String repeatContent) {
        this.repeatContent = repeatContent;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
