/*
 * Decodes result packets from an NB202 bracelet. parse picks a handler by the type in values[4],
 * and for type 0x51 also by the subtype in values[5]. Each handler then does one of four things:
 * stores history records through the DB services, saves battery or version to BleBraceletSP,
 * broadcasts readings as intents, or rings and vibrates the phone. The constructor's context is
 * used for preference and database writes, while broadcasts use the context passed to parse. The
 * ringtone and vibrator fields persist between packets, so a later packet can stop what an earlier
 * one started.
 */
package com.obdetra.sport.ble.parse;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;

import com.obdetra.sport.application.App;
import com.obdetra.sport.bean.BleBracelet;
import com.obdetra.sport.db.service.HeartRateDBService;
import com.obdetra.sport.db.service.SleepDBService;
import com.obdetra.sport.db.service.SportDBService;
import com.obdetra.sport.sp.BleBraceletSP;
import com.obdetra.sport.utils.DateUtil;
import com.obdetra.sport.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;

/**
 * NB202解析
 */

public class NB202Parse {
    public static final String ACTION_READ_REMOTE_CAMERA_SUCCESS = "com.obdetra.sport.action.receive.remote.camera.success";
    public static final String ACTION_READ_STEP_OF_TODAY_SUCCESS = "com.obdetra.sport.action.receive.read.step.of.today.success";
    public static final String ACTION_READ_SLEEP_OF_TODAY_SUCCESS = "com.obdetra.sport.action.receive.read.sleep.of.today.success";
    public static final String ACTION_READ_MEASUREMENT_HR_SUCCESS = "com.obdetra.sport.action.receive.measurement.hr.success";
    public static final String ACTION_READ_VERSION_SUCCESS = "com.obdetra.sport.action.receive.read.version.success";
    public static final String ACTION_READ_BATTERY_SUCCESS = "com.obdetra.sport.action.receive.read.battery.success";


    /**
     * Codes compared with values[4]; the values 17, 32 and 8 further down are only checked against
     * values[5], inside the 0x51 branch.
     */
    private final int BLE_RESULT_TYPE_BATTERY = 0x91;
    private final int BLE_RESULT_TYPE_VERSION = 0x92;
    //寻找手机
    private final int BLE_RESULT_TYPE_FIND_PHONE = 0x7d;
    private final int BLE_RESULT_TYPE_SLEEP = 0x52;
    //测试心率
    private final int BLE_RESULT_TYPE_MEASUREMENT_HR = 0x84;
    //遥控手机拍照
    private final int BLE_RESULT_TYPE_REMOTE_CAMERA = 0x79;
    private final int BLE_RESULT_TYPE_NOW = 0x51;
    //历史心率
    private final int BLE_RESULT_TYPE_HISTORY_HR = 17;
    private final int BLE_RESULT_TYPE_INTEGRAL_POINT = 32;
    //实时
    private final int BLE_RESULT_TYPE_CONSTANTLY = 8;


    private Context context;

    /**
     * Kept between calls so that a later find-phone packet with state 0 can stop the sound and
     * vibration an earlier one started.
     */
    private Ringtone ringtone;
    private Vibrator vibrator;


    public NB202Parse(Context context) {
        this.context = context;
    }


    public void parse(Context context, String action, ArrayList<Integer> values, byte[] bytes) {
        // Only null or empty input is rejected; every branch then reads fixed indexes, so a
        // shorter packet throws IndexOutOfBoundsException.
        if (values == null || values.size() == 0)
            return;

        // The hex-string form is built for every packet, but only the 0x51 subtypes 8 and 32 read
        // it; they parse its entries with radix 16.
        List<String> dataStr = StringUtil.bytesToStringArrayList(bytes);
        Intent intent = null;
        int bleResultType = values.get(4);
        LogUtil.i("Ble result Type:" + Integer.toHexString(bleResultType));
        if (BLE_RESULT_TYPE_NOW == bleResultType) {//实时
            if (values.get(5) == BLE_RESULT_TYPE_HISTORY_HR) {//次级类型 历史心率
                parseDepartedHeartRate(values);
            } else if (BLE_RESULT_TYPE_CONSTANTLY == values.get(5)) {//连续模式
                parseConstantly(context, dataStr);
            } else if (BLE_RESULT_TYPE_INTEGRAL_POINT == values.get(5)) {//积分点返回
                parseDepartedSport(dataStr);
            }
        } else if (bleResultType == BLE_RESULT_TYPE_SLEEP && values.size() == 14) {//睡眠
            parseDepartedSleep(values);
        } else if (bleResultType == BLE_RESULT_TYPE_BATTERY) {//电池电量
            // The intent is sent at the end, after parseBattery has stored the value, so receivers
            // can read the new battery level from BleBraceletSP.
            intent = new Intent(ACTION_READ_BATTERY_SUCCESS);
            parseBattery(values);
        } else if (bleResultType == BLE_RESULT_TYPE_VERSION) {//版本号
            intent = new Intent(ACTION_READ_VERSION_SUCCESS);
            parseVersion(values);
        } else if (bleResultType == BLE_RESULT_TYPE_REMOTE_CAMERA) {//遥控手机拍照
            intent = new Intent(ACTION_READ_REMOTE_CAMERA_SUCCESS);
        } else if (bleResultType == BLE_RESULT_TYPE_MEASUREMENT_HR) {//测量心率
            parseMeasurementHR(context, values);
        } else if (bleResultType == BLE_RESULT_TYPE_FIND_PHONE) {//寻找手机
            parseFindPhone(context, values);
        }

        // Only the battery, version and remote-camera branches set this intent; other handlers
        // broadcast for themselves or not at all.
        if (intent != null)
            context.sendBroadcast(intent);

    }

    private void parseBattery(ArrayList<Integer> values) {
        int battery = values.get(7);
        LogUtil.i("Battery:" + battery);
        BleBraceletSP.setBattery(context, battery);
    }

    private void parseVersion(ArrayList<Integer> values) {
        int versionCode = values.get(8);
        // For example, values 1 and 5 give 1.05, while 1 and 50 give 1.5, because the value is a
        // double turned into a string.
        double versionName = values.get(6) + values.get(7) / 100.0;
        LogUtil.i("VersionCode:" + versionCode + " VersionName:" + versionName);
        BleBraceletSP.setVersion(context, versionCode, String.valueOf(versionName));
    }


    /**
     * 解析整点历史运动数据
     */
    private void parseDepartedSport(List<String> dataStr) {
        StringBuilder time = new StringBuilder();
        time.append("20");
        // Each date field is parsed as hex and padded to two digits: entries "18", "0C", "05" and
        // "0E" give "2024-12-05 14:00:00".
        time.append(StringUtil.fillZero(Integer.parseInt(dataStr.get(6), 16), 2));
        time.append("-");
        time.append(StringUtil.fillZero(Integer.parseInt(dataStr.get(7), 16), 2));
        time.append("-");
        time.append(StringUtil.fillZero(Integer.parseInt(dataStr.get(8), 16), 2));
        time.append(" ");
        time.append(StringUtil.fillZero(Integer.parseInt(dataStr.get(9), 16), 2));
        time.append(":00:00");
        // The end index of subList is exclusive, so entries 10 to 12 join into one 24-bit hex
        // number: "00", "10" and "27" give 0x001027, which is 4135.
        int step = Integer.parseInt(TextUtils.join("", dataStr.subList(10, 13)), 16);
        int calorie = Integer.parseInt(TextUtils.join("", dataStr.subList(13, 16)), 16);
        // Distance is estimated as 0.7 per step, rounded: 1234 steps gives 863.8, which becomes
        // 864.
        int mileage = (int) Math.round(step * 0.7);
        LogUtil.d("历史运动数据 time:" + time.toString() + " step:" + step + " calorie:" + calorie + " mileage:" + mileage);

        BleBracelet bleBracelet = BleBraceletSP.getBleBracelet(context);
        if (null != bleBracelet) {
            // Hours with zero steps are neither stored nor counted as a fresh result.
            if (step != 0) {
                new SportDBService().addSport(bleBracelet.getAddress(), DateUtil.parseDateTime(time.toString()), step, calorie, mileage);
                refreshBleResultTime(context);
            }
        }
    }


    private void parseDepartedSleep(ArrayList<Integer> values) {
        StringBuilder time = new StringBuilder();
        time.append("20");
        // Here the year, month, day, hour and minute come straight from values as decimal
        // integers. The year is appended without padding, so 24, 3, 7, 23 and 5 give "2024-03-07
        // 23:05:00".
        time.append(values.get(6));

        time.append("-");
        time.append(StringUtil.fillZero(values.get(7), 2));

        time.append("-");
        time.append(StringUtil.fillZero(values.get(8), 2));

        time.append(" ");
        time.append(StringUtil.fillZero(values.get(9), 2));

        time.append(":");
        time.append(StringUtil.fillZero(values.get(10), 2));

        time.append(":00");

        int type = values.get(11);
        // The duration is read big-endian from two bytes: 1 and 44 give 300.
        int sleepTime = values.get(12) * 256 + values.get(13);
        LogUtil.d("历史睡眠数据 time:" + time.toString() + " type:" + type + " sleepTime:" + sleepTime);

        BleBracelet bleBracelet = BleBraceletSP.getBleBracelet(context);
        if (null != bleBracelet) {
            new SleepDBService().addSleep(bleBracelet.getAddress(), DateUtil.parseDateTime(time.toString()), type, sleepTime);
            refreshBleResultTime(context);
        }
    }


    /**
     * Uses the same timestamp layout as sleep with the heart rate at index 11, but the dispatch
     * applies no length check before reading it.
     */
    private void parseDepartedHeartRate(ArrayList<Integer> values) {
        StringBuilder time = new StringBuilder();
        time.append("20");
        time.append(values.get(6));

        time.append("-");
        time.append(StringUtil.fillZero(values.get(7), 2));

        time.append("-");
        time.append(StringUtil.fillZero(values.get(8), 2));

        time.append(" ");
        time.append(StringUtil.fillZero(values.get(9), 2));

        time.append(":");
        time.append(StringUtil.fillZero(values.get(10), 2));

        time.append(":00");

        int hr = values.get(11);
        LogUtil.d("心率数据 time:" + time.toString() + " hr:" + hr);

        BleBracelet bleBracelet = BleBraceletSP.getBleBracelet(context);
        if (null != bleBracelet) {
            new HeartRateDBService().addHeartRate(bleBracelet.getAddress(), DateUtil.parseDateTime(time.toString()), hr);
            refreshBleResultTime(context);
        }
    }

    /**
     * Records the time of the last stored result on the App object; each history parser calls it
     * after a successful database write.
     */
    private void refreshBleResultTime(Context context) {
        ((App) context.getApplicationContext()).setBleResultRefreshTime(System.currentTimeMillis());
    }


    private void parseConstantly(Context context, List<String> dataStr) {
        // Steps come from entries 6 to 8 and calories from 9 to 11, each read as a 24-bit hex
        // number, the same way as in parseDepartedSport.
        int step = Integer.parseInt(TextUtils.join("", dataStr.subList(6, 9)), 16);
        int calorie = Integer.parseInt(TextUtils.join("", dataStr.subList(9, 12)), 16);

        // The sleep figures and wake count are single bytes that are only broadcast and never
        // persisted.
        int shallowSleepHour = Integer.parseInt(dataStr.get(12), 16);
        int shallowSleepMinute = Integer.parseInt(dataStr.get(13), 16);
        int deepSleepHour = Integer.parseInt(dataStr.get(14), 16);
        int deepSleepMinute = Integer.parseInt(dataStr.get(15), 16);
        int wakeUpNumber = Integer.parseInt(dataStr.get(16), 16);


        Intent intent = new Intent(ACTION_READ_STEP_OF_TODAY_SUCCESS);
        intent.putExtra("step", step);
        intent.putExtra("calorie", calorie);
        context.sendBroadcast(intent);

        LogUtil.d("实时数据 step:" + step + " calorie:" + calorie
                + " 浅度睡眠时间：" + shallowSleepHour + ":" + shallowSleepMinute
                + " 深度睡眠时间：" + deepSleepHour + ":" + deepSleepMinute + " 醒来次数：" + wakeUpNumber);
        // The intent variable is reused, so the step broadcast always goes out before the sleep
        // broadcast.
        intent = new Intent(ACTION_READ_SLEEP_OF_TODAY_SUCCESS);
        intent.putExtra("shallowSleepHour", shallowSleepHour);
        intent.putExtra("shallowSleepMinute", shallowSleepMinute);
        intent.putExtra("deepSleepHour", deepSleepHour);
        intent.putExtra("deepSleepMinute", deepSleepMinute);
        intent.putExtra("wakeUpNumber", wakeUpNumber);
        context.sendBroadcast(intent);


    }

    /**
     * 解析测量心率
     */
    private void parseMeasurementHR(Context context, ArrayList<Integer> values) {
        // The measured rate is read from index 6 and only broadcast, not stored.
        int hr = values.get(6);
        LogUtil.d("心率:" + hr);
        Intent intent = new Intent(ACTION_READ_MEASUREMENT_HR_SUCCESS);
        intent.putExtra("heartRate", hr);
        context.sendBroadcast(intent);
    }

    /**
     * 寻找手机
     */
    private void parseFindPhone(Context context, ArrayList<Integer> values) {
        int state = values.get(6);
        // State 0 stops both and clears the fields; any other state starts ringing.
        if (state == 0x00) {
            if (ringtone != null) {
                ringtone.stop();
                ringtone = null;
            }
            if (vibrator != null) {
                vibrator.cancel();
                vibrator = null;
            }
        } else {

            // The ringtone is made lazily from the system default ringtone and reused until a stop
            // packet clears it.
            if (ringtone == null) {
                Uri url = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                ringtone = RingtoneManager.getRingtone(context, url);
            }
            // Repeated start packets do not restart a sound that is already playing; in that case
            // the vibration step is skipped too.
            if (ringtone.isPlaying()) {
                return;
            }

            ringtone.play();

            // The vibrator is fetched and started only when the field is null, which means the
            // first start after a stop. A later start that replays a finished ringtone therefore
            // does not vibrate again.
            if (vibrator == null) {
                //获得震动的service
                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                //设置震动5秒
                vibrator.vibrate(5000);
            }
        }
    }
}
