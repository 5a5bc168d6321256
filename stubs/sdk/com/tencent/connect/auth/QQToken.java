/*
 * Stand-in (not QQ's code) of the QQ SDK's sign-in token: the openid and access token that
 * Tencent holds, read by the stand-in UserInfo.
 */
package com.tencent.connect.auth;

public class QQToken {

    private final String openId;
    private final String accessToken;

    public QQToken(String openId, String accessToken) {
        this.openId = openId;
        this.accessToken = accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
