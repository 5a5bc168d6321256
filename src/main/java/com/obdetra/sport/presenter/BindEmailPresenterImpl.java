/*
 * Binds an email address to the logged-in user through the server. On success it writes the email
 * into the cached profile and tells the view. The response is parsed only as a BaseResult result
 * code, so the local profile is patched in place rather than replaced.
 */
package com.obdetra.sport.presenter;

import android.content.Context;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.UserInfo;
import com.obdetra.sport.bean.result.BaseResult;
import com.obdetra.sport.ifs.ResultIfs;
import com.obdetra.sport.sp.UserSP;
import com.obdetra.sport.ui.view.BindEmailView;
import com.obdetra.sport.utils.ContextUtil;
import com.obdetra.sport.utils.ProgressDialogUtil;
import com.obdetra.sport.utils.StringUtil;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BindEmailPresenterImpl extends BasePresenterImpl<BindEmailView> implements BindEmailPresenter{

    public BindEmailPresenterImpl(Context context, BindEmailView pageView) {
        super(context, pageView);
    }

    @Override
    public void bind(String email) {
        RequestParams requestParams = new RequestParams("https://sport.example/app/user/bindEmail");
        // The user id is read from UserSP when bind is called, not from the inherited snapshot
        // taken at construction.
        requestParams.addQueryStringParameter("userId", String.valueOf(UserSP.getUserInfo(context).getId()));
        requestParams.addQueryStringParameter("email", email);
        requestParams.addQueryStringParameter("token", StringUtil.getEncryptionContent(requestParams));
        ProgressDialogUtil.show(context, R.string.loading);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtil.d(s);
                BaseResult result = new Gson().fromJson(s, BaseResult.class);
                if(result.getCode() != ResultIfs.RESULT_SUCCESS){
                    // On a non-zero code only the error message is shown; the view gets no
                    // callback.
                    ContextUtil.showNetRequestError(result.getCode(), context);
                }else{
                    // Re-reads the cached profile so that only the email changes on top of its
                    // current state. The UserInfo overload of setUserInfo saves the patched
                    // object.
                    UserInfo userInfo = UserSP.getUserInfo(context);
                    userInfo.setEmail(email);
                    UserSP.setUserInfo(context, userInfo);
                    pageView.showBindEmailSuccess();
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
}
