/*
 * Stand-in (not QQ's code) of the QQ SDK's entry point, with the members the app calls. QQ counts
 * as installed; login starts the stand-in QQ sign-in screen (stub.signin.QQSignInActivity) for
 * result with request code 11101, and the caller hands the result to handleLoginData, as with QQ.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import stub.signin.QQSignInActivity;

public class Tencent {

    private static final int REQUEST_LOGIN = 11101;

    private String openId;
    private String accessToken;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isQQInstalled(Context context) {
        return true;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        activity.startActivityForResult(new Intent(activity, QQSignInActivity.class), REQUEST_LOGIN);
        return 0;
    }

    /** Hands the sign-in screen's result to the listener: the response JSON, or a cancel. */
    public boolean handleLoginData(Intent data, IUiListener listener) {
        String response = data == null ? null : data.getStringExtra(QQSignInActivity.EXTRA_RESPONSE);
        if (response == null) {
            listener.onCancel();
            return false;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(e.getMessage()));
        }
        return true;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
    }

    public QQToken getQQToken() {
        return new QQToken(openId, accessToken);
    }
}
