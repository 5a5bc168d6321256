/*
 * Profile of the logged-in user, cached in App.userInfo and carried as the payload of UserResult.
 * Only the editable profile fields have setters: nickname, email, sex, birthday, height, weight
 * and activity target. id, phone, avatar, registerType, the three third-party nicknames and the
 * summary figures are read-only. Many numbers are nullable Integers, so callers must check them
 * before unboxing.
 */
package com.obdetra.sport.bean;

/**
 * 用户信息
 */
public class UserInfo {
    /**
     * A primitive long, so it reads 0 when absent.
     */
    private long id;
    private String nickname;
    private String email;
    private String phone;
    private String avatar;
    private Integer sex;
    private String birthday;
    private Integer height;
    private Integer weight;
    private Integer activityTarget;
    /**
     * A plain int read-only here; its codes are not interpreted in this class.
     */
    private int registerType;
    /**
     * Nicknames of the linked WeChat, QQ and Weibo accounts, read-only strings.
     */
    private String wechatNickname;
    private String qqNickname;
    private String weiboNickname;
    /**
     * Summary figures with getters only; each is an Integer and may be null.
     */
    private Integer averageStep;
    private Integer totalMileage;
    private Integer targetDone;

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public Integer getActivityTarget() {
        return activityTarget;
    }

    public void setActivityTarget(Integer activityTarget) {
        this.activityTarget = activityTarget;
    }

    public int getRegisterType() {
        return registerType;
    }

    public String getWechatNickname() {
        return wechatNickname;
    }

    public String getQqNickname() {
        return qqNickname;
    }

    public String getWeiboNickname() {
        return weiboNickname;
    }

    public Integer getAverageStep() {
        return averageStep;
    }

    public Integer getTotalMileage() {
        return totalMileage;
    }

    public Integer getTargetDone() {
        return targetDone;
    }
}
