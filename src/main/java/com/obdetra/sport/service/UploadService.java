/*
 * Periodically pushes wearable data that has not yet been uploaded to the server. A Timer fires
 * immediately on creation and then every two minutes. Each tick starts a thread that skips the
 * whole cycle when the App's BLE status is 3 or 4. Otherwise the thread starts the sport, sleep
 * and heart-rate uploads in turn. Each upload reads up to 20 unsent rows from its DB service and
 * posts them as a JSON array together with user, phone and band identifiers. On a success code it
 * marks those rows uploaded and calls itself again, draining the backlog batch by batch. Nothing
 * runs unless a bracelet is bound in BleBraceletSP.
 */
package com.obdetra.sport.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obdetra.sport.application.App;
import com.obdetra.sport.bean.BleBracelet;
import com.obdetra.sport.bean.UserInfo;
import com.obdetra.sport.bean.result.BaseResult;
import com.obdetra.sport.db.entity.HeartRate;
import com.obdetra.sport.db.entity.Sleep;
import com.obdetra.sport.db.entity.Sport;
import com.obdetra.sport.db.service.HeartRateDBService;
import com.obdetra.sport.db.service.SleepDBService;
import com.obdetra.sport.db.service.SportDBService;
import com.obdetra.sport.ifs.ResultIfs;
import com.obdetra.sport.sp.BleBraceletSP;
import com.obdetra.sport.sp.UserSP;
import com.obdetra.sport.utils.DateUtil;
import com.obdetra.sport.utils.PhoneUtil;
import com.obdetra.sport.utils.ProgressDialogUtil;
import com.obdetra.sport.utils.StringUtil;
import com.google.gson.Gson;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 上传数据到服务器
 */

public class UploadService extends Service {

    /**
     * Created in onCreate and cancelled in onDestroy; the service owns it for its whole lifetime.
     */
    private Timer timer;

    @Override
    public void onCreate() {
        super.onCreate();
        timer = new Timer();
        // Delay 0 and period 1000*60*2 = 120000 ms give one run at start and one every two minutes
        // after that. Each run only spawns a thread, so the timer thread is not held up by the
        // network work.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                upload();
            }
        }, 0, 1000 * 60 * 2); //每两分钟同步一次
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further ticks only; threads already started and posts already in flight still
        // finish.
        timer.cancel();
    }


    private void upload() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // BLE status 3 or 4 skips the whole cycle. A skipped cycle is simply retried on
                // the next tick.
                int bleStatus = ((App) getApplication()).getBleStatus();
                if (bleStatus == 3 || bleStatus == 4) {
                    return;
                }
                // The three calls start one after another, but each post is asynchronous, so the
                // three requests overlap and none waits for another's result.
                uploadSport();
                uploadSleep();
                uploadHeartRate();
            }
        }.start();
    }

    /**
     * 上传运动数据
     */
    private void uploadSport() {
        LogUtil.d("开始上传运动数据");
        final BleBracelet bleBracelet = BleBraceletSP.getBleBracelet(this);
        if (bleBracelet == null) {
            LogUtil.d("未绑定手环，无数据上传");
            return;
        }
        final SportDBService sportDBService = new SportDBService();
        // Batches are capped at 20 rows. A backlog of 45 rows goes out as 20, 20 and 5 through the
        // recursive call in onSuccess. The next query then returns an empty list, which ends the
        // chain.
        final List<Sport> sports = sportDBService.getSportNotUploaded(20);
        if (sports == null || sports.size() == 0) {
            LogUtil.d("无运动数据需要上传");
            return;
        }

        JSONArray sportsArray = new JSONArray();
        for (Sport sport : sports) {
            JSONObject json = new JSONObject();
            // If a put fails, the partly filled object is still added to the array, so the batch
            // is sent without that field rather than dropped.
            try {
                json.put("time", DateUtil.dateToLongString(sport.getTime()));
                json.put("step", sport.getStep());
                json.put("calorie", sport.getCalorie());
                json.put("mileage", sport.getMileage());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sportsArray.put(json);
        }

        RequestParams params = new RequestParams("https://sport.example/app/step/uploadStep");
        UserInfo userInfo = UserSP.getUserInfo(this);
        if (userInfo != null) {
            // With no stored user the request is still sent, just without userId.
            params.addQueryStringParameter("userId", String.valueOf(userInfo.getId()));
        }
        params.addQueryStringParameter("phoneId", PhoneUtil.getAndroidID(this));
        params.addQueryStringParameter("wearId", bleBracelet.getAddress());
        // StringUtil.getEncryptionContent receives the params as built so far (userId, phoneId,
        // wearId). The version, content and appVersion parameters are added only after it, so
        // moving any of these lines changes what the token is computed from.
        params.addQueryStringParameter("token", StringUtil.getEncryptionContent(params));
        // The version code is nullable; it is sent only when present and positive, and the version
        // name only when non-empty.
        if (bleBracelet.getVersionCode() != null && bleBracelet.getVersionCode() > 0) {
            params.addQueryStringParameter("wearVersionCode", String.valueOf(bleBracelet.getVersionCode()));
        }
        if (!TextUtils.isEmpty(bleBracelet.getVersionName())) {
            params.addQueryStringParameter("wearVersionName", bleBracelet.getVersionName());
        }
        params.addQueryStringParameter("content", sportsArray.toString());
        params.addQueryStringParameter("appVersion", StringUtil.getVersionName(this));

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(result);
                BaseResult baseResult = new Gson().fromJson(result, BaseResult.class);
                // Rows are marked uploaded only on the success code. On any other code or on a
                // network error they stay pending and are picked up again on a later tick.
                if (baseResult.getCode() == ResultIfs.RESULT_SUCCESS) {
                    for (Sport sport : sports) {
                        sportDBService.targetUploaded(sport.getId());
                    }
                    LogUtil.d("成功上传" + sports.size() + "条数据");
                    // Starts the next batch from inside the callback. Because finished rows were
                    // just marked, the next query should return only rows that are still pending.
                    uploadSport();//递归上传
                } else {
                    LogUtil.e("运动数据上传失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e(ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after every outcome, so any progress dialog shown elsewhere is dismissed
                // whether the post succeeded, failed or was cancelled.
                ProgressDialogUtil.dimiss();
            }
        });
    }

    /**
     * 上传心率数据
     */
    private void uploadHeartRate() {
        LogUtil.d("开始上传心率数据");
        final BleBracelet bleBracelet = BleBraceletSP.getBleBracelet(this);
        if (bleBracelet == null) {
            LogUtil.d("未绑定手环，无心率数据上传");
            return;
        }
        final HeartRateDBService heartRateDBService = new HeartRateDBService();
        // Same 20-row batching as the sport upload, using this service's own not-uploaded query.
        final List<HeartRate> heartRates = heartRateDBService.getHearRateNotUploaded(20);
        if (heartRates == null || heartRates.size() == 0) {
            LogUtil.d("无心率数据需要上传");
            return;
        }

        JSONArray heartRateArray = new JSONArray();
        for (HeartRate heartRate : heartRates) {
            JSONObject json = new JSONObject();
            try {
                json.put("time", DateUtil.dateToLongString(heartRate.getTime()));
                json.put("number", heartRate.getNumber());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            heartRateArray.put(json);
        }

        RequestParams params = new RequestParams("https://sport.example/app/heartRate/uploadHeartRate");
        UserInfo userInfo = UserSP.getUserInfo(this);
        if (userInfo != null) {
            params.addQueryStringParameter("userId", String.valueOf(userInfo.getId()));
        }
        // Unlike the sport upload, these values are read through the application context, and no
        // wear version fields are added.
        params.addQueryStringParameter("phoneId", PhoneUtil.getAndroidID(getApplicationContext()));
        params.addQueryStringParameter("wearId", bleBracelet.getAddress());
        // Again the token is computed from the parameters added so far, so content and appVersion
        // are not among them.
        params.addQueryStringParameter("token", StringUtil.getEncryptionContent(params));
        params.addQueryStringParameter("content", heartRateArray.toString());
        params.addQueryStringParameter("appVersion", StringUtil.getVersionName(getApplicationContext()));

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(result);
                BaseResult baseResult = new Gson().fromJson(result, BaseResult.class);
                // A success code marks this batch and recurses for the next one; other outcomes
                // leave the rows for a later two-minute cycle.
                if (baseResult.getCode() == ResultIfs.RESULT_SUCCESS) {
                    for (HeartRate heartRate : heartRates) {
                        heartRateDBService.targetUploaded(heartRate.getId());
                    }
                    LogUtil.d("成功上传" + heartRates.size() + "条心率数据");
                    uploadHeartRate();//递归上传
                } else {
                    LogUtil.e("心率数据上传失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e(ex.getMessage());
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


    /**
     * 上传睡眠数据
     */
    private void uploadSleep() {
        LogUtil.d("开始上传睡眠数据");
        final BleBracelet bleBracelet = BleBraceletSP.getBleBracelet(this);
        if (bleBracelet == null) {
            LogUtil.d("未绑定手环，无睡眠数据上传");
            return;
        }

        final SleepDBService sleepDBService = new SleepDBService();
        // Sleep rows are batched 20 at a time, like the other two kinds, and each row sends its
        // time, sleepTime and sleepType.
        final List<Sleep> sleeps = sleepDBService.getSleepNotUploaded(20);
        if (sleeps == null || sleeps.size() == 0) {
            LogUtil.d("无睡眠数据需要上传");
            return;
        }

        JSONArray sleepJsonArray = new JSONArray();
        for (Sleep sleep : sleeps) {
            JSONObject json = new JSONObject();
            try {
                json.put("time", DateUtil.dateToLongString(sleep.getTime()));
                json.put("sleepTime", sleep.getSleepTime());
                json.put("sleepType", sleep.getSleepType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sleepJsonArray.put(json);
        }

        RequestParams params = new RequestParams("https://sport.example/app/sleep/uploadByNb201");
        UserInfo userInfo = UserSP.getUserInfo(this);
        if (userInfo != null) {
            params.addQueryStringParameter("userId", String.valueOf(userInfo.getId()));
        }
        params.addQueryStringParameter("phoneId", PhoneUtil.getAndroidID(getApplicationContext()));
        params.addQueryStringParameter("wearId", bleBracelet.getAddress());
        // The token is computed before content and appVersion are added, matching the other two
        // uploads.
        params.addQueryStringParameter("token", StringUtil.getEncryptionContent(params));
        params.addQueryStringParameter("content", sleepJsonArray.toString());
        params.addQueryStringParameter("appVersion", StringUtil.getVersionName(getApplicationContext()));

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(result);
                BaseResult baseResult = new Gson().fromJson(result, BaseResult.class);
                // Only the rows that were in this batch are marked, so rows saved while the
                // request was in flight stay pending for the next batch.
                if (baseResult.getCode() == ResultIfs.RESULT_SUCCESS) {
                    for (Sleep sleep : sleeps) {
                        sleepDBService.targetUploaded(sleep.getId());
                    }
                    LogUtil.d("成功上传" + sleeps.size() + "条睡眠数据");
                    uploadSleep();//递归上传
                } else {
                    LogUtil.e("睡眠数据上传失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e(ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Like the other callbacks, this dismisses any shared progress dialog once the
                // request ends in any outcome.
                ProgressDialogUtil.dimiss();
            }
        });
    }
}
