/*
 * Keeps a paired bracelet in sync from the background. It listens for the bracelet library's
 * connection and data broadcasts, for incoming SMS and for phone call state, and turns these into
 * commands sent to the bracelet through CmdHelper. On connection it syncs time and settings and
 * asks for sleep and step history. Once device results stop arriving, it uploads unsent sleep,
 * sport and heart-rate rows in that order, 20 rows per request. Progress is shared through the
 * status integer on App, each change followed by a BLE_STATUS_CHANGED_ACTION broadcast, and every
 * receiver registered in onCreate is released in onDestroy.
 */
package com.obdetra.sport.service;

import android.app.Service;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.provider.Telephony;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.calrotra.walle.ble.utils.BleUtil;

import com.obdetra.sport.application.App;
import com.obdetra.sport.bean.BleBracelet;
import com.obdetra.sport.bean.UserInfo;
import com.obdetra.sport.bean.result.BaseResult;
import com.obdetra.sport.ble.helper.CmdHelper;
import com.obdetra.sport.ble.helper.SysDeviceSetting;
import com.obdetra.sport.ble.parse.NB202Parse;
import com.obdetra.sport.db.entity.HeartRate;
import com.obdetra.sport.db.entity.Sleep;
import com.obdetra.sport.db.entity.Sport;
import com.obdetra.sport.db.service.HeartRateDBService;
import com.obdetra.sport.db.service.SleepDBService;
import com.obdetra.sport.db.service.SportDBService;
import com.obdetra.sport.em.BleDeviceNotifyType;
import com.obdetra.sport.ifs.ResultIfs;
import com.obdetra.sport.sp.AppSP;
import com.obdetra.sport.sp.BleBraceletSP;
import com.obdetra.sport.sp.UserSP;
import com.obdetra.sport.utils.DateUtil;
import com.obdetra.sport.utils.PhoneUtil;
import com.obdetra.sport.utils.ProgressDialogUtil;
import com.obdetra.sport.utils.StringUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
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
 * 后台服务：监听蓝牙连接、通知与来电，读取并上传手环数据
 */
public class BootService extends Service {
    /**
     * Created in onCreate with this service as context; used only for ACTION_DEVICE_RESULT
     * broadcasts from NB202 bracelets.
     */
    private NB202Parse       nb202Parse;
    private BleBraceletReceiver bleBraceletReceiver;
    /**
     * Reused for both app-private receivers; each receiver keeps the filter object it was
     * registered with, so reassigning the field does not affect the first registration.
     */
    private IntentFilter intentFilter;
    private NotifyReceiver notifyReceiver;
    private SmsReceiver smsReceiver;
    /**
     * At most one instance is live, because startTimer cancels the old timer before replacing it
     * and stopTimer nulls it.
     */
    private Timer readBleTimer;//读取历史数据
    /**
     * Replaced on every new connection, cancelled by its own task once the upload starts, and
     * cancelled in onDestroy.
     */
    private Timer checkBleTimeoutTimer;//检测蓝牙是否读取完成的定时器
    private TelephonyManager telephonyManager;
    /**
     * Kept so onDestroy can unregister this same listener instance with LISTEN_NONE.
     */
    private CallPhoneStateListener callPhoneStateListener;

    /**
     * Registers three receivers and the call listener; onDestroy unregisters each one without
     * checks, so all of them must be registered here.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d("onCreate");
        this.nb202Parse = new NB202Parse(this);

        intentFilter = new IntentFilter();
        // BleBraceletReceiver only sees these four bracelet-library actions; any other action from
        // the library never reaches it.
        intentFilter.addAction("cn.calrotra.walle.ble.ACTION_CONNECTED_SUCCESS");
        intentFilter.addAction("cn.calrotra.walle.ble.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("cn.calrotra.walle.ble.ACTION_DEVICE_RESULT");
        intentFilter.addAction("cn.calrotra.walle.ble.ACTION_CONNECT_FAIL");
        bleBraceletReceiver = new BleBraceletReceiver();
        registerAppReceiver(bleBraceletReceiver, intentFilter);

        intentFilter = new IntentFilter();
        // NotifyReceiver needs only the app's own notify action, which SmsReceiver and
        // CallPhoneStateListener send with setPackage.
        intentFilter.addAction("com.obdetra.sport.notify.action");
        notifyReceiver = new NotifyReceiver();
        registerAppReceiver(notifyReceiver, intentFilter);

        smsReceiver = new SmsReceiver();
        // SMS broadcasts come from the system, so this registration uses plain registerReceiver
        // rather than the not-exported helper.
        registerReceiver(smsReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));

        telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        callPhoneStateListener = new CallPhoneStateListener();//创建一个通话的监听对象，来监听手机通话的状态
        int events = PhoneStateListener.LISTEN_CALL_STATE;//要监听的状态为来电状态
        // From here onCallStateChanged fires on every call state change until onDestroy passes
        // LISTEN_NONE.
        telephonyManager.listen(callPhoneStateListener,events);//telephonyManager将监听对象注册
    }

    /**
     * Returning null means clients cannot bind; the service is only started.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs checkReadBleBraceletData every 5 minutes, first run 5 minutes after the call. It is
     * called on each successful connection, and cancelling the previous timer first keeps
     * reconnects from stacking several periodic reads.
     */
    private void startTimer() {
        if (this.readBleTimer != null) {
            this.readBleTimer.cancel();
        }

        this.readBleTimer = new Timer();
        this.readBleTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Status 3 and 4 mark a sync or an upload in progress; skipping the tick then
                // keeps new history commands from overlapping the current cycle.
                int bleStatus = ((App) getApplication()).getBleStatus();
                // 3：同步中，4：上传中
                if (bleStatus == 3 || bleStatus == 4) {
                    return;
                }
                checkReadBleBraceletData();
            }
        }, 5 * 60 * 1000, 5 * 60 * 1000);// 5分钟执行一次
    }

    /**
     * 只收本应用的广播
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // On API 26 and above the flagged overload is used with RECEIVER_NOT_EXPORTED so
        // broadcasts from other apps are not delivered; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Called on disconnect and in onDestroy; nulling the field lets startTimer create a fresh
     * timer on the next connection.
     */
    private void stopTimer() {
        if (this.readBleTimer != null) {
            this.readBleTimer.cancel();
        }
        this.readBleTimer = null;
    }

    /**
     * 检查并读取蓝牙数据
     */
    private void checkReadBleBraceletData() {
        LogUtil.d("开始读取历史数据");
        // Connection is checked before binding; if either check fails the attempt ends with a log
        // line, no command is sent and no history thread starts.
        if(BleUtil.getConnectStatus(getBaseContext()) != BluetoothProfile.STATE_CONNECTED){
            LogUtil.d("手环未连接。");
            return;
        }
        BleBracelet bleBracelet = BleBraceletSP.getBleBracelet(this);
        if (bleBracelet == null || TextUtils.isEmpty(bleBracelet.getAddress()) || TextUtils.isEmpty(bleBracelet.getName())) {
            LogUtil.d("蓝牙未绑定");
            return;
        }
        SleepDBService sleepDBService = new SleepDBService();
        // Sleep history is requested from the newest stored sleep row; with an empty table it
        // starts from 7 days before now.
        Date sleepTime = sleepDBService.getLastTime();
        if(sleepTime == null){
            sleepTime = DateUtil.getNowBeforeOrAfterDay(-7);
        }
        LogUtil.d("开始发送读取历史睡眠命令,lastTime:" + DateUtil.dateToLongString(sleepTime));
        CmdHelper.readHistoricalSleep(this, bleBracelet.getName(), sleepTime);
        // The step-history command goes out from a separate thread 20 seconds later, so the sleep
        // and step requests are not sent back to back.
        readHistoryData();
    }

    /**
     * 读取历史数据
     */
    private void readHistoryData(){
        // Runs off the calling thread because of the 20-second sleep; an interrupt only cuts the
        // wait short and the command is still sent.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(20000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Read again after the wait, so a bracelet unbound during those 20 seconds stops
                // the request.
                BleBracelet bleBracelet = BleBraceletSP.getBleBracelet(BootService.this);
                if (bleBracelet == null) {
                    return;
                }
                SportDBService sportDBService = new SportDBService();
                // Start time is the earlier of the newest sport row and the newest heart-rate row,
                // so one step request covers both. Example: sport last 10:00, heart rate last
                // 09:00 gives 09:00; if either table is empty the start falls back to 7 days
                // before now.
                Date beforeTime = sportDBService.getLastTime();
                if(beforeTime != null){
                    HeartRateDBService heartRateDBService = new HeartRateDBService();
                    Date heartRateTime = heartRateDBService.getLastTime();
                    if(heartRateTime == null){
                        beforeTime = null;
                    }else if(heartRateTime.getTime() < beforeTime.getTime()){
                        beforeTime = heartRateTime;
                    }
                }
                if(beforeTime == null){
                    beforeTime = DateUtil.getNowBeforeOrAfterDay(-7);
                }

                LogUtil.d("开始发送读取历史数据命令 beforeTime:" + DateUtil.dateToLongString(beforeTime));
                CmdHelper.readHistoricalStep(BootService.this, bleBracelet.getName(), beforeTime);
            }
        }.start();
    }

    /**
     * Releases every receiver, the call listener, the periodic timer and the timeout watcher.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("onDestroy");
        unregisterReceiver(bleBraceletReceiver);
        unregisterReceiver(notifyReceiver);
        unregisterReceiver(smsReceiver);
        telephonyManager.listen(callPhoneStateListener,PhoneStateListener.LISTEN_NONE);//取消通话状态监听
        stopTimer();
        if (this.checkBleTimeoutTimer != null) {
            this.checkBleTimeoutTimer.cancel();
        }
    }

    /**
     * Final hop for SMS and call notifications: the message reaches the bracelet only when one is
     * bound and currently connected, otherwise it is dropped, not queued.
     */
    class NotifyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing type extra reads as 0, so such broadcasts are ignored.
            int type = intent.getIntExtra("type",0);
            String msg = intent.getStringExtra("msg");
            if(type == 0){
                return;
            }
            BleBracelet bracelet = BleBraceletSP.getBleBracelet(context);
            if(bracelet == null){
                return;
            }
            int bleStatus= BleUtil.getConnectStatus(getBaseContext());
            if(bleStatus!=BluetoothProfile.STATE_CONNECTED){
                return;
            }
            CmdHelper.notify(context, bracelet.getName(), type,msg);
        }
    }


    /**
     * Drives the connection lifecycle; every action, results included, is ignored while no
     * bracelet is bound.
     */
    class BleBraceletReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            BleBracelet bleBracelet = BleBraceletSP.getBleBracelet(context);
            if (bleBracelet == null) {
                return;
            }
            if ("cn.calrotra.walle.ble.ACTION_CONNECTED_SUCCESS".equals(action)) {
                LogUtil.d("蓝牙连接成功");
                // On connect the steps are spread out: time sync now, device settings after 2 s,
                // history read after 5 s, and the end-of-read watcher starting now.
                CmdHelper.syncTime(getApplicationContext(), bleBracelet.getName());
                syncDeviceSetting();
                startTimer();
                // If the address differs from the one stored on the previous connection, the local
                // sleep, sport and heart-rate tables are cleared so the old device's rows are not
                // uploaded under the new wearId; with no stored address nothing is cleared.
                String lastLinkDeviceAddress = AppSP.getString(context, "lastLinkDeviceAddress", null);
                if(lastLinkDeviceAddress != null && !lastLinkDeviceAddress.equals(bleBracelet.getAddress())){
                    LogUtil.d("连接不同的设备，正在清除缓存历史数据");
                    HeartRateDBService heartRateDBService = new HeartRateDBService();
                    heartRateDBService.clear();
                    SleepDBService sleepDBService = new SleepDBService();
                    sleepDBService.clear();
                    SportDBService sportDBService = new SportDBService();
                    sportDBService.clear();
                }
                // Saved after the comparison so the next connection is compared against this
                // device.
                AppSP.setString(context, "lastLinkDeviceAddress", bleBracelet.getAddress());
                ((App)getApplication()).setBleStatus(3);
                // Status 3, set just above, also makes the periodic timer skip its ticks until the
                // upload stage replaces it.
                sendBroadcast(new Intent("com.obdetra.sport.BLE_STATUS_CHANGED_ACTION"));


                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        checkReadBleBraceletData();
                    }
                }, 5000);

                // Each connection restarts the watcher, cancelling one left from an earlier
                // connection.
                checkReadDeviceTimeout();
            } else if ("cn.calrotra.walle.ble.ACTION_GATT_DISCONNECTED".equals(action)) {
                LogUtil.d("蓝牙断开连接");
                // Stops the periodic reads; status 7 is broadcast so listeners can update.
                stopTimer();
                ((App)getApplication()).setBleStatus(7);
                sendBroadcast(new Intent("com.obdetra.sport.BLE_STATUS_CHANGED_ACTION"));
            } else if ("cn.calrotra.walle.ble.ACTION_DEVICE_RESULT".equals(action)) {
                String uuid = intent.getStringExtra("uuid");
                // Raw results reach the parser only when CmdHelper.isNB202 accepts the bracelet
                // name; results from other models are not parsed.
                ArrayList<Integer> data = intent.getIntegerArrayListExtra("data");
                byte[] srcData = intent.getByteArrayExtra("srcData");
                if (CmdHelper.isNB202(bleBracelet.getName())) {
                    nb202Parse.parse(context, uuid, data, srcData);
                }
            } else if ("cn.calrotra.walle.ble.ACTION_CONNECT_FAIL".equals(action)) {
                ((App)getApplication()).setBleStatus(2);
                // Status 2, set just above, marks a failed connection attempt.
                sendBroadcast(new Intent("com.obdetra.sport.BLE_STATUS_CHANGED_ACTION"));
            }
        }
    }

    /**
     * 同步设备设置信息
     */
    private void syncDeviceSetting() {
        // Device settings go out 2 seconds after the time sync issued by the connect handler.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                SysDeviceSetting.sysNB202(getApplicationContext());
            }
        }, 2000);
    }

    /**
     * 上传成功
     */
    private void uploadSuccess() {
        ((App)getApplication()).setBleStatus(6);
        // Status 6 ends a full upload chain, and also a chain that finds no bound bracelet.
        sendBroadcast(new Intent("com.obdetra.sport.BLE_STATUS_CHANGED_ACTION"));
    }

    /**
     * 上传失败
     */
    private void uploadFail() {
        ((App)getApplication()).setBleStatus(5);
        // Status 5 ends the chain at the failing stage; rows not yet marked stay unuploaded and
        // are retried on a later cycle.
        sendBroadcast(new Intent("com.obdetra.sport.BLE_STATUS_CHANGED_ACTION"));
    }


    /**
     * 检测蓝牙超时,30秒内没有命令，即认为蓝牙命令读取完成。
     */
    private void checkReadDeviceTimeout() {
        // Polls 20 s after connection, then every 10 s, until no device result has arrived for
        // over 30 s. Example: connect at 0 s, last result at 25 s; checks at 20, 30, 40 and 50 s
        // see ages of 30 s or less, and the check at 60 s sees 35 s and starts the upload. A
        // refresh time of 0 starts it on the first check.
        LogUtil.d("checkReadDeviceTimeout");
        if (this.checkBleTimeoutTimer != null) {
            this.checkBleTimeoutTimer.cancel();
        }
        this.checkBleTimeoutTimer = new Timer();
        this.checkBleTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                long bleResultRefreshTime = ((App) getApplication()).getBleResultRefreshTime();
                if (bleResultRefreshTime == 0 || (System.currentTimeMillis() - bleResultRefreshTime) > 30000) {
                    ((App) getApplication()).setBleStatus(4);
                    sendBroadcast(new Intent("com.obdetra.sport.BLE_STATUS_CHANGED_ACTION"));
                    uploadSleep();

                    // Cancelling from inside the task stops further polls, so each connection
                    // starts the upload chain once.
                    checkBleTimeoutTimer.cancel();
                }
            }
        }, 20000, 10000);
    }



    /**
     * 上传睡眠数据
     */
    private void uploadSleep() {
        // First stage of the chain: sleep, then sport, then heart rate. Each stage sends up to 20
        // unuploaded rows, marks them on success and calls itself again, moving on only when a
        // query returns no rows. Example: 45 sleep rows go as 20, 20 and 5, then the fourth call
        // finds none and calls uploadSport.
        LogUtil.d("开始上传睡眠数据");
        final BleBracelet bleBracelet = BleBraceletSP.getBleBracelet(this);
        if (bleBracelet == null) {
            LogUtil.d("未绑定手环，无睡眠数据上传");
            uploadSuccess();
            return;
        }
        final SleepDBService sleepDBService = new SleepDBService();
        final List<Sleep> sleeps = sleepDBService.getSleepNotUploaded(20);
        if(sleeps == null || sleeps.size() == 0){
            LogUtil.d("无睡眠数据需要上传");
            //无数据也要触发下面流程
            uploadSport();
        }else{
            // Each row becomes an object with time, sleepTime and sleepType; a JSONException is
            // only logged and the object is still added.
            JSONArray jsonArray = new JSONArray();
            for(Sleep sleep : sleeps){
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("time", DateUtil.dateToLongString(sleep.getTime()));
                    jsonObject.put("sleepTime", sleep.getSleepTime());
                    jsonObject.put("sleepType", sleep.getSleepType());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(jsonObject);
            }

            RequestParams requestParams = new RequestParams("https://sport.vendor.example/app/sleep/uploadByNb201");
            UserInfo user = UserSP.getUserInfo(this);
            if (user != null) {
                requestParams.addQueryStringParameter("userId", String.valueOf(user.getId()));
            }
            requestParams.addQueryStringParameter("phoneId", PhoneUtil.getAndroidID(getApplicationContext()));
            requestParams.addQueryStringParameter("wearId", bleBracelet.getAddress());
            // The token is computed over the query parameters added so far, so userId, phoneId and
            // wearId feed into it while content and appVersion do not; moving a parameter across
            // this line changes the token.
            requestParams.addQueryStringParameter("token",StringUtil.getEncryptionContent(requestParams));
            requestParams.addQueryStringParameter("content", jsonArray.toString());
            requestParams.addQueryStringParameter("appVersion", StringUtil.getVersionName(getApplicationContext()));
            // The callback runs asynchronously; the next batch or stage starts from onSuccess, so
            // the chain advances only after the server answers.
            x.http().post(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.i(result);
                    Gson gson = new Gson();
                    BaseResult baseResult = gson.fromJson(result,BaseResult.class);
                    // Rows are marked uploaded only on the success code, then the method runs
                    // again for the next batch; any other code or a transport error ends the chain
                    // with status 5.
                    if(baseResult.getCode() == ResultIfs.RESULT_SUCCESS){
                        for(Sleep sleep : sleeps){
                            sleepDBService.targetUploaded(sleep.getId());
                        }
                        LogUtil.d("成功上传"+sleeps.size()+"条睡眠数据");
                        uploadSleep();
                    }else{//上传失败
                        LogUtil.e("睡眠数据上传失败");
                        uploadFail();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtil.e(ex.getMessage());
                    uploadFail();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Dismisses the progress dialog after each request, whether it succeeded or
                    // failed.
                    ProgressDialogUtil.dimiss();
                }
            });
        }
    }

    /**
     * 上传运动数据
     */
    private void uploadSport() {
        // Same batch pattern as uploadSleep; an empty batch hands over to uploadHeartRate.
        LogUtil.d("开始上传运动数据");
        final BleBracelet bleBracelet = BleBraceletSP.getBleBracelet(this);
        if (bleBracelet == null) {
            LogUtil.d("未绑定手环，无数据上传");
            uploadSuccess();
            return;
        }
        final SportDBService sportDBService = new SportDBService();
        final List<Sport> sports = sportDBService.getSportNotUploaded(20);
        if(sports == null || sports.size() == 0){
            LogUtil.d("无运动数据需要上传");
            uploadHeartRate();
        }else{
            JSONArray jsonArray = new JSONArray();
            // Each row becomes an object with time, step, calorie and mileage.
            for(Sport sport : sports){
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("time", DateUtil.dateToLongString(sport.getTime()));
                    jsonObject.put("step", sport.getStep());
                    jsonObject.put("calorie", sport.getCalorie());
                    jsonObject.put("mileage", sport.getMileage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(jsonObject);
            }

            RequestParams requestParams = new RequestParams("https://sport.vendor.example/app/step/uploadStep");
            UserInfo user = UserSP.getUserInfo(this);
            if (user != null) {
                requestParams.addQueryStringParameter("userId", String.valueOf(user.getId()));
            }
            requestParams.addQueryStringParameter("phoneId", PhoneUtil.getAndroidID(this));
            requestParams.addQueryStringParameter("wearId", bleBracelet.getAddress());
            requestParams.addQueryStringParameter("token", StringUtil.getEncryptionContent(requestParams));
            // Firmware version code is sent only when non-null and above 0, the name only when
            // non-empty; both are added after the token, as are content and appVersion.
            if(bleBracelet.getVersionCode() != null && bleBracelet.getVersionCode()>0){ //提交手环固件版本号
                requestParams.addQueryStringParameter("wearVersionCode", String.valueOf(bleBracelet.getVersionCode()));
            }
            if(!TextUtils.isEmpty(bleBracelet.getVersionName())){ //提交手环固件版本名称
                requestParams.addQueryStringParameter("wearVersionName", bleBracelet.getVersionName());
            }
            requestParams.addQueryStringParameter("content", jsonArray.toString());
            requestParams.addQueryStringParameter("appVersion", StringUtil.getVersionName(this));
            x.http().post(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.i(result);
                    Gson gson = new Gson();
                    BaseResult baseResult = gson.fromJson(result,BaseResult.class);
                    if(baseResult.getCode() == ResultIfs.RESULT_SUCCESS){
                        for(Sport sport : sports){
                            sportDBService.targetUploaded(sport.getId());
                        }
                        LogUtil.d("成功上传"+sports.size()+"条数据");
                        // Runs again for the next batch of up to 20 sport rows.
                        uploadSport();
                    }else{//上传失败
                        LogUtil.e("运动数据上传失败");
                        uploadFail();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtil.e(ex.getMessage());
                    uploadFail();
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

    /**
     * 上传心率数据
     */
    private void uploadHeartRate() {
        // Last stage; a query that returns no rows ends the whole chain with status 6.
        LogUtil.d("开始上传心率数据");
        final BleBracelet bleBracelet = BleBraceletSP.getBleBracelet(this);
        if (bleBracelet == null) {
            LogUtil.d("未绑定手环，无心率数据上传");
            uploadSuccess();
            return;
        }
        final HeartRateDBService heartRateDBService = new HeartRateDBService();
        final List<HeartRate> heartRates = heartRateDBService.getHearRateNotUploaded(20);
        if(heartRates == null || heartRates.size() == 0){
            LogUtil.d("无心率数据需要上传");
            uploadSuccess();
        }else{
            JSONArray jsonArray = new JSONArray();
            // Each row becomes an object with time and number.
            for(HeartRate heartRate : heartRates){
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("time", DateUtil.dateToLongString(heartRate.getTime()));
                    jsonObject.put("number", heartRate.getNumber());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(jsonObject);
            }

            RequestParams requestParams = new RequestParams("https://sport.vendor.example/app/heartRate/uploadHeartRate");
            UserInfo user = UserSP.getUserInfo(this);
            if (user != null) {
                requestParams.addQueryStringParameter("userId", String.valueOf(user.getId()));
            }
            requestParams.addQueryStringParameter("phoneId", PhoneUtil.getAndroidID(getApplicationContext()));
            requestParams.addQueryStringParameter("wearId", bleBracelet.getAddress());
            requestParams.addQueryStringParameter("token",StringUtil.getEncryptionContent(requestParams));
            requestParams.addQueryStringParameter("content", jsonArray.toString());
            requestParams.addQueryStringParameter("appVersion", StringUtil.getVersionName(getApplicationContext()));
            x.http().post(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.i(result);
                    Gson gson = new Gson();
                    BaseResult baseResult = gson.fromJson(result,BaseResult.class);
                    if(baseResult.getCode() == ResultIfs.RESULT_SUCCESS){
                        for(HeartRate heartRate : heartRates){
                            heartRateDBService.targetUploaded(heartRate.getId());
                        }
                        LogUtil.d("成功上传"+heartRates.size()+"条心率数据");
                        // Runs again until no heart-rate rows remain.
                        uploadHeartRate();
                    }else{
                        LogUtil.e("心率数据上传失败");
                        uploadFail();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtil.e(ex.getMessage());
                    uploadFail();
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
    }





    /**
     * 短信提醒（须开启通知短信功能）：发信人和内容转发给手环
     */
    class SmsReceiver extends BroadcastReceiver {
        /**
         * Acts only when the notifySms setting is true. The parts of a multi-part message are
         * joined in order after the first part's sender and a colon, then handed to
         * NotifyReceiver, which checks binding and connection.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!AppSP.getBoolean(getBaseContext(), "notifySms", false)) {
                return;
            }
            SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            StringBuilder msg = new StringBuilder(messages[0].getDisplayOriginatingAddress() + ":");
            for (SmsMessage message : messages) {
                msg.append(message.getMessageBody());
            }
            Intent notify = new Intent("com.obdetra.sport.notify.action");
            // setPackage keeps the broadcast inside this app, where the not-exported
            // NotifyReceiver can receive it.
            notify.setPackage(getPackageName());
            notify.putExtra("type", BleDeviceNotifyType.SMS.getIndex());
            notify.putExtra("msg", msg.toString());
            sendBroadcast(notify);
        }
    }

    /**
     * The system reports only the new state, so the listener keeps the previous state and number
     * itself to tell a missed call from an answered one.
     */
    public class CallPhoneStateListener extends PhoneStateListener{
        /**
         * Starting at idle means a first idle callback never counts as a missed call.
         */
        private int lastState = TelephonyManager.CALL_STATE_IDLE;
        private String lastIncomingNumber;//上次回调的来电号码，挂断的回调不带号码

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // State is saved before the setting check, so tracking stays correct while call
            // notifications are off; a call that starts ringing with the setting off and ends
            // after it is switched on still counts as missed.
            int previousState = lastState;
            String ringingNumber = lastIncomingNumber;
            lastState = state;
            lastIncomingNumber = incomingNumber;
            //须开启通知电话功能
            boolean notifyTelephoneEnable=AppSP.getBoolean(getBaseContext(),"notifyTelephone",false);
            if(!notifyTelephoneEnable){
                return;
            }
            LogUtil.d("state:"+state+" incomingNumber:"+incomingNumber);
            // Example: ringing with number N sends an incoming-call notify with N; a following
            // idle finds previousState ringing and sends a missed call with the saved N. Ringing,
            // then off-hook, then idle sends no missed call, because the state before idle is
            // off-hook.
            if(state==TelephonyManager.CALL_STATE_RINGING){//来电响铃状态，即有电话打来，提醒用户
                Intent intent=new Intent("com.obdetra.sport.notify.action");
                intent.setPackage(getPackageName());
                intent.putExtra("type", BleDeviceNotifyType.INCOMING_CALL.getIndex());
                intent.putExtra("msg",incomingNumber);
                sendBroadcast(intent);
            }else if(state==TelephonyManager.CALL_STATE_IDLE && previousState==TelephonyManager.CALL_STATE_RINGING){//响铃后未接听即挂断，为未接来电
                Intent intent=new Intent("com.obdetra.sport.notify.action");
                intent.setPackage(getPackageName());
                intent.putExtra("type", BleDeviceNotifyType.MISSED_CALL.getIndex());
                intent.putExtra("msg",ringingNumber);
                sendBroadcast(intent);
            }

            super.onCallStateChanged(state, incomingNumber);
        }
    }
}
