/*
 * Fetches daily sleep statistics, and the sleep detail for a chosen date, from the server and
 * hands each parsed result to the inherited pageView. Each load reads the stored user, adds userId
 * only when a user exists, adds the device's Android ID and, for the detail, the date, then adds a
 * token made from those parameters before posting. Replies are parsed with Gson; a code equal to
 * ResultIfs.RESULT_SUCCESS passes the data to the view, while any other code, or a transport
 * error, is reported through ContextUtil. Only the summary load shows a progress dialog.
 */
package com.obdetra.sport.presenter;

import android.content.Context;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.UserInfo;
import com.obdetra.sport.bean.result.SleepDetailResult;
import com.obdetra.sport.bean.result.StaticsSleepResult;
import com.obdetra.sport.ifs.ResultIfs;
import com.obdetra.sport.sp.UserSP;
import com.obdetra.sport.ui.view.StaticsSleepByDayView;
import com.obdetra.sport.utils.ContextUtil;
import com.obdetra.sport.utils.PhoneUtil;
import com.obdetra.sport.utils.ProgressDialogUtil;
import com.obdetra.sport.utils.StringUtil;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class StaticsSleepByDayPresenterImpl extends BasePresenterImpl<StaticsSleepByDayView> implements StaticsSleepByDayPresenter {

    public StaticsSleepByDayPresenterImpl(Context context, StaticsSleepByDayView sleepByDayView) {
        super(context, sleepByDayView);
    }

    @Override
    public void loadSleep() {
        RequestParams params = new RequestParams("https://api.example/app/sleep/getStaticsSleepByDay");
        UserInfo userInfo = UserSP.getUserInfo(context);
        if (userInfo != null) {
            // With no stored user this parameter is skipped and the request still goes out with
            // the phone id only.
            params.addQueryStringParameter("userId", String.valueOf(userInfo.getId()));
        }
        params.addQueryStringParameter("phoneId", PhoneUtil.getAndroidID(context));
        // Computed from the params object as it stands, so it has to stay after every other
        // parameter; anything added later is not part of its input.
        params.addQueryStringParameter("token", StringUtil.getEncryptionContent(params));
        // Shown before posting and closed in onFinished, which runs after success, error or
        // cancellation.
        ProgressDialogUtil.show(context, R.string.loading);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                StaticsSleepResult staticsSleepResult = new Gson().fromJson(result, StaticsSleepResult.class);
                if (staticsSleepResult.getCode() == ResultIfs.RESULT_SUCCESS) {
                    pageView.loadSleepSuccess(staticsSleepResult.getData());
                } else {
                    // The parsed code is shown as a network error and the view gets no data.
                    ContextUtil.showNetRequestError(staticsSleepResult.getCode(), context);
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
    public void loadSleepDetail(String date) {
        RequestParams params = new RequestParams("https://api.example/app/sleep/getSleepDetail");
        UserInfo userInfo = UserSP.getUserInfo(context);
        if (userInfo != null) {
            params.addQueryStringParameter("userId", String.valueOf(userInfo.getId()));
        }
        params.addQueryStringParameter("phoneId", PhoneUtil.getAndroidID(context));
        // Sent exactly as given by the caller; no format check happens here.
        params.addQueryStringParameter("date", date);
        // As in loadSleep, the token comes last so that userId, phoneId and date are all in place
        // when it is made.
        params.addQueryStringParameter("token", StringUtil.getEncryptionContent(params));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                SleepDetailResult sleepDetailResult =
                        new Gson().fromJson(result, SleepDetailResult.class);
                if (sleepDetailResult.getCode() == ResultIfs.RESULT_SUCCESS) {
                    pageView.loadSleepDetailSuccess(sleepDetailResult.getData());
                } else {
                    ContextUtil.showNetRequestError(sleepDetailResult.getCode(), context);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Transport failures are reported from the exception itself rather than from a
                // result code.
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
