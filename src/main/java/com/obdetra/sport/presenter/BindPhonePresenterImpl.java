/*
 * Binds a phone number in two server calls. sendPhoneCode requests an SMS code for the number, and
 * bind submits the number together with the code the user entered. Both calls take the user id
 * from a profile field filled at construction. bind tells the view bindFail on server errors and
 * network errors alike. On success it replaces the field and the cached profile with the returned
 * data and calls bindSuccess 300 ms later.
 */
package com.obdetra.sport.presenter;

import android.content.Context;
import android.os.Handler;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.UserInfo;
import com.obdetra.sport.bean.result.BaseResult;
import com.obdetra.sport.bean.result.UserResult;
import com.obdetra.sport.ifs.ResultIfs;
import com.obdetra.sport.sp.UserSP;
import com.obdetra.sport.ui.view.BindPhoneView;
import com.obdetra.sport.utils.ContextUtil;
import com.obdetra.sport.utils.ProgressDialogUtil;
import com.obdetra.sport.utils.StringUtil;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BindPhonePresenterImpl extends BasePresenterImpl<BindPhoneView> implements BindPhonePresenter{

    /**
     * Own copy of the profile that hides the inherited one; bind replaces it with the server's
     * profile on success.
     */
    private UserInfo userInfo;

    public BindPhonePresenterImpl(Context context, BindPhoneView pageView) {
        super(context, pageView);
        userInfo = UserSP.getUserInfo(context);
    }

    @Override
    public void sendPhoneCode(String phone) {
        RequestParams requestParams = new RequestParams("https://sport.example/app/sms/sendSMSCodeByBindPhone");
        requestParams.addQueryStringParameter("userId", String.valueOf(userInfo.getId()));
        requestParams.addQueryStringParameter("phoneNumber", phone);
        requestParams.addQueryStringParameter("token", StringUtil.getEncryptionContent(requestParams));
        ProgressDialogUtil.show(context, R.string.loading);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtil.d(s);
                BaseResult baseResult = new Gson().fromJson(s, BaseResult.class);
                if(baseResult.getCode() != ResultIfs.RESULT_SUCCESS){
                    ContextUtil.showNetRequestError(baseResult.getCode(), context);
                }else{
                    pageView.sendPhoneCodeSuccess();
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
    public void bind(String phone, String code) {
        RequestParams requestParams = new RequestParams("https://sport.example/app/user/bindPhone");
        requestParams.addQueryStringParameter("userId", String.valueOf(userInfo.getId()));
        requestParams.addQueryStringParameter("phone", phone);
        requestParams.addQueryStringParameter("code", code);
        requestParams.addQueryStringParameter("token", StringUtil.getEncryptionContent(requestParams));
        ProgressDialogUtil.show(context, R.string.loading);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtil.d(s);
                UserResult result = new Gson().fromJson(s, UserResult.class);
                // A rejected code or any other server error shows the message and then calls
                // bindFail, the same path a network error takes.
                if(result.getCode() != ResultIfs.RESULT_SUCCESS){
                    ContextUtil.showNetRequestError(result.getCode(), context);
                    pageView.bindFail();
                }else{
                    userInfo = result.getData();
                    // Stores the returned profile object directly; App is not refreshed here,
                    // unlike the login and bind-account flows.
                    UserSP.setUserInfo(context, result.getData());
                    // new Handler() posts to the looper of the thread running this callback, so
                    // bindSuccess runs there 300 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pageView.bindSuccess();
                        }
                    }, 300);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ContextUtil.showNetRequestError(throwable, context);
                pageView.bindFail();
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
}
