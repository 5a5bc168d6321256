/*
 * Third-party login contract: QQ or WeChat sign-in with open id, nickname, avatar.
 */
package com.obdetra.sport.presenter;

public interface LoginPresenter extends BasePresenter{

    void loginForQQ(String openId, String nickname, String headImg);

    void loginForWeChat(String openId, String nickname, String headImg);
}
