/*
 * Read-only holder for three WeChat user fields, openid, nickname and headimgurl, each a string
 * with a getter only.
 */
package com.obdetra.sport.bean;

/**
 * 微信用户信息
 */
public class WeChatUserInfo {
    private String openid;
    private String nickname;
    private String headimgurl;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}
