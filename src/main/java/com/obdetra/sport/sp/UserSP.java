/*
 * Stores the signed-in user as one JSON string under "userInfo" in the "user" file. setUserInfo
 * serializes with Gson and getUserInfo parses the string back; logout clears the whole file, after
 * which getUserInfo returns null.
 */
package com.obdetra.sport.sp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.obdetra.sport.bean.UserInfo;
import com.google.gson.Gson;

/**
 * User SharedPreferences File
 */

public class UserSP {
	

	private static final String NAME_USER = "user";


	/**
	 * @param userInfo 用户信息，JSON格式字符串
	 */
	@Deprecated
	public static void setUserInfo(Context context, String userInfo) {
		// Stores the string without checking it; getUserInfo later hands it to Gson, which fails
		// if it is not valid JSON for UserInfo.
		context.getSharedPreferences(NAME_USER, Activity.MODE_PRIVATE).edit().putString("userInfo", userInfo).commit();
	}

	public static void setUserInfo(Context context, UserInfo userInfo) {
		SharedPreferences preference = context.getSharedPreferences(NAME_USER, Activity.MODE_PRIVATE);
		Gson gson = new Gson();
		preference.edit().putString("userInfo", gson.toJson(userInfo)).commit();
	}

	public static UserInfo getUserInfo(Context context) {
		if (null == context) {
			return null;
		}
		String userString = context.getSharedPreferences(NAME_USER, Activity.MODE_PRIVATE).getString("userInfo", null);
		// Null when nothing was ever saved or after logout.
		if (null == userString) {
			return null;
		}
		Gson gson = new Gson();
		return gson.fromJson(userString, UserInfo.class);
	}


	public static void logout(Context context) {
		context.getSharedPreferences(NAME_USER, Activity.MODE_PRIVATE).edit().clear().commit();
	}

}
