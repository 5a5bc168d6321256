/*
 * Mutable record of the bound bracelet: address and name, firmware version, battery level, and a
 * step and sleep summary. Setters store values without checks. versionCode and battery are
 * Integer, so they can be null, while the int counters read 0 until they are set.
 */
package com.obdetra.sport.bean;

/**
 * 已绑定的手环，保存在 BleBraceletSP 中
 */
public class BleBracelet {
    /**
     * Address string of the bracelet, as kept in BleBraceletSP.
     */
    private String address;
    private String name;
    private Integer versionCode;
    private String versionName;
    private Integer battery;
    /**
     * step, cal and distance are plain ints set from outside; this class does no arithmetic on
     * them.
     */
    private int step;
    private int cal;
    private int distance;
    /**
     * A string, not a parsed date; no format is enforced here.
     */
    private String stepDate;
    /**
     * Each sleep duration is split into an hour part and a minute part, stored separately for
     * shallow and deep sleep.
     */
    private int shallowSleepHour;
    private int shallowSleepMinute;
    private int deepSleepHour;
    private int deepSleepMinute;
    /**
     * wakeUpNumber has a setter and no getter in this class.
     */
    private int wakeUpNumber;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public Integer getBattery() {
        return battery;
    }

    public void setBattery(Integer battery) {
        this.battery = battery;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getCal() {
        return cal;
    }

    public void setCal(int cal) {
        this.cal = cal;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getStepDate() {
        return stepDate;
    }

    public void setStepDate(String stepDate) {
        this.stepDate = stepDate;
    }

    public int getShallowSleepHour() {
        return shallowSleepHour;
    }

    public void setShallowSleepHour(int shallowSleepHour) {
        this.shallowSleepHour = shallowSleepHour;
    }

    public int getShallowSleepMinute() {
        return shallowSleepMinute;
    }

    public void setShallowSleepMinute(int shallowSleepMinute) {
        this.shallowSleepMinute = shallowSleepMinute;
    }

    public int getDeepSleepHour() {
        return deepSleepHour;
    }

    public void setDeepSleepHour(int deepSleepHour) {
        this.deepSleepHour = deepSleepHour;
    }

    public int getDeepSleepMinute() {
        return deepSleepMinute;
    }

    public void setDeepSleepMinute(int deepSleepMinute) {
        this.deepSleepMinute = deepSleepMinute;
    }

    public void setWakeUpNumber(int wakeUpNumber) {
        this.wakeUpNumber = wakeUpNumber;
    }
}
