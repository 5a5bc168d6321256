/*
 * Maps each notification source to a numeric code and a display label, looked up in either
 * direction by a linear scan over values().
 */
package com.obdetra.sport.em;

import java.util.LinkedHashMap;
import java.util.Map;

public enum BleDeviceNotifyType {
    /**
     * Codes are not contiguous: 4 to 6, 8 and 17 are unused, so getName returns null for them.
     */
    INCOMING_CALL(1, "来电话"),
    MISSED_CALL(2, "挂电话"),
    SMS(3, "短信"),
    QQ(7, "QQ"),
    WE_CHAT(9, "微信"),
    WHATS_APP(10, "WhatsApp"),
    GMAIL(11, "Gmail"),
    HANGOUT(12, "Hangout"),
    INBOX(13, "Inbox"),
    LINE(14, "Line"),
    TWITTER(15, "Twitter"),
    FACEBOOK(16, "Facebook"),
    INSTAGRAM(18, "Instagram"),
    WEI_BO(19, "WeiBo"),
    KA_KA_TALK(20, "Kakaotalk"),
    SNAPCHAT(21, "Snapchat");

    private Integer index;
    /**
     * Label returned by getName; this differs from Enum.name(), which still gives the constant
     * name such as SMS.
     */
    private String name;

    BleDeviceNotifyType(Integer index, String name) {
        this.index = index;
        this.name = name;
    }

    public static Integer getIndex(String name) {
        for (BleDeviceNotifyType type : BleDeviceNotifyType.values()) {
            // The match is exact and case sensitive, and a null name throws NullPointerException
            // because equals is called on it.
            if (name.equals(type.getName())) {
                return type.getIndex();
            }
        }
        return null;
    }

    public static String getName(Integer index) {
        for (BleDeviceNotifyType type : BleDeviceNotifyType.values()) {
            if (type.getIndex().equals(index)) {
                return type.getName();
            }
        }
        return null;
    }

    public static Map<Integer, String> getMap() {
        // LinkedHashMap keeps declaration order, and a new map is built on every call, so changing
        // one result does not affect later calls.
        Map<Integer, String> map = new LinkedHashMap<>();
        for (BleDeviceNotifyType type : BleDeviceNotifyType.values()) {
            map.put(type.getIndex(), type.getName());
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
