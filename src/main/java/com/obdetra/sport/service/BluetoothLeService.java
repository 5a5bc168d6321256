/*
 * Keeps a Bluetooth LE link to a wearable whose address is stored in the device preferences, and
 * turns the frames it notifies into stored values, in-memory records and rebroadcast intents.
 * Connecting enables notifications on the TX characteristic. Incoming frames are decoded by the
 * command byte at index 4 into battery and firmware values, hourly step records, sleep records,
 * current totals and heart readings, and each raw frame is broadcast on as well. Outgoing commands
 * arrive by local broadcast and are split into 20-byte writes to the RX characteristic, with a
 * queue and a 100 ms retry timer when the link is busy. Timers started on connect, on the first
 * notification and on each start command download history, upload the collected lists over HTTP
 * and request fresh steps. The disconnect branch cancels the download and upload timers and
 * reconnects every 4 s while the "happendDisconnect" preference is "0"; call, SMS and notification
 * events are forwarded to the wearable as reminders.
 */
package com.obdetra.sport.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.obdetra.sport.R;
import com.obdetra.sport.activity.MainActivity;
import com.obdetra.sport.application.App;
import com.obdetra.sport.bean.UserInfo;
import com.obdetra.sport.bean.bluetoothdevice.AnHourDeviceData;
import com.obdetra.sport.bean.bluetoothdevice.CommandManager;
import com.obdetra.sport.bean.bluetoothdevice.HistorySleepData;
import com.obdetra.sport.db.service.HeartRateService;
import com.obdetra.sport.sp.UserSP;
import com.obdetra.sport.utils.DataHandlerUtils;
import com.obdetra.sport.utils.DeviceUtil;
import com.obdetra.sport.utils.LogUtil;
import com.obdetra.sport.utils.NetworkManager;
import com.obdetra.sport.utils.PhoneUtil;
import com.obdetra.sport.utils.StringUtil;
import com.google.gson.Gson;
import com.litesuits.common.receiver.PhoneReceiver;
import com.litesuits.common.receiver.SmsReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Runs as a started, sticky foreground service and can also be bound through LocalBinder. State is
 * shared between the main thread (receivers, handler), GATT callback threads and several Timer
 * threads, so several fields are static or guarded by synchronized.
 */
public class BluetoothLeService extends Service {
    private final String TAG = "BluetoothLeService";

    /**
     * Lazily created by getInstance; separate from the instance the system creates through
     * onCreate.
     */
    private static BluetoothLeService instance;
    /**
     * Set by the first getInstance caller, then overwritten with the running service in onCreate;
     * network checks use it.
     */
    private static Context mContext;

    /**
     * Stores the context only when none is held yet, so later callers cannot replace it; builds
     * the instance on first call and returns the same object after that.
     */
    public static synchronized BluetoothLeService getInstance(Context context) {
        if (mContext == null) {
            mContext = context;
        }

        if (instance == null) {
            instance = new BluetoothLeService();
        }
        return instance;
    }

    /**
     * Order matters: the adapter must exist before connect can succeed, the preference below must
     * be written before any reconnect check reads it, and CommandManager must be set before any
     * reminder or sync command is issued.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        heartRateService = new HeartRateService();
        mContext = this;
        initialize();
        // True only for apps targeting an API level below ECLAIR; onStartCommand uses it to pick
        // the sticky return mode.
        mStartCompatibility = this.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.ECLAIR;
        sendDataToBleReceiver = new SendDataToBleReceiver();
        IntentFilter sendBleDataToBleFilter = new IntentFilter();
        sendBleDataToBleFilter.addAction("ACTION_SEND_DATA_TO_BLE");
        sendBleDataToBleFilter.addAction("com.for.reminding");
        // Registered with LocalBroadcastManager, so only broadcasts sent through that manager
        // inside this process reach the send and reminder handling.
        LocalBroadcastManager.getInstance(this).registerReceiver(sendDataToBleReceiver,sendBleDataToBleFilter);

        deviceConnectReceiver = new DeviceConnectReceiver();
        IntentFilter deviceEffectiveReceiver = new IntentFilter();
        deviceEffectiveReceiver.addAction("BracletFragment.CLOSEBLE_DEVICE");
        deviceEffectiveReceiver.addAction("HOMESTEPFRAGMENT.ACTION_REFRESH_STEPDATA");
        deviceEffectiveReceiver.addAction("CONNECT_DEVICE_BROADCAT");
        deviceEffectiveReceiver.addAction("UPLOAD_ALL_DATA");
        // Registered as a normal receiver, so close, refresh, connect and upload-all requests can
        // come from ordinary sendBroadcast calls.
        registerReceiver(deviceConnectReceiver,deviceEffectiveReceiver);
        // "0" allows automatic reconnects in PollingThread, the disconnect branch and the watchdog
        // task; these read the key with a null default and call equals on it, so this write must
        // happen before any of them runs.
        DeviceUtil.setPreferences(this,"happendDisconnect","0");
        phoneReceiver.registerReceiver(getApplicationContext(),phoneListener);
        smsReceiver.registerSmsReceiver(getApplicationContext(),smsListener);
        manager = CommandManager.getInstance(getApplicationContext());
        NotificationService.startNotificationService(this, notice);
        initNotifiManager();
    }

    /**
     * Runs on every start command through onStartCommand. Each run reloads the device map and
     * makes one connect attempt, but the periodic step upload is built only when its task and
     * timer are null.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Holds the stored device data; "deviceaddress" is the key used for every connect and as
        // the wearId upload parameter.
        hashMap = DeviceUtil.getDeviceData(getApplicationContext());
        // A one-shot thread, not a loop: it tries to connect once after 10 ms and then ends.
        PollingThread pollingThread = new PollingThread();
        pollingThread.start();
        // The task checks mConnected on each run, so it keeps firing while disconnected and simply
        // does nothing until the link is back.
        if(upLoadCurrentStesDataTask == null){
            upLoadCurrentStesDataTask = new TimerTask() {
                @Override
                public void run() {
                    if(mConnected){
                        upLoadCurrentStepsData();
                    }
                }
            };
        }

        // First upload 10 s after scheduling, then every 5 minutes (5*60*1000 ms). The disconnect
        // branch and closeBluetoothGatt cancel and null both the task and this timer, so only a
        // later onStart rebuilds them.
        if(upLoadCurrentStepsDataTimer == null){
            upLoadCurrentStepsDataTimer = new Timer();
            upLoadCurrentStepsDataTimer.schedule(upLoadCurrentStesDataTask,10000,5*60*1000);
        }
    }

    /**
     * Sends the latest totals saved by broadcastUpdate as a single-record JSON array; with no
     * network it returns at once and nothing is queued for later.
     */
    public   void upLoadCurrentStepsData(){
        if (!NetworkManager.isNetworkAvailable(mContext)) {
            return;
        }
        String url = "https://api.example/app/step/uploadStep";
        RequestParams params = new RequestParams(url);

        UserInfo userInfo = UserSP.getUserInfo(getApplicationContext());
        if (userInfo != null) {
            params.addQueryStringParameter("userId", String.valueOf(userInfo.getId()));
        }
        params.addQueryStringParameter("phoneId", PhoneUtil.getAndroidID(getApplicationContext()));
        params.addQueryStringParameter("wearId", hashMap.get("deviceaddress"));
        // The token is computed from the parameters present at this point, so it comes after
        // userId, phoneId and wearId and before content and appVersion; moving this line changes
        // its input.
        params.addQueryStringParameter("token", StringUtil.getEncryptionContent(params));
        try{
            // 添加请求参数
            upLoadStepsJsonarray = new JSONArray();
            upLoadStepsJsonObj = new JSONObject();
             df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
            // A missing value or one of 0 or less is sent as 1 step: a stored "0" becomes 1, while
            // "523" stays 523. A value that is not numeric throws, the catch skips the content
            // parameter, and the request still goes out without it.
            if(DeviceUtil.getPreferences(getApplicationContext(),"CURRENT_STEPS",null)!=null&& Integer.parseInt(DeviceUtil.getPreferences(getApplicationContext(),"CURRENT_STEPS",null))>0){
                upLoadStepsJsonObj.put("step",Integer.parseInt(DeviceUtil.getPreferences(getApplicationContext(),"CURRENT_STEPS",null)));
            }else {
                upLoadStepsJsonObj.put("step",1);
            }

            // Calories fall back to 0 when never stored; mileage is always sent as 0 and time is
            // the phone's current time.
            if(DeviceUtil.getPreferences(getApplicationContext(),"CURRENT_CAL",null)!=null){
                upLoadStepsJsonObj.put("calorie",Integer.parseInt(DeviceUtil.getPreferences(getApplicationContext(),"CURRENT_CAL",null)));
            }else {
                upLoadStepsJsonObj.put("calorie",0);
            }

            upLoadStepsJsonObj.put("mileage",0);
            upLoadStepsJsonObj.put("time",df.format(new Date()));


            upLoadStepsJsonarray.put(upLoadStepsJsonObj);
            params.addQueryStringParameter("content", upLoadStepsJsonarray.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
        params.addQueryStringParameter("appVersion", StringUtil.getVersionName(getApplicationContext()));//APP 版本号
        // The result is only logged; a failed upload is not retried, and the next timer run sends
        // fresh totals.
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtil.d("BluetoothLeService123","上传当前的步数result="+result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.d("BluetoothLeService123","上传当前的步数错误="+ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Builds the ongoing notification and promotes the service to the foreground with id 1;
     * tapping it opens MainActivity as a launcher start, reusing an existing task where possible.
     */
    private void initNotifiManager() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(this.getResources().getString(R.string.app_name));
        builder.setContentText(this.getResources().getString(R.string.notification_content));
        builder.setSmallIcon(R.mipmap.ic_launcher);
        // 点击通知栏，回到主界面
        Intent notificationIntent = new Intent("android.intent.action.MAIN");
        notificationIntent.addCategory("android.intent.category.LAUNCHER");
        notificationIntent.setClass(App.getContextObject(), MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Needs to run from onCreate so the service is in the foreground before any start command
        // is handled.
        startForeground(1, notification);
    }
    /**
     * Each receiver is registered in onCreate with a listener field declared below.
     */
    PhoneReceiver phoneReceiver = new PhoneReceiver();
    SmsReceiver smsReceiver = new SmsReceiver();
    /** 短信来电 */
    private SmsReceiver.SmsListener smsListener = new SmsReceiver.SmsListener() {
        @Override
        public void onMessage(String number, String body, String date) {
            // Each incoming SMS is sent as reminder type 3 under the "Msg_switch" preference, with
            // the sender number as content.
            sendRemind(3, "Msg_switch", number);
        }

    };

    /**
     * Only ringing and call-end states are handled; any other state is ignored.
     */
    private PhoneReceiver.PhoneListener phoneListener = new PhoneReceiver.PhoneListener() {
        @Override
        public void onPhoneStateChanged(PhoneReceiver.CallState state, String phoneNumber) {
            if(state.toString().equals(PhoneReceiver.CallState.IncomingRing.toString())){
                // A name is sent only when a contact lookup gives a non-empty result; when both
                // the formatted and the raw number give "", the raw number is sent instead. The
                // name itself is looked up with the raw number.
                if(DeviceUtil.getContactNameFromPhoneBook(mContext,DeviceUtil.formatTel(phoneNumber)).equals("")&&DeviceUtil.getContactNameFromPhoneBook(mContext,phoneNumber).equals("")){
                    sendRemind(1, "Tel_switch",phoneNumber);
                }else {
                    String name = DeviceUtil.getContactNameFromPhoneBook(mContext,phoneNumber);
                    sendRemind(1, "Tel_switch",name);
                }

            }else if(state.toString().equals(PhoneReceiver.CallState.IncomingEnd.toString())){
                // A call ending is sent as type 2 with the number, whatever contact lookup would
                // return.
                sendRemind(2, "Tel_switch",phoneNumber);
            }
        }
    };

    /**
     * Notification events also act as a reconnect trigger: any posted notification while
     * disconnected starts a connect to the stored address before the reminder check.
     */
    private NotificationService.NotificationListener notice = new NotificationService.NotificationListener() {
        @Override
        public void onNotificationPosted(StatusBarNotification sbn) {
            if(!mConnected)
            {
                if(!"".equals(hashMap.get("deviceaddress"))){
                    connect(hashMap.get("deviceaddress"));//启动connect 服务
                }
            }
            // Despite its name, this collects the text of all extras values, so the checks below
            // search the whole notification payload for the two package names.
            String packageName = "";// 拼接extras中的内容，用于判断来源应用
            String title = "";// 通知栏通知的名称
            Notification nf = sbn.getNotification();//获取消息数据
            // Notifications without ticker text send no reminder at all, even from a matching app.
            if (nf.tickerText == null) {
                return;
            }

            title = nf.tickerText.toString();
            // Below API 19 the string stays empty, so neither app check can match and no reminder
            // is sent.
            if (Build.VERSION.SDK_INT >= 19) {//Android4.4之后对通知栏的消息做了整理
                //获取extras数据
                Bundle extras = nf.extras;
                Set<String> keys = extras.keySet();
                Iterator<String> iterator = keys.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (extras.get(key) != null) {
                        packageName += extras.get(key).toString();
                    }

                }
            }

            // The two checks are independent; a payload containing both package names sends both
            // reminders, type 7 and then type 9.
            if (packageName.contains("com.tencent.mobileqq")) {
                sendRemind(7, "Qq_switch", title);
            }
            if (packageName.contains("com.tencent.mm")) {
                sendRemind(9, "Wechat_switch", title);
            }
        }

        @Override
        public void onNotificationRemoved(StatusBarNotification sbn) {

        }

        @Override
        public int onServiceStartCommand(NotificationService notifyService, Intent intent, int flags,
                                         int startId) {
            return 0;
        }
    };

    /**
     * Sent with plain sendBroadcast; ACTION_DATA_AVAILABLE carries the raw frame bytes under
     * EXTRA_DATA.
     */
    public static final String ACTION_GATT_CONNECTED = "BluetoothLeService.ACTION_GATT_CONNECTED";//蓝牙已连接
    public static final String ACTION_GATT_DISCONNECTED = "BluetoothLeService.ACTION_GATT_DISCONNECTED";//蓝牙连接已断开
    public static final String ACTION = "com.lambertlei.Services";
    public static final String ACTION_DATA_AVAILABLE = "BluetoothLeService.ACTION_DATA_AVAILABLE";//蓝牙数据可用
    public static final String EXTRA_DATA = "BluetoothLeService.EXTRA_DATA";//蓝牙传递的数据
    public static final String SEND_STEPS = "BracletFragment.SEND_STEPS";
    /**
     * Standard Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
     * to it makes the device start notifying.
     */
    public final static UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");//CCCD值
    /**
     * Service holding both characteristics: the service writes commands to RX_CHAR_UUID and
     * receives frames from TX_CHAR_UUID.
     */
    public final static UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");//服务UUID
    public final static UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public final static UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");//特征值UUID
    private final static int STATE_DISCONNECTED = 0;
    private final static int STATE_CONNECTING = 1;
    private final static int STATE_CONNECTED = 2;
    /**
     * Static and read by timer tasks and listeners to decide whether to act; App.mConnected is
     * kept in step with it in the GATT callback.
     */
    private static boolean mConnected = false;
    private boolean mStartCompatibility = false;
    private String mBluetoothDeviceAddress;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private JSONObject jsonObj;//json对象
    private JSONArray jsonarray;//json数组
    private JSONObject upLoadStepsJsonObj;
    private JSONArray upLoadStepsJsonarray;
    /**
     * Replaced on each start, on each disconnect and on handler message 0, so the address used for
     * reconnects follows the stored preference.
     */
    private HashMap<String, String> hashMap;
    private String userId;
    String upAllDataTime;
    private SendDataToBleReceiver sendDataToBleReceiver;
    /**
     * Bound clients get this service instance directly through getService.
     */
    private final IBinder mBinder = new LocalBinder();//绑定服务内部类


    /**
     * Only works for callers in the same process, since it hands back the object itself.
     */
    public class LocalBinder extends Binder {//内部类
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    /**
     * Delegates to onStart so each start command reloads data and retries the connect, and asks
     * the system to recreate the service if it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent,startId);
        return mStartCompatibility ? START_STICKY_COMPATIBILITY : START_STICKY;
    }
    private DeviceConnectReceiver deviceConnectReceiver;
    @Override
    public void onDestroy() {
        // Asks the system to start the service again before the base teardown, then both broadcast
        // receivers are unregistered.
        startService(new Intent(this, BluetoothLeService.class));
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sendDataToBleReceiver);
        this.unregisterReceiver(deviceConnectReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Returns false when the system has no Bluetooth manager or adapter; mBluetoothAdapter then
     * stays null and every connect call returns false.
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * A true result only means a connection was requested; the outcome arrives later in
     * onConnectionStateChange. A null address or missing adapter gives false.
     */
    public boolean connect(String deviceAddress) {
        if (mBluetoothAdapter == null || deviceAddress == null) {
            return false;
        }
        // Reuses the existing GATT object when the address is unchanged. The disconnect branch
        // nulls mBluetoothGatt, so after a drop this path is skipped and a new GATT is created.
        if (mBluetoothDeviceAddress != null && deviceAddress.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
            if (mBluetoothGatt.connect()) {
                mConnectionState = STATE_CONNECTING;
                return true;
            } else {
                return false;
            }
        }
        // Android's getRemoteDevice throws IllegalArgumentException for a malformed address, so
        // callers must not pass an arbitrary string.
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(deviceAddress);
        if (device == null) {
            return false;
        }
        // Closes any GATT for another device first so only one client connection is held.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        // autoConnect is false, so the stack makes one direct attempt; retries come from the
        // reconnect timer and watchdog rather than from the stack.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        mBluetoothDeviceAddress = deviceAddress;
        mConnectionState = STATE_CONNECTING;
        return true;
    }

    /**
     * Sends a bare action with no extras, used for the connected and disconnected notices.
     */
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    private String byte10;
    private String byte11;
    private String byte12;
    private String byte13;
    private String byte14;
    private String byte15;
    private String byteStep;
    private int steps;
    private int cal;
    /**
     * Joins three bytes most-significant first by hex-formatting and parsing; for 0x00, 0x12, 0x34
     * the string is "001234", which parses to 4660. This equals (one<<16)|(two<<8)|three only
     * while each input is 0–255.
     */
    public int getOnehourSteps(int one,int two,int three){
        byte10 = String.format("%02x", one);
        byte11 = String.format("%02x", two);
        byte12 = String.format("%02x", three);
        byteStep = byte10+byte11+byte12;
        steps = Integer.parseInt(byteStep, 16);
        return steps;
    }

    public int getOnehourCal(int one,int two,int three){
        byte13 = String.format("%02x", one);
        byte14 = String.format("%02x", two);
        byte15 = String.format("%02x", three);
        byteStep = byte13+byte14+byte15;
        cal = Integer.parseInt(byteStep, 16);
        return cal;
    }

    /**
     * Builds a "20YY-MM-DD HH:00:00" string from device bytes. Month, day and hour are padded to
     * two digits, and the year byte is appended after "20" as given.
     */
    public String getDate(int year,int month,int day,int hour){
        return "20" + String.valueOf(year) + "-" + StringUtil.supplementZero(month,2) + "-" + StringUtil.supplementZero(day,2)+" "+StringUtil.supplementZero(hour,2)+":00:00";
    }

    public String getHeartDate(int year,int month,int day,int hour,int mintue){
        return "20" + String.valueOf(year) + "-" + StringUtil.supplementZero(month,2) + "-" + StringUtil.supplementZero(day,2)+" "+StringUtil.supplementZero(hour,2)+":"+ StringUtil.supplementZero(mintue,2)+":00";
    }

    public  String getSleepStartTime(int year,int month,int day,int hour,int minute){
        return "20" + String.valueOf(year) + "-" + StringUtil.supplementZero(month,2) + "-" + StringUtil.supplementZero(day,2)+" "+StringUtil.supplementZero(hour,2)+":"+StringUtil.supplementZero(minute,2)+":00";
    }

    private String s12;
    private String s13;
    private String sleepTime;
    /**
     * Joins two bytes most-significant first: 0x01 and 0x2C give "012c", which is 300.
     */
    public int getSleepTime(int one,int two){
        s12 = String.format("%02x", one);
        s13 = String.format("%02x", two);
        sleepTime = s12+s13;
        return Integer.parseInt(sleepTime, 16);
    }

    /**
     * The only parser for incoming frames; notifications and successful reads both come here.
     * Frames from any other characteristic are dropped without a broadcast.
     */
    private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        // Every branch below reads index 4, so a frame must have at least 5 bytes.
        if (TX_CHAR_UUID.equals(characteristic.getUuid())) {//相匹配
            byte data[] = characteristic.getValue();
            List<Integer> datas = DataHandlerUtils.bytesToArrayList(data);
            LogUtil.d("datas=",datas+"======"+datas.size());
            // Battery level is byte 7 of a 0x91 frame, saved as a decimal string under "battery".
            if(datas.get(4) == 0x91){
                Integer battery = datas.get(7);
                DeviceUtil.setPreferences(getApplicationContext(), "battery", String.valueOf(battery));//这个是手环电量
            }
            if(datas.get(4) == 0x92){
                Integer versionCode = datas.get(8);//获取固件版本号
                Integer major = datas.get(6);
                Integer minor = datas.get(7);
                // Version name is major plus minor/100: major 1 with minor 5 gives 1.05, with
                // minor 23 gives 1.23. Byte 8 is saved separately as the version code.
                double versionName = major+minor /100.0;//获取当前系统版本号
                LogUtil.i("BluetoothLeService","手环 versionCode:"+versionCode);
                LogUtil.i("BluetoothLeService","手环 versionName:"+versionName);
                DeviceUtil.setPreferences(getApplicationContext(),"versionCode",String.valueOf(versionCode));
                DeviceUtil.setPreferences(getApplicationContext(),"versionName",String.valueOf(versionName));
            }
            // Command 0x51 has three layouts told apart by length: 20 bytes is an hourly history
            // record, 17 bytes is the current total, and 12 bytes is a heart reading.
            if (datas.get(4) == 0x51 && datas.size() == 20) {//获取每小时数据
                AnHourDeviceData anHourDeviceData = new AnHourDeviceData();
                anHourDeviceData.setTime(getDate(datas.get(6),datas.get(7),datas.get(8),datas.get(9)));
                anHourDeviceData.setStep(getOnehourSteps(datas.get(10),datas.get(11),datas.get(12)));
                anHourDeviceData.setCalorie(getOnehourCal(datas.get(13), datas.get(14), datas.get(15)));
                // Mileage is steps × 0.7 rounded: 1000 steps give 700, 3 steps give 2.
                anHourDeviceData.setMileage((int) Math.round(getOnehourSteps(datas.get(10),datas.get(11),datas.get(12))*0.7));
                // Hours with zero steps are dropped, as are records StringUtil.isPast8days does
                // not accept; what is kept waits in list for upLoadHourData.
                if(anHourDeviceData.getStep() > 0 && StringUtil.isPast8days(anHourDeviceData.getTime())){
                    list.add(anHourDeviceData);
                }

            }

            // A 14-byte 0x52 frame is one sleep segment: start time in bytes 6–10, type in byte
            // 11, duration in bytes 12–13 joined by getSleepTime.
            if (datas.get(4) == 0x52 && datas.size() == 14) {
                HistorySleepData historySleepData = new HistorySleepData();
                historySleepData.setTime(getSleepStartTime(datas.get(6), datas.get(7), datas.get(8), datas.get(9), datas.get(10)));
                historySleepData.setSleepTime(getSleepTime(datas.get(12), datas.get(13)));
                historySleepData.setSleepType(datas.get(11));
                if (StringUtil.isPast8days(historySleepData.getTime())) {
                    sleepList.add(historySleepData);
                }
            }

            // The 17-byte 0x51 frame holds today's running totals: steps in bytes 6–8 and calories
            // in bytes 9–11, each joined most-significant first. They are saved as decimal strings
            // that upLoadCurrentStepsData reads back.
            if (data.length == 17) {
                int timedata = DataHandlerUtils.bytesToArrayList(data).get(4);
                if(timedata == 0x51){
                    s6 = String.format("%02x", datas.get(6));
                    s7 = String.format("%02x", datas.get(7));
                    s8 = String.format("%02x", datas.get(8));
                    stepString = s6 + s7 + s8;
                    DeviceUtil.setPreferences(getApplicationContext(),"CURRENT_STEPS",String.valueOf(Integer.parseInt(stepString, 16)));

                    s9 = String.format("%02x", datas.get(9));
                    s10 = String.format("%02x", datas.get(10));
                    s11 = String.format("%02x", datas.get(11));
                    calString = s9+s10+s11;
                    DeviceUtil.setPreferences(getApplicationContext(),"CURRENT_CAL",String.valueOf(Integer.parseInt(calString, 16)));
                }
            }
            // A 12-byte 0x51 frame is one heart reading: time in bytes 6–10 and rate in byte 11,
            // written to the local database under App.userId and App.wearMac. Database errors are
            // only printed, so the frame still gets rebroadcast.
            if (datas.get(4) == 0x51 && datas.size() == 12){
                try {
                    String date = getHeartDate(datas.get(6),datas.get(7),datas.get(8),datas.get(9),datas.get(10));
                    if (StringUtil.isPast8days(date)) {
                        heartRateService.addHeart(App.userId, App.wearMac, datas.get(11), date);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }

            }

            // Raw frames are rebroadcast only when no command is being sent; status is set back to
            // FREE in both cases.
            if (ble_status == FREE || ble_status == RECEIVING) {
                ble_status = RECEIVING;
                if (data != null) {
                    intent.putExtra(EXTRA_DATA, data);
                    sendBroadcast(intent);
                }
                ble_status = FREE;
            } else if (ble_status == SENDING) { //if ble in sending status
                if (final_packet) {
                    final_packet = false;
                }
                ble_status = FREE;
            }
        }
    }
    /**
     * Batch size for upLoadHourData: each request carries at most 50 hourly records.
     */
    private final int uploadDataCount = 50;//每次上传的条数
    /**
     * Uploads one batch of list per call; upLoadHourDataCount must be reset to 0 before the first
     * call, as every caller here does. Example with 120 records: the first call sends 0–49,
     * success calls again and sends 50–99, then 100–119, and then 120 > 150 is false, so the chain
     * stops.
     */
    public void upLoadHourData() {
        if (!NetworkManager.isNetworkAvailable(mContext)) {
            return;
        }
        String url = "https://api.example/app/step/uploadStep";
        RequestParams params = new RequestParams(url);

        UserInfo userInfo = UserSP.getUserInfo(getApplicationContext());
        if (userInfo != null) {
            params.addQueryStringParameter("userId", String.valueOf(userInfo.getId()));
        }
        params.addQueryStringParameter("phoneId", PhoneUtil.getAndroidID(getApplicationContext()));
        params.addQueryStringParameter("wearId", hashMap.get("deviceaddress"));
        params.addQueryStringParameter("token", StringUtil.getEncryptionContent(params));

        // Now the 1-based batch number, so batch n covers indexes (n-1)*50 up to n*50.
        upLoadHourDataCount++;
        List<AnHourDeviceData> tempList = null;
        // The slice is copied under the list's lock because subList is a view, and the GATT
        // callback or a clear() could change the list while it is serialized.
        synchronized (list) {//蓝牙回调和其他任务同时在改 list，取出的条目复制一份
            LogUtil.d("BluetoothLeService123", "上传历史步数list长度=" + list.size());
            LogUtil.d("BluetoothLeService123","上传历史步数list="+new Gson().toJson(list));
            // With 50 or fewer records the whole list goes in one request, and the success check
            // below never asks for another batch.
            if (list.size() <= uploadDataCount) {//全部数据一次上传
                stopUpLoadHourData = false;
                tempList =  new ArrayList<>(list.subList(0,list.size()));
            } else if (list.size() > upLoadHourDataCount * uploadDataCount) {//当前条数大于每次上传的条数
                stopUpLoadHourData = true;
                tempList =  new ArrayList<>(list.subList((upLoadHourDataCount-1)*uploadDataCount, upLoadHourDataCount * uploadDataCount));
            } else {
                tempList =  new ArrayList<>(list.subList((upLoadHourDataCount-1)*uploadDataCount,list.size()));
                stopUpLoadHourData = false;
            }
        }
        // The serialized list is never null or empty text (an empty list gives "[]"), so this
        // check does not stop an empty upload; callers avoid that by checking list.size() first.
        if(new Gson().toJson(tempList) == null || "".equals(new Gson().toJson(tempList))){
            return;
        }
        params.addQueryStringParameter("content", new Gson().toJson(tempList));
        params.addQueryStringParameter("appVersion", StringUtil.getVersionName(getApplicationContext()));//APP 版本号
        LogUtil.i("BluetoothLeService",params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtil.d("BluetoothLeService123","上传历史步数成功result="+result);
                // The next batch is requested only after a successful post, and only while the
                // list still extends past the current batch end; an error stops the chain for this
                // round.
                if(list.size()>upLoadHourDataCount*uploadDataCount){//如果还有需要上传的条数，就递归调用
                    upLoadHourData();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.d("BluetoothLeService123","上传历史步数error="+ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Filled by broadcastUpdate on the GATT thread and cleared before each history download; the
     * synchronized wrapper makes single calls safe, and upLoadHourData locks it while copying a
     * slice.
     */
    List<AnHourDeviceData> list = Collections.synchronizedList(new ArrayList<AnHourDeviceData>());
    /**
     * Batch cursor for upLoadHourData, reset to 0 by each caller before starting a chain.
     */
    private int upLoadHourDataCount = 0;
    private boolean stopUpLoadHourData = true;
    List<HistorySleepData> sleepList = Collections.synchronizedList(new ArrayList<HistorySleepData>());
    /**
     * Sends the whole sleepList in one request to a separate endpoint; unlike hourly data it is
     * not split into batches.
     */
    public void upLoadSleepDatas() {
        if (!NetworkManager.isNetworkAvailable(mContext)) {
            return;
        }
        String url = "https://api.example/app/sleep/uploadByNb201";
        RequestParams params = new RequestParams(url);

        UserInfo userInfo = UserSP.getUserInfo(getApplicationContext());
        if (userInfo != null) {
            params.addQueryStringParameter("userId", String.valueOf(userInfo.getId()));
        }
        params.addQueryStringParameter("phoneId", PhoneUtil.getAndroidID(getApplicationContext()));
        params.addQueryStringParameter("wearId", hashMap.get("deviceaddress"));
        params.addQueryStringParameter("token", StringUtil.getEncryptionContent(params));
        // Serialized under the list's lock so the GATT callback cannot add a segment partway
        // through.
        synchronized (sleepList) {//蓝牙回调同时在改 sleepList
            LogUtil.d("BluetoothLeService1234", new Gson().toJson(sleepList));
            if(new Gson().toJson(sleepList) == null || "".equals(new Gson().toJson(sleepList))){
                return;
            }
            params.addQueryStringParameter("content", new Gson().toJson(sleepList));
        }
        params.addQueryStringParameter("appVersion", StringUtil.getVersionName(getApplicationContext()));//APP 版本号
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d("BluetoothLeService123","上传历史睡眠成功result="+result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.d("BluetoothLeService123","上传历史睡眠失败="+ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Tracks this service's view of the link; BLE_send_data_set sends directly only in
     * STATE_CONNECTED.
     */
    private int mConnectionState = STATE_DISCONNECTED;
    private BluetoothGatt mBluetoothGatt;
    private String s6,s7,s8,stepString;
    private String calString,s9,s10,s11;
    private SimpleDateFormat df;//设置日期格式
    private CommandManager manager;
    private HeartRateService heartRateService;
    private Timer mTimer;
    /**
     * Runs on a Bluetooth binder thread, not the main thread, so the sleeps here block only that
     * thread.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            LogUtil.i(TAG,"onConnectionStateChange被调用了...");
            // Connect steps in order: set the flags, cancel the reconnect timer, allow future
            // reconnects, start service discovery (which leads to enableTXNotification), then
            // schedule the history download and upload.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                LogUtil.i(TAG,"手环链接成功");
                mConnectionState = STATE_CONNECTED;
                broadcastUpdate(ACTION_GATT_CONNECTED);
                App.mConnected = true;
                mConnected = true;
                try {
                    // Waits 600 ms before discoverServices, which is called on this same thread a
                    // few lines below.
                    Thread.sleep(600);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Stops the periodic reconnect attempts that the disconnect branch started.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                // A successful connect sets reconnects back to allowed, even if they had been
                // switched off.
                DeviceUtil.setPreferences(getApplicationContext(),"happendDisconnect","0");
                // Notifications are only enabled after this finishes, in onServicesDiscovered;
                // until then no frames arrive.
                mBluetoothGatt.discoverServices();
                // Runs once, 5 s after connect: sets the time, clears list, asks for 7 days of
                // steps (604800000 ms = 7×24×3600×1000), then after 5 s clears sleepList and asks
                // for 7 days of sleep. Records stream back through broadcastUpdate.
                if (downLoadTask == null) {
                    downLoadTask = new TimerTask() {
                        @Override
                        public void run() {
                            if (mConnected) {
                                manager.setTimeSync();//设置时间配置
                                list.clear();
                                long currentTime = System.currentTimeMillis();
                                manager.getSteps(currentTime - 604800000);//下载一周内的步数数据
                                try {
                                    Thread.sleep(5000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                sleepList.clear();
                                manager.setSyncSleepData(System.currentTimeMillis() - 604800000);//获取睡眠数据

                            }
                        }
                    };
                }

                // Null checks keep a second connect from stacking timers; the disconnect branch
                // nulls them, so each new connection schedules its own.
                if(downLoadTimer == null){
                    downLoadTimer = new Timer();
                    downLoadTimer.schedule(downLoadTask, 5000);
                }

                // Runs once, 2 minutes after connect: uploads hourly records, waits 10 s, uploads
                // sleep, waits 10 s, then broadcasts UPLOAD_HISTORY_HEARTDATA. The 2-minute delay
                // gives the download task time to fill both lists.
                if (upLoadHourDataTask == null) {
                    upLoadHourDataTask = new TimerTask() {
                        @Override
                        public void run() {
                            if(list.size() > 0 ){
                                upLoadHourDataCount = 0;
                                upLoadHourData();
                            }
                            try {
                                Thread.sleep(10000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                                if(sleepList.size() > 0){
                                    upLoadSleepDatas();//上传睡眠数据
                                }

                            try {
                                Thread.sleep(10000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            sendBroadcast(new Intent("UPLOAD_HISTORY_HEARTDATA"));

                        }
                    };
                }
                // A one-shot schedule; nulled on disconnect or close so the next connection can
                // create it again.
                if (upLoadHourTimer == null) {
                    upLoadHourTimer = new Timer();
                    upLoadHourTimer.schedule(upLoadHourDataTask, 2 * 60 * 1000);
                }

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                // Closing and nulling the GATT makes the next connect build a new client instead
                // of reusing this one.
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
                }
                App.mConnected = false;
                mConnected = false;
                mConnectionState = STATE_DISCONNECTED;
                // Reloaded so the reconnect below uses whatever address is stored now.
                hashMap = DeviceUtil.getDeviceData(getApplicationContext());
                // Cancelled tasks and timers cannot be scheduled again, so each is both cancelled
                // and nulled for the next connection to rebuild. The current-step upload pair is
                // rebuilt only by onStart.
                if (downLoadTask != null) {
                    downLoadTask.cancel();
                    downLoadTask = null;
                }
                if (downLoadTimer != null) {
                    downLoadTimer.cancel();
                    downLoadTimer = null;
                }
                if (upLoadHourDataTask != null) {
                    upLoadHourDataTask.cancel();
                    upLoadHourDataTask = null;
                }
                if (upLoadHourTimer != null) {
                    upLoadHourTimer.cancel();
                    upLoadHourTimer = null;
                }
                if(upLoadCurrentStesDataTask != null){//如果不为空取消，然后从定时
                    upLoadCurrentStesDataTask.cancel();
                    upLoadCurrentStesDataTask = null;
                }

                if(upLoadCurrentStepsDataTimer != null){//销毁定时器
                    upLoadCurrentStepsDataTimer.cancel();
                    upLoadCurrentStepsDataTimer = null;
                }

                broadcastUpdate(ACTION_GATT_DISCONNECTED);
                LogUtil.w(TAG,"手环断开");


                // The key is read with a null default and equals is called on it, so this relies
                // on onCreate having written it.
                if(DeviceUtil.getPreferences(getApplicationContext(),"happendDisconnect",null).equals("0")){//如果是0，就可以重连，如果是1就不不需要重连了
                    if(!"".equals(hashMap.get("deviceaddress"))) {
                        if(timer!=null){//只保留一个重连任务
                            timer.cancel();
                        }
                        // Any earlier reconnect timer is cancelled first, so at most one runs. The
                        // first try is after 2 s, then one every 4 s until the connected branch
                        // cancels it.
                        timer = new Timer();
                        timer.schedule(new TimerTask() {//断开后定时重连
                            @Override
                            public void run() {
                                boolean connectStatus = connect(hashMap.get("deviceaddress"));//启动connect 服务
                                LogUtil.i(TAG, "断开重连，状态" + connectStatus);

                            }
                        },2000, 4000);
                    }
                }

            }
        }

        // Notifications are enabled only when discovery succeeds; on failure no frames arrive, and
        // nothing here tries again.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            LogUtil.i(TAG,"onServicesDiscovered被调用了...");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                enableTXNotification();
            }
        }

        // Successful reads go through the same parser as notifications.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            LogUtil.i(TAG,"onCharacteristicRead被调用了...");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
            }
        }

        // The first TX notification of a process starts two timers: a per-minute step request and
        // a connection watchdog.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            LogUtil.i(TAG,"onCharacteristicChanged被调用了...");
            // Frames from other characteristics still reach broadcastUpdate below, which ignores
            // them.
            if (TX_CHAR_UUID.equals(characteristic.getUuid())) {
                if (getStepsTask == null) {
                    getStepsTask = new TimerTask() {
                        @Override
                        public void run() {
                            manager.getSteps(System.currentTimeMillis()-0);//下载实时 一天步数
                            LogUtil.d(TAG,"发送步数--------------------------------------------");
                        }
                    };
                }

                // Daemon timer: asks for today's steps 1 s after the first notification, then
                // every 60 s. closeBluetoothGatt cancels it, and the next notification restarts
                // it.
                if (bigTimer == null) {
                    bigTimer = new Timer(true);
                    bigTimer.schedule(getStepsTask, 1000, 60 * 1000);//先设置1分钟吧
                }

                // Checks every 60 s, starting after 5 s. When disconnected and reconnects are
                // allowed, it drops any GATT object and connects from scratch; nothing in this
                // class cancels connectTimer.
                if (connectTask == null) {
                    connectTask = new TimerTask() {
                        @Override
                        public void run() {
                            if(!mConnected && DeviceUtil.getPreferences(getApplicationContext(),"happendDisconnect",null).equals("0")){
                                if (mBluetoothGatt != null) {
                                    mBluetoothGatt.close();
                                    mBluetoothGatt = null;
                                }
                                connect(hashMap.get("deviceaddress"));//启动connect 服务
                            }
                        }
                    };
                }

                if (connectTimer == null) {
                    connectTimer = new Timer();
                    connectTimer.schedule(connectTask, 5000, 60000);//每分钟检查一次连接
                }
            }
            // Runs for every notification, after the timers are set up.
            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
        }

        // Called on a Bluetooth thread once a packet write finishes.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            LogUtil.i(TAG,"onCharacteristicWrite被调用了...");
            DataHandlerUtils.bytesToArrayList(characteristic.getValue());
            // Ends BLE_data_send's wait for this packet early, so the next packet can go out.
            packet_send = true;
        }
    };

    /**
     * Cached by getService and cleared by closeBluetoothGatt; writeRXCharacteristic and
     * enableTXNotification look the service up again themselves.
     */
    BluetoothGattService RxService = null;
    BluetoothGattCharacteristic TxChar = null;

    //*****************************************************************************
    //******************************       BLE       ******************************
    //*****************************************************************************

    private static final int FREE = 0;
    /**
     * Link usage flag: BLE_data_send sets FREE when done, broadcastUpdate toggles it when frames
     * arrive, and timer_Tick forces FREE after its timeout.
     */
    private static final int SENDING = 1;
    private static final int RECEIVING = 2;
    private int ble_status = FREE;
    /**
     * True while the retry timer owns the queue; while it is set, commands that arrive busy are
     * added to the queue without starting another timer.
     */
    boolean sendingStoredData = false;
    /**
     * Commands waiting for the link, oldest first. BLE_send_data_set always sends index 0 first
     * whenever the queue is not empty.
     */
    public ArrayList<byte[]> data_queue = new ArrayList<byte[]>();

    private byte[] send_data = null;
    private int packet_counter = 0;
    private int send_data_pointer = 0;
    private boolean first_packet = false;
    /**
     * Size of every packet but the last. After the first packet, byte 0 is a sequence number, so
     * those packets carry 19 data bytes.
     */
    private static final int SEND_PACKET_SIZE = 20; // MAX = 20
    /**
     * Used both as the retry-timer period and as the number of 1 ms polls BLE_data_send waits for
     * a write callback.
     */
    private int TIMER_INTERVAL = 100; // in ms
    private int TIME_OUT_LIMIT = 100; // in units of TIMER_INTERVAL (that is, 10 seconds)
    private boolean final_packet = false;
    /**
     * Volatile because onCharacteristicWrite sets it on a Bluetooth thread while BLE_data_send
     * polls it on the sending thread.
     */
    private volatile boolean packet_send = false;
    private int time_out_counter = 0;

    /**
     * Does the same lookup and notification setup as enableTXNotification, but caches the results
     * and reports them: -1 when the service is missing, -2 when TX is missing, 0 after the
     * descriptor write is issued. mBluetoothGatt must be non-null.
     */
    public int getService() {
        RxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
        if (RxService == null) {
            return -1;
        }
        TxChar = RxService.getCharacteristic(TX_CHAR_UUID);
        if (TxChar == null) {
            return -2;
        }
        mBluetoothGatt.setCharacteristicNotification(TxChar, true);
        BluetoothGattDescriptor descriptor = TxChar.getDescriptor(CCCD);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);
        return 0;
    }

    /**
     * Entry point for outgoing commands; from_time is true only when timer_Tick is retrying the
     * queue head. Synchronized with timer_Tick, so only one send runs at a time.
     */
    private synchronized void BLE_send_data_set(byte[] send_data, boolean from_time)
    {
        // Sends only when nothing else is sending and the link is connected; otherwise the command
        // is queued below.
        if (ble_status == FREE && mConnectionState == STATE_CONNECTED)
        {
            ble_status = SENDING;

            // Queued commands go first so order is kept: a new command joins the end, and the head
            // is what is sent. On a timer call the head is already the command passed in, so it is
            // not added again.
            if (data_queue.size() != 0){
                if (!from_time) {//先发队列里的，新命令排到队尾
                    data_queue.add(send_data);
                }
                this.send_data = data_queue.get(0);
                sendingStoredData = false;
            }else {
                this.send_data = send_data;
            }

            // Packet state restarts for each command: counter 0, pointer at byte 0, first packet
            // without an ID.
            packet_counter = 0;
            send_data_pointer = 0; //byte[] pointer
            first_packet = true;

            // Blocks until every packet of the command is written or its retries run out; this
            // runs on the caller's thread, often the main thread.
            BLE_data_send();
            // Removes the head, which is the command just sent whenever the queue was not empty.
            if(data_queue.size() != 0 ){
                data_queue.remove(0);
            }

            // Once the queue is drained the retry timer is no longer needed.
            if(data_queue.size() == 0 &&  mTimer != null){
                mTimer.cancel();
            }
        } else {

            // Busy or not connected: when the timer is already draining, only new commands are
            // added; a timer retry is already at the head. Otherwise the command is queued and the
            // timer starts.
            if (sendingStoredData) {
                if (!from_time) {
                    data_queue.add(send_data);
                }
            } else {
                data_queue.add(send_data);

                start_timer();
            }
        }
    }

    /**
     * Replaces any running retry timer with a new daemon timer that first ticks after 100 ms and
     * then every TIMER_INTERVAL ms.
     */
    private void start_timer() {
        sendingStoredData = true;
        if(mTimer != null){
            mTimer.cancel();
        }
        // Daemon timer, so it never keeps the process alive by itself.
        mTimer = new Timer(true);
        mTimer.schedule(new TimerTask() {//100毫秒后开始，每隔TIMER_INTERVAL调用一次
            public void run() {
                timer_Tick();
            }
        }, 100, TIMER_INTERVAL);
    }

    /**
     * Each tick retries the queue head through BLE_send_data_set, which sends it only if the link
     * is free.
     */
    private synchronized void timer_Tick() {
        if (data_queue.size() != 0) {
            sendingStoredData = true;
            BLE_send_data_set(data_queue.get(0), true);
        }

        // The counter goes up on every tick; on the tick after it reaches TIME_OUT_LIMIT, status
        // is forced to FREE and the count restarts, so a status stuck in SENDING or RECEIVING is
        // cleared after about 10 s of ticks.
        if (time_out_counter < TIME_OUT_LIMIT) {
            time_out_counter++;
        } else {
            ble_status = FREE;
            time_out_counter = 0;
        }
    }

    /**
     * Splits send_data into packets and writes them one after another. Example with 45 bytes: the
     * first packet is bytes 0–19; 25 bytes remain, so the next is ID 0 plus bytes 20–38; 6 remain,
     * so the last is ID 1 plus bytes 39–44. A 20-byte command goes out as one packet.
     */
    private void BLE_data_send() {
        int Resend_retry_counter = 0; //of a packet
        int Local_send_data_pointer = 0;
        boolean temp_first_packet = false;


        // final_packet is shared with broadcastUpdate, which may clear it while this loop runs.
        while (!final_packet) {

            Local_send_data_pointer = send_data_pointer;
            temp_first_packet = first_packet;
            byte[] send_packet;

            // The first packet has no ID byte, so it carries up to a full 20 data bytes.
            if (first_packet)    //first packet
            {
                // Exactly 20 remaining bytes take the else branch and become a single final
                // packet.
                if (send_data.length - send_data_pointer > SEND_PACKET_SIZE) {
                    send_packet = new byte[SEND_PACKET_SIZE];
                    for (int i = 0; i < SEND_PACKET_SIZE; i++) {
                        send_packet[i] = send_data[send_data_pointer];
                        send_data_pointer++; //incremented for every byte read from the send_data array,
                        //so it will point to the next byte to send
                    }
                } else
                {
                    send_packet = new byte[send_data.length - send_data_pointer];
                    for (int i = 0; i < send_packet.length; i++) {
                        send_packet[i] = send_data[send_data_pointer];
                        send_data_pointer++;
                    }
                    final_packet = true;
                }
                first_packet = false;
            } else //not first packet
            {
                // With 20 or more bytes left, a full packet of ID plus 19 bytes goes out. With 19
                // or fewer left, this packet is the last one and is at most 20 bytes long.
                if (send_data.length - send_data_pointer >= SEND_PACKET_SIZE) {
                    send_packet = new byte[SEND_PACKET_SIZE];
                    // The cast keeps the low 8 bits, so IDs wrap after 255.
                    send_packet[0] = (byte) (packet_counter); // the first element is ID (allowed: 0~255)
                    for (int i = 1; i < SEND_PACKET_SIZE; i++) {
                        send_packet[i] = send_data[send_data_pointer];
                        send_data_pointer++;
                    }
                } else {
                    final_packet = true;
                    send_packet = new byte[send_data.length - send_data_pointer + 1];
                    send_packet[0] = (byte) (packet_counter); //the first element is ID (allowed: 0~255)
                    for (int i = 1; i < send_packet.length; i++) {
                        send_packet[i] = send_data[send_data_pointer];
                        send_data_pointer++;
                    }
                }
                packet_counter++; //don't change this line!!!
            }

            // Cleared before each write so the wait below sees only this packet's write callback.
            packet_send = false;

            // Returns false when the service or RX characteristic is missing, or when Android
            // refuses the write, for example while another GATT operation is still pending.
            boolean isSend = writeRXCharacteristic(send_packet);
            // A failed write restores the pointer and flags so the same packet is built again, up
            // to 3 retries (4 attempts). After that the packet is skipped and the next one is
            // sent.
            if (isSend == false && Resend_retry_counter < 3) {
                Resend_retry_counter++; //of a packet
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //Retry the same packet
                send_data_pointer = Local_send_data_pointer;
                first_packet = temp_first_packet;
                final_packet = false;
                if (!first_packet) { //the first packet carries no ID
                    packet_counter--;
                }
                // reach the Max 3 times retry
            } else {
                Resend_retry_counter = 0; //the next packet gets its own retries
            }

            //Wait until the packet is written (up to TIMER_INTERVAL ms) before the next packet
            int wait_ready_timer = 0;
            // Waits up to TIMER_INTERVAL polls of about 1 ms for onCharacteristicWrite; if no
            // callback comes, the next packet is sent anyway.
            while ((wait_ready_timer < TIMER_INTERVAL) && (packet_send == false)) {
                try {
                    Thread.sleep(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                wait_ready_timer++;
            }
        } //no more packets from send data

        // Clears the loop flag for the next command and frees the link for the queue and for frame
        // rebroadcasts.
        final_packet = false;
        ble_status = FREE;
    }

    /**
     * Looks up the service and RX characteristic on each call rather than using the cached fields;
     * mBluetoothGatt must be non-null.
     */
    public boolean writeRXCharacteristic(byte[] value) {
        //Send data to the device
        BluetoothGattService RxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
        if (RxService == null) {
            return false;
        }
        BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(RX_CHAR_UUID);
        if (RxChar == null) {
            return false;
        }
        RxChar.setValue(value);
        // Android reports only whether the write was queued; completion arrives later in
        // onCharacteristicWrite.
        boolean status = mBluetoothGatt.writeCharacteristic(RxChar);
        return status;
    }

    /**
     * Turns on TX notifications after service discovery; returns quietly if the service or TX
     * characteristic is missing.
     */
    public void enableTXNotification() {
        BluetoothGattService RxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
        if (RxService == null) {
            return;
        }
        BluetoothGattCharacteristic TxChar = RxService.getCharacteristic(TX_CHAR_UUID);

        if (TxChar == null) {
            return;
        }
        // Both steps are needed: setCharacteristicNotification only enables delivery on the phone,
        // and the CCCD write tells the device to start notifying.
        mBluetoothGatt.setCharacteristicNotification(TxChar, true);
        BluetoothGattDescriptor descriptor = TxChar.getDescriptor(CCCD);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);

    }
    /**
     * Registered only through LocalBroadcastManager with the send and reminder actions, so those
     * two branches are the ones it receives.
     */
    class SendDataToBleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A send request is dropped, not queued, when it has no bytes or no GATT object exists
            // yet.
            if (action.equals("ACTION_SEND_DATA_TO_BLE")) {//需要发送数据的广播
                byte[] data = intent.getByteArrayExtra("EXTRA_SEND_DATA_TO_BLE");
                if (data != null && mBluetoothGatt != null) {
                    BLE_send_data_set(data, false);
                }
            } else if (action.equals("CONNECT_DEVICE_BROADCAT")) {
                handler.sendEmptyMessage(0);
            } else if(action.equals("com.for.reminding")){
                // "1" sends reminder type 9 and "2" sends type 7, each after a 1 s sleep and with
                // empty content; any other value does nothing.
                String messType = intent.getStringExtra("data");
                if(messType.equals("1")){//微信消息
                    try {
                        Thread.sleep(1000);
                        sendRemind(9, "Wechat_switch","");
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }else if(messType.equals("2")){//QQ消息
                    try {
                        Thread.sleep(1000);
                        sendRemind(7, "Qq_switch","");
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The switch preference defaults to "0". When it is "1", the reminder is sent with content
     * (second argument 2); otherwise a reminder without content is sent with 0. Either way the
     * wearable gets a reminder of that type.
     */
    public void sendRemind(int type, String str, String calphoneName) {
        // Types used in this class: 1 incoming ring, 2 call ended, 3 SMS, 7 and 9 the two app
        // notifications.
        if (DeviceUtil.getPreferences(getApplicationContext(), str, "0").equals("1"))
            manager.setSmartWarn(type,2,calphoneName);
        else
            manager.setSmartWarnNoContent(type,0);
    }

    /**
     * Reconnect timer built in the disconnect branch; the connected branch cancels it, and a new
     * one replaces any old one.
     */
    private Timer timer;

    /**
     * Needs hashMap loaded first, which onStart does before starting it.
     */
    class PollingThread extends Thread {
        @Override
        public void run() {
            // Skips the attempt when already connected, when reconnects are switched off, or when
            // no address is stored.
            if (!mConnected && DeviceUtil.getPreferences(getApplicationContext(), "happendDisconnect", null).equals("0")) {
                if (!"".equals(hashMap.get("deviceaddress"))) {
                    try {
                        sleep(10);
                        connect(hashMap.get("deviceaddress"));//启动connect 服务
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless both the adapter and a GATT object exist. It disconnects, closes and
     * drops the GATT, then cancels the step-poll, download, upload and current-step timers; the
     * watchdog and reconnect timers keep running.
     */
    public void closeBluetoothGatt() {
        // Holding the check here means a second close call while the GATT is null has no effect.
        if (mBluetoothAdapter != null && mBluetoothGatt != null) {
            try{
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
                }

                RxService = null;
                TxChar = null;

                // Each timer and task is nulled as well as cancelled, since a cancelled one cannot
                // be scheduled again.
                if (bigTimer != null) {
                    bigTimer.cancel();
                    bigTimer = null;
                }

                if (getStepsTask != null) {
                    getStepsTask.cancel();
                    getStepsTask = null;
                }

                if (downLoadTimer != null) {
                    downLoadTimer.cancel();
                    downLoadTimer = null;
                }
                if (downLoadTask != null) {
                    downLoadTask.cancel();
                    downLoadTask = null;
                }
                if (upLoadHourTimer != null) {
                    upLoadHourTimer.cancel();
                    upLoadHourTimer = null;
                }
                if (upLoadHourDataTask != null) {
                    upLoadHourDataTask.cancel();
                    upLoadHourDataTask = null;
                }

                if (upLoadCurrentStesDataTask != null) {//取消实时上传时间任务
                    upLoadCurrentStesDataTask.cancel();
                    upLoadCurrentStesDataTask = null;
                }

                if (upLoadCurrentStepsDataTimer != null) {//取消实时上传步数定时器
                    upLoadCurrentStepsDataTimer.cancel();
                    upLoadCurrentStepsDataTimer = null;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Registered as a normal receiver in onCreate for the four actions checked below.
     */
    class DeviceConnectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Checked with endsWith, so any action ending in this text closes the link; the close
            // runs 1 s later on the handler's thread.
            if (action.endsWith("BracletFragment.CLOSEBLE_DEVICE")) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeBluetoothGatt();
                    }
                },1000);
            } else if (action.equals("CONNECT_DEVICE_BROADCAT")) {
                handler.sendEmptyMessage(0);
            } else if (action.equals("HOMESTEPFRAGMENT.ACTION_REFRESH_STEPDATA")) {
                // Today's steps are requested on every refresh. The full history sync below also
                // needs isFreshData true, and it is false and not set anywhere in this class.
                manager.getSteps(System.currentTimeMillis() - 0);//下载一天的步数
                // DeviceUtil.isFastFresh decides whether this refresh counts as fast; fast
                // refreshes skip the history sync.
                if(!DeviceUtil.isFastFresh() && isFreshData){//不是快速刷新
                    list.clear();
                    long currentTime = System.currentTimeMillis();
                    manager.getSteps(currentTime - 604800000);//下载一周内的步数数据

                    // Same timeline as upLoadAllData without its 5 s delay: upload at 60 s, sleep
                    // request at 65 s, sleep upload at 120 s, heart-data broadcast at 180 s.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(list.size() > 0 ){
                                upLoadHourDataCount = 0;
                                upLoadHourData();
                            }
                        }
                    },60000);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sleepList.clear();
                            manager.setSyncSleepData(System.currentTimeMillis() - 604800000);//获取睡眠数据
                        }
                    },65000);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(sleepList.size() > 0){
                                upLoadSleepDatas();//上传睡眠数据
                            }
                        }
                    },120000);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendBroadcast(new Intent("UPLOAD_HISTORY_HEARTDATA"));
                        }
                    },180000);//3分钟之后上传历史心率数据

                }

            }else if(action.equals("UPLOAD_ALL_DATA")){
                LogUtil.d("action123","接收到了上传所有历史数据的广播");
                handler.sendEmptyMessage(UPLOAD_ALL_DATA);
            }
        }
    }

    /**
     * Created when the service object is constructed, so it is bound to that thread's looper; for
     * a system-started service that is the main thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Reloads the stored device data before connecting, so a newly saved address is
                // picked up, then asks App to refresh its wearable data.
                case 0:
                    hashMap = DeviceUtil.getDeviceData(getApplicationContext());
                    connect(hashMap.get("deviceaddress"));//启动connect 服务
                    App.refreshWear(getApplicationContext());
                    break;
                case UPLOAD_ALL_DATA:
                    upLoadAllData();
                    break;
            }
            return false;
        }
    });
    /**
     * Static, so they are shared by every instance of this class; null means not scheduled. Each
     * is nulled after cancel because a cancelled Timer or TimerTask cannot be scheduled again.
     */
    private static TimerTask downLoadTask ;
    private static Timer downLoadTimer;
    private static Timer bigTimer;
    private static Timer connectTimer;
    private static Timer upLoadHourTimer;
    private static Timer upLoadCurrentStepsDataTimer;
    private static TimerTask upLoadHourDataTask;
    private static TimerTask connectTask;

    private static TimerTask getStepsTask;
    /**
     * Gates the history sync in DeviceConnectReceiver; nothing in this class sets it to true.
     */
    private boolean isFreshData = false;
    private static TimerTask upLoadCurrentStesDataTask;
    /**
     * 上传所有数据
     */
    public void upLoadAllData(){
        // Does nothing unless connected. Steps are requested at 5 s, uploaded at 60 s, sleep
        // requested at 65 s, uploaded at 120 s, and the heart-data broadcast goes at 180 s. Each
        // upload sends whatever notifications have added to the lists by then, so shorter delays
        // can upload partial data.
        if(mConnected) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    list.clear();
                    manager.getSteps(System.currentTimeMillis() - 604800000);//从手环下载一周内的步数数据
                }
            },5000);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(list.size() > 0 ){
                        upLoadHourDataCount = 0;
                        upLoadHourData();
                    }
                }
            },60000);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sleepList.clear();
                    manager.setSyncSleepData(System.currentTimeMillis() - 604800000);//从手环下载睡眠数据
                }
            },65000);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(sleepList.size() > 0){
                        upLoadSleepDatas();//上传睡眠数据
                    }
                }
            },120000);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendBroadcast(new Intent("UPLOAD_HISTORY_HEARTDATA"));//上传当前手机本地保存的心率数据
                }
            },180000);
        }
    }

    /**
     * Handler message code for upLoadAllData; kept apart from 0, which handler uses for connect.
     */
    private final int UPLOAD_ALL_DATA = 3;

}
