/*
 * Mutable reminder row with a title, an icon int, a description and a three-state Boolean on.
 * getOn returns the Boolean as it is, so a caller that unboxes it must handle null first.
 */
package com.obdetra.sport.bean;

/**
 * 消息提醒列表中的一项，on 为 null 时不显示开关
 */
public class MessageNotifySwitch {
    private String title;
    private int icon;
    private Boolean on;
    private String describe;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public Boolean getOn() {
        return on;
    }

    public void setOn(Boolean on) {
        this.on = on;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }
}
