/*
 * Mutable row for the bound-account list, filled through setters. type, icon and title are plain
 * ints, and groupId is a nullable Integer.
 */
package com.obdetra.sport.bean;

/**
 * 绑定账号列表中的一项
 */
public class BindAccount {
    private int type;
    private int icon;
    private int title;
    private String desc;
    /**
     * An Integer rather than an int, so a row can carry no group at all.
     */
    private Integer groupId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getTitle() {
        return title;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }
}
