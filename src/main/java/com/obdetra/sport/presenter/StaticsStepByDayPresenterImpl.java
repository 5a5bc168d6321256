/*
 * Requests daily step statistics, and the sport detail for a given date, from the server and
 * passes each successful result to the inherited pageView. A request carries userId when a user is
 * stored, the device's Android ID, the date for the detail call, and finally a token made from the
 * parameters already added. The reply is parsed with Gson into its result type; if the code is
 * ResultIfs.RESULT_SUCCESS the data goes to the view, otherwise the code, or the exception on a
 * transport failure, is shown through ContextUtil. The summary request is wrapped in a progress
 * dialog and the detail request is not.
 */
package com.obdetra.sport.presenter;

import android.content.Context;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.UserInfo;
import com.obdetra.sport.bean.result.SportDetailResult;
import com.obdetra.sport.bean.result.StaticsStepResult;
import com.obdetra.sport.ifs.ResultIfs;
import com.obdetra.sport.sp.UserSP;
import com.obdetra.sport.ui.view.StaticsStepByDayView;
import com.obdetra.sport.utils.ContextUtil;
import com.obdetra.sport.utils.PhoneUtil;
import com.obdetra.sport.utils.ProgressDialogUtil;
import com.obdetra.sport.utils.StringUtil;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class StaticsStepByDayPresenterImpl extends BasePresenterImpl<StaticsStepByDayView> implements StaticsStepByDayPresenter {
    public StaticsStepByDayPresenterImpl(Context context, StaticsStepByDayView staticsSportByDayView) {
        super(context, staticsSportByDayView);
    }

    @Override
    public void loadStaticsSport() {
        RequestParams params = new RequestParams("https://api.example/app/step/getStaticsStepByDay");
        // The stored user is read on each call, so a login made after the presenter was created is
        // picked up.
        UserInfo userInfo = UserSP.getUserInfo(context);
        if (userInfo != null) {
            params.addQueryStringParameter("userId", String.valueOf(userInfo.getId()));
        }
        params.addQueryStringParameter("phoneId", PhoneUtil.getAndroidID(context));
        // Must stay the last parameter added, since it is made from the params object at this
        // point and later additions are not part of its input.
        params.addQueryStringParameter("token", StringUtil.getEncryptionContent(params));
        // Closed again in onFinished, which the callback reaches after any of success, error or
        // cancellation.
        ProgressDialogUtil.show(context, R.string.loading);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                StaticsStepResult staticsStepResult = new Gson().fromJson(result, StaticsStepResult.class);
                // Only a code equal to RESULT_SUCCESS delivers data; any other code goes to the
                // error display and the view is not called.
                if (staticsStepResult.getCode() == ResultIfs.RESULT_SUCCESS) {
                    pageView.loadStaticsSportSuccess(staticsStepResult.getData());
                } else {
                    ContextUtil.showNetRequestError(staticsStepResult.getCode(), context);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ContextUtil.showNetRequestError(ex, context);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                ProgressDialogUtil.dimiss();
            }
        });
    }

    @Override
    public void loadSportDetail(String date) {
        RequestParams params = new RequestParams("https://api.example/app/step/getSportDetail");
        UserInfo userInfo = UserSP.getUserInfo(context);
        if (userInfo != null) {
            params.addQueryStringParameter("userId", String.valueOf(userInfo.getId()));
        }
        params.addQueryStringParameter("phoneId", PhoneUtil.getAndroidID(context));
        // The date string is forwarded unchanged; its format is whatever the caller passes.
        params.addQueryStringParameter("date", date);
        params.addQueryStringParameter("token", StringUtil.getEncryptionContent(params));
        // No dialog is shown for the detail request, which is why its onFinished is empty.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                SportDetailResult sportDetailResult =
                        new Gson().fromJson(result, SportDetailResult.class);
                if (sportDetailResult.getCode() == ResultIfs.RESULT_SUCCESS) {
                    pageView.loadSportDetailSuccess(sportDetailResult.getData());
                } else {
                    ContextUtil.showNetRequestError(sportDetailResult.getCode(), context);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ContextUtil.showNetRequestError(ex, context);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
