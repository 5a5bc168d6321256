/*
 * Contract for WeChat and QQ sign-in, with access to the QQ listener and the Tencent instance it
 * uses.
 */
package com.obdetra.sport.presenter;

import com.obdetra.sport.ifs.AuthListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public interface ThirdPartyPresenter {
    void weChatLogin();

    void qqLogin();

    void setAuthListener(AuthListener authListener);

    IUiListener getQqUiListener();

    Tencent getmTencent();
}
