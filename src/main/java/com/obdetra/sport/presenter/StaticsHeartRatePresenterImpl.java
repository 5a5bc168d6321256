/*
 * Loads the user's heart-rate statistics by day and the heart-rate detail for one date from the
 * server, and opens a web page describing heart-rate intervals. Both loads build a POST request
 * from the user id, the device's Android ID and, for the detail, the date, then append a token
 * made from those parameters. The JSON reply is parsed with Gson; when its code equals
 * ResultIfs.RESULT_SUCCESS its data goes to the inherited pageView, and otherwise the code is
 * shown as a network error. Only the summary load shows a progress dialog while the request runs.
 */
package com.obdetra.sport.presenter;

import android.content.Context;
import android.content.Intent;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.UserInfo;
import com.obdetra.sport.bean.result.HeartRateDetailResult;
import com.obdetra.sport.bean.result.StaticsHeartRateDayResult;
import com.obdetra.sport.ifs.ResultIfs;
import com.obdetra.sport.sp.UserSP;
import com.obdetra.sport.ui.activity.WebActivity;
import com.obdetra.sport.ui.view.StaticsHeartRateByDayView;
import com.obdetra.sport.utils.ContextUtil;
import com.obdetra.sport.utils.PhoneUtil;
import com.obdetra.sport.utils.ProgressDialogUtil;
import com.obdetra.sport.utils.StringUtil;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class StaticsHeartRatePresenterImpl extends BasePresenterImpl<StaticsHeartRateByDayView> implements StaticsHeartRatePresenter {

    /**
     * Read once when the presenter is built, so loadHeartRate and toHeartRateDescribe use that
     * snapshot and do not see a later login or logout, while loadHeartRateDetail reads the store
     * again on every call.
     */
    private UserInfo user=UserSP.getUserInfo(context);

    public StaticsHeartRatePresenterImpl(Context context, StaticsHeartRateByDayView staticsHeartRateByDayView) {
        super(context, staticsHeartRateByDayView);
    }

    @Override
    public void loadHeartRate() {
        RequestParams params = new RequestParams("https://api.example/app/heartRate/getStaticsByDay");
        // With no stored user the userId parameter is left out and the request is sent with
        // phoneId alone.
        if (user != null) {
            params.addQueryStringParameter("userId", String.valueOf(user.getId()));
        }
        params.addQueryStringParameter("phoneId", PhoneUtil.getAndroidID(context));
        // Added last and given the params object as built so far, so a parameter added below this
        // line would not be part of the token's input.
        params.addQueryStringParameter("token", StringUtil.getEncryptionContent(params));
        ProgressDialogUtil.show(context, R.string.loading);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                StaticsHeartRateDayResult staticsHeartRateDayResult =
                        new Gson().fromJson(result, StaticsHeartRateDayResult.class);
                if (staticsHeartRateDayResult.getCode() == ResultIfs.RESULT_SUCCESS) {
                    pageView.loadHeartRateSuccess(staticsHeartRateDayResult.getData());
                } else {
                    ContextUtil.showNetRequestError(staticsHeartRateDayResult.getCode(), context);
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
                // onFinished follows success, error and cancellation alike, so the dialog opened
                // before the post closes on every outcome.
                ProgressDialogUtil.dimiss();
            }
        });
    }

    @Override
    public void loadHeartRateDetail(String date) {
        RequestParams params = new RequestParams("https://api.example/app/heartRate/getHeartRateDetail");
        // Read fresh here rather than taken from the cached user field.
        UserInfo userInfo = UserSP.getUserInfo(context);
        if (userInfo != null) {
            params.addQueryStringParameter("userId", String.valueOf(userInfo.getId()));
        }
        params.addQueryStringParameter("phoneId", PhoneUtil.getAndroidID(context));
        params.addQueryStringParameter("date", date);
        params.addQueryStringParameter("token", StringUtil.getEncryptionContent(params));
        // No progress dialog is opened for the detail load, so onFinished has nothing to close.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                HeartRateDetailResult heartRateDetailResult =
                        new Gson().fromJson(result, HeartRateDetailResult.class);
                if (heartRateDetailResult.getCode() == ResultIfs.RESULT_SUCCESS) {
                    pageView.loadHeartRateDetailSuccess(heartRateDetailResult.getData());
                } else {
                    // A reply that parses but carries any other code never reaches the view; only
                    // its code is shown.
                    ContextUtil.showNetRequestError(heartRateDetailResult.getCode(), context);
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

    @Override
    public void toHeartRateDescribe() {
        String url;
        // Without a user the page URL has no query string; with one, for example id 42, it ends in
        // ?userId=42.
        if(user!=null){
            url="http://api.example/web/user/heartRateIntervalView" +
                    "?userId=" + user.getId();
        }else {
            url="http://api.example/web/user/heartRateIntervalView";
        }
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        // The title is put in as a string resource id, an int, not as text.
        intent.putExtra("title", R.string.title_heart_rate_describe);
        context.startActivity(intent);
    }
}
