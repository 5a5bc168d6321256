/*
 * Keeps the last connected bracelet in its own preferences file "DeviceInfo": identity, version,
 * battery, today's step totals and sleep values. setBleBracelet records name and address and wipes
 * everything first when the address changes, so a new device never shows the old one's readings.
 * getBleBracelet rebuilds a BleBracelet from all keys, or returns null when no address is stored.
 * Sleep values are written by callers through setInt with the public keys.
 */
package com.obdetra.sport.sp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.obdetra.sport.bean.BleBracelet;
import com.obdetra.sport.utils.DateUtil;

import java.util.Date;

/**
 * ble device SharedPreferences File
 */

public class BleBraceletSP {
	/**
	 * A separate file from AppSP's "app", so clear() wipes device data without touching app
	 * settings.
	 */
	private static final String SHARED_PREFERENCES_NAME = "DeviceInfo";
	private static final String KEY_NAME = "name";
	private static final String KEY_ADDRESS = "address";
	private static final String KEY_VERSION_CODE = "versionCode";
	private static final String KEY_VERSION_NAME = "versionName";
	private static final String KEY_BATTERY = "battery";

	private static final String KEY_STEPS_DATE = "stepsDate";
	private static final String KEY_STEPS = "steps";
	private static final String KEY_STEPS_CAL = "stepsCal";
	private static final String KEY_STEPS_DISTANCE = "stepsDistance";

	/**
	 * These public keys are written by callers via setInt and read back in getBleBracelet.
	 */
	public static final String SHALLOW_SLEEP_HOUR = "shallowSleepHour";
	public static final String SHALLOW_SLEEP_MINUTE = "shallowSleepMinute";
	public static final String DEEP_SLEEP_HOUR = "deepSleepHour";
	public static final String DEEP_SLEEP_MINUTE = "deepSleepMinute";
	public static final String WAKE_UP_NUMBER = "wakeUpNumber";

	/*
	 * 保存连接设备，地址变化时先清除旧设备信息
	 */
	public static void setBleBracelet(Context context, String name, String address) {
		// getBleBracelet returns non-null only when a non-empty address is stored, so getAddress()
		// below cannot be null.
		BleBracelet bleBracelet = BleBraceletSP.getBleBracelet(context);
		if (bleBracelet != null) {
			// Same address keeps the stored battery, version, steps and sleep values; a different
			// address clears them all before the new identity is saved.
			if (!bleBracelet.getAddress().equals(address)) {
				BleBraceletSP.clear(context);
			}
		}

		// clear() already applied its edit to memory, so this later apply runs after it and the
		// new name and address are kept.
		SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE).edit();
		editor.putString(KEY_NAME, name);
		editor.putString(KEY_ADDRESS, address);
		editor.apply();
	}

	/*
	 * 保存版本信息
	 */
	public static void setVersion(Context context, int versionCode, String versionName) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE).edit();

		editor.putInt(KEY_VERSION_CODE, versionCode);
		editor.putString(KEY_VERSION_NAME, versionName);
		editor.apply();
	}


	/*
	 * 保存设备电量
	 */
	public static void setBattery(Context context, int battery) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE).edit();
		editor.putInt(KEY_BATTERY, battery);
		editor.apply();
	}

	public static void setInt(Context context, String key, int value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE).edit();
		editor.putInt(key, value);
		editor.apply();
	}

	public static void setSteps(Context context, int step, int cal, int distance) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE).edit();
		// Stamps the current date as a string formatted by DateUtil, so readers can tell which day
		// the counts belong to.
		editor.putString(KEY_STEPS_DATE, DateUtil.dateToString(new Date()));
		editor.putInt(KEY_STEPS, step);
		editor.putInt(KEY_STEPS_CAL, cal);
		editor.putInt(KEY_STEPS_DISTANCE, distance);
		editor.apply();
	}


	public static BleBracelet getBleBracelet(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE);

		String address = sharedPreferences.getString(KEY_ADDRESS, null);
		// No address, or an empty one, means no bracelet, and callers get null rather than an
		// object full of defaults.
		if (address == null || address.length() == 0) {
			return null;
		}

		BleBracelet bleBracelet = new BleBracelet();
		String name = sharedPreferences.getString(KEY_NAME, null);

		// Missing ints default to 0, and missing strings (name, version name, step date) default
		// to null.
		Integer battery = sharedPreferences.getInt(KEY_BATTERY, 0);

		Integer versionCode = sharedPreferences.getInt(KEY_VERSION_CODE, 0);
		String versionName = sharedPreferences.getString(KEY_VERSION_NAME, null);

		int step = sharedPreferences.getInt(KEY_STEPS, 0);
		int cal = sharedPreferences.getInt(KEY_STEPS_CAL, 0);
		int distance = sharedPreferences.getInt(KEY_STEPS_DISTANCE, 0);
		String stepDate = sharedPreferences.getString(KEY_STEPS_DATE, null);

		int shallowSleepHour = sharedPreferences.getInt(SHALLOW_SLEEP_HOUR, 0);
		int shallowSleepMinute = sharedPreferences.getInt(SHALLOW_SLEEP_MINUTE, 0);

		int deepSleepHour = sharedPreferences.getInt(DEEP_SLEEP_HOUR, 0);
		int deepSleepMinute = sharedPreferences.getInt(DEEP_SLEEP_MINUTE, 0);

		int wakeUpNumber = sharedPreferences.getInt(WAKE_UP_NUMBER, 0);


		bleBracelet.setAddress(address);
		bleBracelet.setName(name);
		bleBracelet.setBattery(battery);

		bleBracelet.setVersionCode(versionCode);
		bleBracelet.setVersionName(versionName);

		bleBracelet.setStep(step);
		bleBracelet.setCal(cal);
		bleBracelet.setDistance(distance);
		bleBracelet.setStepDate(stepDate);

		bleBracelet.setShallowSleepHour(shallowSleepHour);
		bleBracelet.setShallowSleepMinute(shallowSleepMinute);
		bleBracelet.setDeepSleepHour(deepSleepHour);
		bleBracelet.setDeepSleepMinute(deepSleepMinute);
		bleBracelet.setWakeUpNumber(wakeUpNumber);

		return bleBracelet;
	}


	/**
	 * Removes every key in "DeviceInfo", including the sleep values written through setInt.
	 */
	public static void clear(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE).edit();
		editor.clear();
		editor.apply();
	}
}
