/*
 * Static helpers that turn numbers, bytes and date parts into display strings, build a request
 * signature, and answer small checks about the device and the calendar. Most methods keep no
 * state. isToday keeps its last-seen date in preferences through DeviceUtil. isPast8days writes
 * its intermediate times into the class's static fields, and every call overwrites them.
 */
package com.obdetra.sport.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xutils.http.RequestParams;

public class StringUtil {
	/**
	 * These fields are scratch values used only by isPast8days; each call overwrites them, so they
	 * hold the times from the most recent call.
	 */
	private static Date nowDate;
	private static long last8Time;
	private static long nowTime;
	private static Calendar calendar;
	private static Calendar calendar1;
	private static long historyTime;
	private static long between1;
	private static long between2;

	/**
	 * Returns "" when both value and defaultValue are null; for example (null, 5) gives "5" and
	 * (3, 5) gives "3".
	 */
	public static String intToString(Integer value, Integer defaultValue) {
		String string = "";
		if (value == null) {
			if (defaultValue != null) {
				string = String.valueOf(defaultValue);
			}
		} else {
			string = String.valueOf(value);
		}
		return string;
	}

	public static String formatInteger(int num) {
		// Groups digits in threes using the default locale's separator, so 1234567 gives
		// "1,234,567" in an English locale; the final 0 in the pattern makes zero print as "0".
		DecimalFormat decimalFormat = new DecimalFormat("##,###,###,###,##0");

		return decimalFormat.format(num);
	}

	/**
	 * 将byte转换为字符串
	 */
	public static String bytesToHexStr(byte[] bArray) {
		StringBuilder sb = new StringBuilder("");
		String info = null;
		if (bArray != null && bArray.length > 0) {

			for (int i = 0; i < bArray.length; i++) {
				// Masking with 0xFF maps a negative byte into 0..255, so -1 becomes "ff" and is
				// not sign-extended. Single hex digits get a leading 0, so {0x0A, -1} gives "0a
				// ff" once trim drops the leading space. Null or empty input returns null, not "".
				info = Integer.toHexString(bArray[i] & 0xFF);
				if (info.length() < 2) {
					sb.append(" 0" + info);
				} else {
					sb.append(" " + info);
				}

			}

			return sb.toString().trim();
		} else {
			return null;
		}
	}

	public static List<String> bytesToStringArrayList(byte[] packet) {
		List<String> result = new ArrayList<>();
		for (int i = 0; i < packet.length; i++) {
			// %02X on a Byte prints its unsigned form in upper case, so -1 becomes "FF" and 10
			// becomes "0A"; a null packet throws NullPointerException.
			result.add(String.format("%02X", packet[i]));
		}
		return result;
	}

	public static List<Integer> bytesToArrayList(byte[] packet) {
		List<Integer> result = new ArrayList<>();
		for (int i = 0; i < packet.length; i++) {
			// The mask yields 0..255, so -1 becomes 255.
			result.add(packet[i] & 0xff);
		}
		return result;
	}

	public static String fillZero(int val, int length) {
		
		// Pads with leading zeros to at least length digits, so (7, 3) gives "007"; longer numbers
		// are not cut, so (1234, 2) gives "1234".
		return String.format("%0" + length + "d", val);
	}

	public static String supplementZero(int val, int length) {
		return String.format("%0" + length + "d", val);
	}

	public static String getEncryptionContent(RequestParams params) {
		String content = "";
		StringBuilder sb = new StringBuilder();
		// Joins the non-null string parameter values in their stored order with no separator, so
		// reordering the parameters changes the digest.
		for (int i = 0; i < params.getStringParams().size(); i++) {
			if (params.getStringParams().get(i).getValueStr() != null) {
				sb.append(params.getStringParams().get(i).getValueStr());
			}

		}
		// The same fixed suffix is appended on every call before the MD5 step.
		sb.append("YOUR_SIGN_SALT");
		content = MD5Util.getMd5(sb.toString());
		return content;
	}
	public static boolean isToday(Context context) {
		boolean flag = true;
		Calendar c = Calendar.getInstance();
		int year;
		int month;
		int day;
		year=c.get(Calendar.YEAR);
		month= c.get(Calendar.MONTH) + 1;
		day=c.get(Calendar.DAY_OF_MONTH);
		// With a stored date, true is returned and today replaces the stored date when any of
		// today's day, month or year is larger than the stored one; otherwise false is returned.
		// With no stored year, today is saved and true is returned.
		if (DeviceUtil.getPreferences(context, "YEAR", "")!=null&&!"".equals(DeviceUtil.getPreferences(context, "YEAR", ""))) {
			int mYear=Integer.parseInt(DeviceUtil.getPreferences(context, "YEAR", ""));
			int mMonth=Integer.parseInt(DeviceUtil.getPreferences(context, "MONTH", ""));
			int mDay=Integer.parseInt(DeviceUtil.getPreferences(context, "DAY", ""));
			if ((day-mDay)>0 || (month-mMonth)>0 || (year-mYear)>0) {
				DeviceUtil.setPreferences(context, "YEAR", String.valueOf(year));
				DeviceUtil.setPreferences(context, "MONTH", String.valueOf(month));
				DeviceUtil.setPreferences(context, "DAY", String.valueOf(day));
			} else {
				flag=false;
			}
		}else {
			DeviceUtil.setPreferences(context, "YEAR", String.valueOf(year));
			DeviceUtil.setPreferences(context, "MONTH", String.valueOf(month));
			DeviceUtil.setPreferences(context, "DAY", String.valueOf(day));
		}
		
		
		return flag;
	}
	public static boolean isPast8days(String uploadtime){
		if (uploadtime!=null&&!"".equals(uploadtime)) {
			// The window is from 8 days ago to now, with both ends excluded: an upload time one
			// hour ago gives true, while a time in the future or 9 days ago gives false.
			nowDate=new Date();
			calendar=Calendar.getInstance();
			calendar.setTime(nowDate);
			calendar.add(Calendar.DAY_OF_YEAR,-8);
			last8Time=calendar.getTime().getTime();//8天前时间	
			nowTime=nowDate.getTime();//当前时间
			
			calendar1=Calendar.getInstance();
			SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				// Text that does not match "yyyy-MM-dd HH:mm:ss" makes parse throw; the catch
				// prints the error and the method falls through to false.
				calendar1.setTime(simpleDateFormat.parse(uploadtime));
				historyTime=calendar1.getTimeInMillis();
				between1=historyTime-last8Time;
				between2=nowTime-historyTime;
				if(between1>0&&between2>0){
					return true;
				}else {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	/** 
     * 返回版本号 
     */  
    public static String getVersionName(Context context)  
    {  
        // 获取packagemanager的实例  
        PackageManager packageManager = context.getPackageManager();  
        
        PackageInfo packInfo;  
        // "1" is returned only when the package lookup throws NameNotFoundException.
        String version="1";  
        try {  
            packInfo = packageManager.getPackageInfo(context.getPackageName(),0);  
            version = packInfo.versionName;  
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        }  
        return version;  
    }  
    /**
     * 判断语言
     */
	public static boolean isZh(Context context) {
		boolean flag = false;
		Locale locale = context.getResources().getConfiguration().locale;
		// Only the language code is checked, so any Chinese locale counts regardless of its
		// region.
		String language = locale.getLanguage();
		if (language.endsWith("zh"))
			flag = true;
				
		return flag;
	}
	public static String getBleTime(int year, int month, int day, int hour, int minute) {
		// year is a count after 2000 that gets "20" prepended, so a one-digit year such as 5 gives
		// "205". The other parts are zero-padded to two digits, and seconds are always "00".
		return "20"+String.valueOf(year)+"-"+supplementZero(month,2)+"-" +
    	supplementZero(day,2)+" "+supplementZero(hour,2)+":"+supplementZero(minute,2)
    	+":"+"00";
	} 
}
