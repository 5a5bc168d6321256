/*
 * Receives the WeChat SDK callback. After a successful login authorisation it chains two HTTP GETs
 * through xUtils: the authorisation code is exchanged for an access token and openid, and those
 * fetch the user profile. The profile is parsed with Gson and, when it carries an openid, handed
 * to ThirdPartyPresenterImpl.setUserInfo before the activity closes. ResultCallback gives both
 * requests the same error and cancel handling, and both of those close the activity.
 */
package com.obdetra.sport.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.obdetra.sport.application.App;
import com.obdetra.sport.bean.WeChatUserInfo;
import com.obdetra.sport.constant.IConstants;
import com.obdetra.sport.presenter.ThirdPartyPresenterImpl;
import com.obdetra.sport.utils.ContextUtil;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 微信回调：收到微信登录授权的 code，换取用户信息后交给 ThirdPartyPresenterImpl.setUserInfo，
 * 由登录或绑定账号页面在 onResume 时读取
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent passes SDK intents on to onReq or onResp; for any other intent it returns
        // false and the activity closes at once.
        if (!App.mWxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only a successful SendAuth response continues; a cancelled or denied login, or any other
        // response type, ends here.
        if (baseResp.errCode != BaseResp.ErrCode.ERR_OK || !(baseResp instanceof SendAuth.Resp)) {
            finish();
            return;
        }
        // code 换 access_token 和 openid
        RequestParams params = new RequestParams("https://api.weixin.qq.com/sns/oauth2/access_token");
        params.addQueryStringParameter("appid", IConstants.WX_APP_ID);
        params.addQueryStringParameter("secret", IConstants.WX_APP_SECRET);
        params.addQueryStringParameter("code", ((SendAuth.Resp) baseResp).code);
        params.addQueryStringParameter("grant_type", "authorization_code");
        x.http().get(params, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                try {
                    JSONObject json = new JSONObject(result);
                    // A reply that lacks either field makes getString throw, which closes the
                    // activity.
                    loadUserInfo(json.getString("access_token"), json.getString("openid"));
                } catch (JSONException e) {
                    finish();
                }
            }
        });
    }

    /**
     * 获取微信用户信息（openid、nickname、headimgurl）
     */
    private void loadUserInfo(String accessToken, String openId) {
        RequestParams params = new RequestParams("https://api.weixin.qq.com/sns/userinfo");
        params.addQueryStringParameter("access_token", accessToken);
        params.addQueryStringParameter("openid", openId);
        x.http().get(params, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                WeChatUserInfo weChatUserInfo = new Gson().fromJson(result, WeChatUserInfo.class);
                // A reply without an openid is not passed on, and the activity closes either way.
                if (weChatUserInfo.getOpenid() != null) {
                    ThirdPartyPresenterImpl.setUserInfo(getApplicationContext(), weChatUserInfo);
                }
                finish();
            }
        });
    }

    /**
     * An inner class, so its handlers can call the activity's finish; subclasses supply only
     * onSuccess.
     */
    private abstract class ResultCallback implements Callback.CommonCallback<String> {
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            ContextUtil.showNetRequestError(ex, getApplicationContext());
            finish();
        }

        @Override
        public void onCancelled(CancelledException cex) {
            finish();
        }

        /**
         * Left empty because closing happens in onSuccess, onError and onCancelled.
         */
        @Override
        public void onFinished() {
        }
    }
}
