/*
 * Typed and generic accessors for the app-wide preferences file "app", covering the sport goal,
 * unit, camera settings, notification switches and reminder time windows. Each call opens the file
 * through the given Context, so callers need no shared instance and only a non-null Context. Typed
 * getters carry built-in defaults, while the generic getBoolean/getString take the caller's
 * default. Most writes use apply, but setSportTargetStep and setUnit use commit; either way a read
 * that follows sees the new value.
 */
package com.obdetra.sport.sp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Application SharedPreferences File
 */

public class AppSP {
	/**
	 * Every method here reads and writes this single private file, so the typed keys below and any
	 * keys passed to the generic methods share one namespace; a caller-chosen key equal to one of
	 * these would overwrite it.
	 */
	private static final String SHARED_PREFERENCES_NAME = "app";
	/**
	 * 运动目标步数 int
	 */
	private static final String KEY_SPORT_TARGET_STEP = "sportTargetStep";

	/**
	 * Public keys are meant to be passed by callers to setBoolean/getBoolean/setString/getString,
	 * while the private keys are reachable only through their typed accessors.
	 */
	public static final String KEY_BRIGHTEN_THE_SCREEN = "brightenTheScreen";//手腕上抬亮屏
	public static final String KEY_UNIT_WEIGHT_METRIC_SYSTEM = "unitWeightMetricSystem";//是否是公制单位 True=kg False=lb
	public static final String KEY_UNIT_LENGTH_METRIC_SYSTEM = "unitLengthMetricSystem";//是否是公制单位 True=km False=mi
	public static final String KEY_LAST_LINK_DEVICE_ADDRESS = "lastLinkDeviceAddress";//上次连接设备的地址
	/**
	 * 单位
	 */
	private static final String KEY_UNIT = "unit";

	private static final String KEY_CAMERA_POSITION = "cameraPosition";//相机位置
	private static final String KEY_CAMERA_LIGHT_MODEL = "cameraLightModel";//相机闪光模式

	/**
	 * The social and message switches are read in AppMessageActivity with default false and
	 * written through setBoolean, so an unset key means off.
	 */
	public static final String KEY_NOTIFY_WEI_BO = "notifyWeiBo";//微博通知开关
	public static final String KEY_NOTIFY_QQ = "notifyQQ";//QQ通知开关
	public static final String KEY_NOTIFY_WE_CHAT = "notifyWeChat";//微信通知开关
	public static final String KEY_NOTIFY_INSTAGRAM = "notifyInstagram";
	public static final String KEY_NOTIFY_TWITTER = "notifyTwitter";
	public static final String KEY_NOTIFY_FACEBOOK = "notifyFacebook";
	public static final String KEY_NOTIFY_WHATS_APP = "notifyWhatsApp";
	public static final String KEY_NOTIFY_KA_KAO_TALK = "notifyKaKaoTalk";
	public static final String KEY_NOTIFY_LINE = "notifyLine";
	public static final String KEY_NOTIFY_SMS = "notifySms";//短信通知开关
	public static final String KEY_NOTIFY_TELEPHONE = "notifyTelephone";//电话通知开关
	public static final String KEY_NOTIFY_BLUETOOTH_DISCONNECT = "notifyBluetoothDisconnect";//蓝牙断开连接通知开关

	/**
	 * The begin and end keys hold plain strings such as "23:00", and nothing here checks their
	 * format.
	 */
	public static final String KEY_NOTIFY_DO_NOT_DISTURB = "notifyDoNotDisturb";//勿扰模式
	public static final String KEY_NOTIFY_DO_NOT_DISTURB_BEGIN_TIME = "notifyDoNotDisturbBeginTime";//勿扰模式开始时间
	public static final String KEY_NOTIFY_DO_NOT_DISTURB_END_TIME = "notifyDoNotDisturbEndTime";//勿扰模式结束时间

	public static final String KEY_NOTIFY_SEDENTARY_REMINDER = "notifySedentaryReminder";//久坐提醒

	public static final String KEY_NOTIFY_SEDENTARY_REMINDER_BEGIN_TIME = "notifySedentaryReminderBeginTime";//久坐提醒开始时间
	public static final String KEY_NOTIFY_SEDENTARY_REMINDER_END_TIME = "notifySedentaryReminderEndTime";//久坐提醒结束时间


	/**
	 * set sport target step
	 *
	 * @param context context
	 * @param step    target step
	 */
	public static void setSportTargetStep(Context context, int step) {
		// commit writes to disk synchronously on the calling thread; its boolean result is
		// dropped, so a failed write goes unnoticed.
		context.getSharedPreferences(SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE).edit().putInt(KEY_SPORT_TARGET_STEP, step).commit();
	}

	/**
	 * get sport target step, 8000 by default
	 */
	public static int getSportTargetStep(Context context) {
		// Returns 8000 only when the key has never been written; a stored 0 is returned as 0.
		return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE).getInt(KEY_SPORT_TARGET_STEP, 8000);
	}

	public static void setUnit(Context context, int unit) {
		context.getSharedPreferences(SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE).edit().putInt(KEY_UNIT, unit).commit();
	}

	public static int getUnit(Context context) {
		// Returns 1 when no unit has been stored.
		return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE).getInt(KEY_UNIT, 1);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE).edit();
		editor.putBoolean(key, value);
		// apply updates the in-memory copy at once and writes the file in the background, so a
		// getBoolean right after returns the new value.
		editor.apply();
	}


	public static void setCameraPosition(Context context, int camera) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE).edit();
		editor.putInt(KEY_CAMERA_POSITION, camera);
		editor.apply();
	}

	public static int getCameraPosition(Context context) {
		// Falls back to 0 when no camera position has been stored.
		return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE).getInt(KEY_CAMERA_POSITION, 0);
	}

	public static void setCameraLightModel(Context context, int model) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE).edit();
		editor.putInt(KEY_CAMERA_LIGHT_MODEL, model);
		editor.apply();
	}

	public static int getCameraLightModel(Context context) {
		// Falls back to 0 when no light model has been stored.
		return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE).getInt(KEY_CAMERA_LIGHT_MODEL, 0);
	}

	public static void setNotifyDoNotDisturbBeginTime(Context context, String beginTime) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE).edit();
		editor.putString(KEY_NOTIFY_DO_NOT_DISTURB_BEGIN_TIME, beginTime);
		editor.apply();
	}

	public static String getNotifyDoNotDisturbBeginTime(Context context) {
		// Defaults give a 23:00 to 07:00 window, which crosses midnight, so the begin time can be
		// later than the end time.
		return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE).getString(KEY_NOTIFY_DO_NOT_DISTURB_BEGIN_TIME, "23:00");
	}


	public static void setNotifyDoNotDisturbEndTime(Context context, String endTime) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE).edit();
		editor.putString(KEY_NOTIFY_DO_NOT_DISTURB_END_TIME, endTime);
		editor.apply();
	}

	public static String getNotifyDoNotDisturbEndTime(Context context) {
		return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE).getString(KEY_NOTIFY_DO_NOT_DISTURB_END_TIME, "07:00");
	}

	public static void setSedentaryReminderBeginTime(Context context, String beginTime) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE).edit();
		editor.putString(KEY_NOTIFY_SEDENTARY_REMINDER_BEGIN_TIME, beginTime);
		editor.apply();
	}

	public static String getSedentaryReminderBeginTime(Context context) {
		// Defaults give a daytime 07:00 to 23:00 window, the reverse of the do-not-disturb
		// defaults.
		return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE).getString(KEY_NOTIFY_SEDENTARY_REMINDER_BEGIN_TIME, "07:00");
	}


	public static void setSedentaryReminderEndTime(Context context, String endTime) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE).edit();
		editor.putString(KEY_NOTIFY_SEDENTARY_REMINDER_END_TIME, endTime);
		editor.apply();
	}

	public static String getSedentaryReminderEndTime(Context context) {
		return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE).getString(KEY_NOTIFY_SEDENTARY_REMINDER_END_TIME, "23:00");
	}


	/**
	 * If the key already holds a non-boolean value, SharedPreferences throws ClassCastException
	 * instead of returning the default.
	 */
	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE).getBoolean(key, defaultValue);
	}

	/**
	 * Returns defaultValue only when the key is absent; a stored empty string comes back as is.
	 */
	public static String getString(Context context, String key, String defaultValue) {
		return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE).getString(key, defaultValue);
	}

	public static void setString(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.apply();
	}
}
