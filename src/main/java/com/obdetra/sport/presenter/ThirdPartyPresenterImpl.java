/*
 * Starts WeChat or QQ sign-in for an activity, reports the QQ outcome to an AuthListener, and
 * keeps a WeChat profile as JSON in shared preferences. WeChat login only sends an authorization
 * request through App.mWxApi; the constructor registers this object as the handler for the
 * activity's intent, and its onReq and onResp only log. QQ login runs in two steps: QQUiListener
 * takes the openid and access token from the login reply, sets them on mTencent and requests the
 * profile, then QQUserInfoIUiListener parses that profile and hands it, with the openId shared
 * through a field, to the listener.
 */
package com.obdetra.sport.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.obdetra.sport.application.App;
import com.obdetra.sport.bean.QQUserInfo;
import com.obdetra.sport.bean.WeChatUserInfo;
import com.obdetra.sport.ifs.AuthListener;
import com.obdetra.sport.ui.view.ThirdPartyView;
import com.google.gson.Gson;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class ThirdPartyPresenterImpl implements ThirdPartyPresenter, IWXAPIEventHandler {
    private ThirdPartyView thirdPartyView;
    private Activity context;
    private QQUiListener qqUiListener;
    private com.tencent.connect.UserInfo qqUserInfo;
    private QQUserInfoIUiListener qqUserInfoIUiListener;
    /**
     * Written by QQUiListener after login and read by QQUserInfoIUiListener on success, so it
     * holds the id from the most recent login reply.
     */
    private String openId;
    /**
     * May be null; the profile listener then returns without reporting anything, so it must be set
     * before the profile request completes.
     */
    private AuthListener authStatusListener;
    private Tencent mTencent;

    public ThirdPartyPresenterImpl(Activity activity, ThirdPartyView thirdPartyView) {
        this.context = activity;
        this.thirdPartyView = thirdPartyView;
        qqUiListener = new QQUiListener();
        qqUserInfoIUiListener = new QQUserInfoIUiListener();
        // Lets the WeChat SDK dispatch any request or response carried by the launching intent to
        // onReq or onResp.
        App.mWxApi.handleIntent(activity.getIntent(), this);
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
    }

    @Override
    public Tencent getmTencent() {
        return mTencent;
    }

    @Override
    public void weChatLogin() {
        // Without the WeChat app no request is sent and the view shows its alert instead.
        if (App.mWxApi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The state value travels with the request and is returned by WeChat in the auth
            // response.
            req.state = "diandi_wx_login";
            App.mWxApi.sendReq(req);
        } else {
            thirdPartyView.showUninstalledWeChatAlert();
        }
    }

    @Override
    public void qqLogin() {
        if (mTencent.isQQInstalled(context)) {
            // Requests the "all" scope; the reply arrives in qqUiListener, which starts the
            // profile step.
            mTencent.login(context, "all", qqUiListener);
        } else {
            thirdPartyView.showUninstalledQQAlert();
        }
    }

    @Override
    public void setAuthListener(AuthListener authStatusListener) {
        this.authStatusListener = authStatusListener;
    }

    /**
     * Returns the concrete listener type in place of the interface's IUiListener, and always the
     * same instance that qqLogin uses.
     */
    @Override
    public QQUiListener getQqUiListener() {
        return qqUiListener;
    }

    @Override
    public void onReq(BaseReq baseReq) {
        LogUtil.d("onReq");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtil.d("onResp");
    }

    /**
     * QQ授权监听
     */
    private class QQUiListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            LogUtil.i("response=" + o.toString());
            // If a key is missing, the JSONException is printed and the profile request below
            // still runs with whatever openid and token mTencent held before.
            try {
                JSONObject response = (JSONObject) o;
                openId = response.getString("openid");
                String accessToken = response.getString("access_token");
                String expires = response.getString("expires_in");

                mTencent.setOpenId(openId);
                mTencent.setAccessToken(accessToken, expires);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Built from the token just set, so the profile call is made for the account that has
            // just signed in.
            QQToken qqToken = mTencent.getQQToken();
            qqUserInfo = new com.tencent.connect.UserInfo(context, qqToken);
            qqUserInfo.getUserInfo(qqUserInfoIUiListener);
        }

        @Override
        public void onError(UiError uiError) {
            // Login errors and cancellations are only logged; the AuthListener hears of neither.
            LogUtil.i(".....授权失败" + uiError.errorMessage);
        }

        @Override
        public void onCancel() {
            LogUtil.i(".....授权取消");
        }
    }

    private class QQUserInfoIUiListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            LogUtil.i("QQ User Info :" + o.toString());
            if (authStatusListener == null) {
                return;
            }
            // The raw profile JSON is mapped onto QQUserInfo, and Gson drops fields that the class
            // does not declare.
            QQUserInfo qqUserInfo = new Gson().fromJson(o.toString(), QQUserInfo.class);
            authStatusListener.qqAuthSuccess(openId, qqUserInfo);
        }

        @Override
        public void onError(UiError uiError) {
            LogUtil.i("登录失败" + uiError.errorMessage);
            if (authStatusListener == null) {
                return;
            }
            authStatusListener.qqAuthFail();
        }

        @Override
        public void onCancel() {
            LogUtil.i("登录取消");
            if (authStatusListener == null) {
                return;
            }
            authStatusListener.qqAuthCancel();
        }
    }

    /**
     * Returns null when nothing has been saved; otherwise the stored JSON is turned back into a
     * WeChatUserInfo.
     */
    public static WeChatUserInfo getChatUserInfo(Context context) {
        String userInfo = context.getSharedPreferences("weChat", Context.MODE_PRIVATE)
                .getString("userInfo", null);
        if (userInfo == null) {
            return null;
        }
        return new Gson().fromJson(userInfo, WeChatUserInfo.class);
    }

    public static void setUserInfo(Context context, WeChatUserInfo weChatUserInfo) {
        // A null profile leaves any stored one in place instead of clearing it.
        if (weChatUserInfo == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("weChat", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // commit writes synchronously before returning, so a read straight after sees the new
        // value.
        sharedPreferences.edit().putString("userInfo", gson.toJson(weChatUserInfo)).commit();
    }

    public static void clearUserInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("weChat", Context.MODE_PRIVATE);
        // Clears the whole weChat preferences file, not just the userInfo key.
        sharedPreferences.edit().clear().commit();
    }
}
