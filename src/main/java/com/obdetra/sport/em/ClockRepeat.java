/*
 * Lists the four alarm repeat modes with codes 1 to 4 and display labels, with lookup by label or
 * by code and an ordered map of all four.
 */
package com.obdetra.sport.em;

import java.util.LinkedHashMap;
import java.util.Map;

public enum ClockRepeat {

    ONCE(1, "只响一次"), EVERYDAY(2, "每天"), WORKDAY(3, "工作日"), CUSTOM(4, "自定义");

    private Integer index;
    private String name;

    ClockRepeat(Integer index, String name) {
        this.index = index;
        this.name = name;
    }

    public static Integer getIndex(String name) {
        for (ClockRepeat repeat : ClockRepeat.values()) {
            // The label must match exactly; null input throws NullPointerException and an unknown
            // label returns null.
            if (name.equals(repeat.getName())) {
                return repeat.getIndex();
            }
        }
        return null;
    }

    public static String getName(Integer index) {
        for (ClockRepeat repeat : ClockRepeat.values()) {
            // Integer.equals compares values, so any boxed code matches; null or a code outside 1
            // to 4 yields null.
            if (repeat.getIndex().equals(index)) {
                return repeat.getName();
            }
        }
        return null;
    }

    public static Map<Integer, String> getMap() {
        Map<Integer, String> map = new LinkedHashMap<>();
        for (ClockRepeat repeat : ClockRepeat.values()) {
            map.put(repeat.getIndex(), repeat.getName());
        }
        return map;
    }

    public Integer getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }
}
