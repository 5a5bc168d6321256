/*
 * Read-only holder for the two QQ profile fields used, nickname and figureurl_qq_2, both strings.
 */
package com.obdetra.sport.bean;

/**
 * QQ 用户信息（QQ SDK 返回的 JSON）
 */
public class QQUserInfo {
    private String nickname;
    private String figureurl_qq_2;

    public String getNickname() {
        return nickname;
    }

    public String getFigureurl_qq_2() {
        return figureurl_qq_2;
    }
}
