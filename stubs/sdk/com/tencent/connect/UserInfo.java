/*
 * Stand-in (not QQ's code) of the QQ SDK's user-info request, with the members the app calls: it
 * answers, on the main thread as QQ does, with the nickname and avatar of the account that the
 * token was granted for (stub.signin.SignInAccounts), or an error for an unknown token.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import stub.signin.SignInAccounts;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final String[] account = SignInAccounts.get(token.getAccessToken());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account == null || !account[0].equals(token.getOpenId())) {
                    listener.onError(new UiError("invalid access token"));
                    return;
                }
                try {
                    listener.onComplete(new JSONObject().put("ret", 0)
                            .put("nickname", account[1]).put("figureurl_qq_2", account[2]));
                } catch (JSONException e) {
                    listener.onError(new UiError(e.getMessage()));
                }
            }
        });
    }
}
