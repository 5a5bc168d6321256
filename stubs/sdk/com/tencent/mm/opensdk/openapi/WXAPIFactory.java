/*
 * Stand-in (not WeChat's code) of the WeChat SDK's factory and API. WeChat counts as installed.
 * sendReq of a sign-in request plays the WeChat app: the user agrees, the account that
 * stub.signin.SignInAccounts names gets a one-time code, and the reply goes, as WeChat sends it,
 * to the registered app's <package>.wxapi.WXEntryActivity, whose handleIntent passes a
 * SendAuth.Resp with that code to the handler's onResp. The code is exchanged for the account at
 * the WeChat web API (stand-in: stubs/host/stub/wechat).
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import stub.signin.SignInAccounts;

public final class WXAPIFactory {

    private static final String EXTRA_CODE = "stub.wechat.code";
    private static final String EXTRA_STATE = "stub.wechat.state";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            private boolean registered;

            @Override
            public boolean registerApp(String appId) {
                registered = true;
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!registered || !(req instanceof SendAuth.Req)) {
                    return false;
                }
                String code = SignInAccounts.grant(SignInAccounts.account("wechat"));
                String pkg = context.getPackageName();
                context.startActivity(new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(EXTRA_CODE, code)
                        .putExtra(EXTRA_STATE, ((SendAuth.Req) req).state));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_CODE)) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = BaseResp.ErrCode.ERR_OK;
                resp.code = intent.getStringExtra(EXTRA_CODE);
                resp.state = intent.getStringExtra(EXTRA_STATE);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
