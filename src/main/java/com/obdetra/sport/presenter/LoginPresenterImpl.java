/*
 * Logs in with a third-party account by posting its id, nickname and avatar with a type code: 1
 * for WeChat, 2 for QQ. On success the returned profile is stored as JSON in UserSP and App
 * reloads user info. The view is then told 300 ms later to finish with a login result. Server
 * errors and network errors only show a message and do not call the view.
 */
package com.obdetra.sport.presenter;

import android.content.Context;
import android.os.Handler;

import com.obdetra.sport.R;
import com.obdetra.sport.application.App;
import com.obdetra.sport.bean.result.UserResult;
import com.obdetra.sport.ifs.ResultIfs;
import com.obdetra.sport.sp.UserSP;
import com.obdetra.sport.ui.view.LoginView;
import com.obdetra.sport.utils.ContextUtil;
import com.obdetra.sport.utils.ProgressDialogUtil;
import com.obdetra.sport.utils.StringUtil;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginPresenterImpl extends BasePresenterImpl<LoginView> implements LoginPresenter{

    public LoginPresenterImpl(Context context, LoginView pageView) {
        super(context, pageView);
    }

    /**
     * Sends no userId; the account is identified only by the type and id.
     */
    private void thirdLogin(int type, String id, String nickname, String headImg) {
        RequestParams requestParams = new RequestParams("https://sport.example/app/user/thirdLogin");
        requestParams.addQueryStringParameter("type", String.valueOf(type));
        requestParams.addQueryStringParameter("id", id);
        requestParams.addQueryStringParameter("nickname", nickname);
        requestParams.addQueryStringParameter("headImg", headImg);
        requestParams.addQueryStringParameter("token", StringUtil.getEncryptionContent(requestParams));
        // phoneType is added after the token call, so the params passed to that call lack this
        // field.
        requestParams.addQueryStringParameter("phoneType", "1");
        ProgressDialogUtil.show(context, R.string.loading);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtil.i(s);
                Gson gson = new Gson();
                UserResult result = gson.fromJson(s, UserResult.class);
                if(result.getCode() != ResultIfs.RESULT_SUCCESS){
                    ContextUtil.showNetRequestError(result.getCode(), context);
                }else{
                    // The profile is saved before App.refreshUserInfo runs, and both happen before
                    // the delayed view callback.
                    UserSP.setUserInfo(context, gson.toJson(result.getData()));
                    App.refreshUserInfo(context);
                    // The view callback runs 300 ms later on the looper of the thread handling
                    // this response.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pageView.loginSuccessAndFinishResult();
                        }
                    }, 300);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ContextUtil.showNetRequestError(throwable, context);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                ProgressDialogUtil.dimiss();
            }
        });
    }

    @Override
    public void loginForQQ(String openId, String nickname, String headImg) {
        thirdLogin(2, openId, nickname, headImg);
    }

    @Override
    public void loginForWeChat(String openId, String nickname, String headImg) {
        thirdLogin(1, openId, nickname, headImg);
    }
}
