/*
 * Mutable row for a menu list: a title, an optional icon and description, and two display flags.
 * showArrow starts true and showSpace false, so a new row has the arrow flag on and the space flag
 * off until a setter changes them.
 */
package com.obdetra.sport.bean;

/**
 * 菜单列表中的一项
 */
public class MenuItem {
    private String title;
    /**
     * An Integer, so a row can have no icon.
     */
    private Integer icon;
    private String describe;
    private boolean showSpace;
    private boolean showArrow = true;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getIcon() {
        return icon;
    }

    public void setIcon(Integer icon) {
        this.icon = icon;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public boolean getShowSpace() {
        return showSpace;
    }

    public void setShowSpace(boolean showSpace) {
        this.showSpace = showSpace;
    }

    public boolean getShowArrow() {
        return showArrow;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }
}
