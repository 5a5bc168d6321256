/*
 * Gathers device-level helpers: string storage in a private preferences file, a location-provider
 * check, a contact-name lookup by phone number, phone number spacing, a character check, and two
 * time-based throttles. Each throttle keeps its own static timestamp shared by every caller in the
 * process, and both methods are synchronized so a check and its timestamp update happen together.
 */
package com.obdetra.sport.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.LocationManager;
import android.provider.ContactsContract;

/**
 * 设备操作
 */
public class DeviceUtil {

    private final String TAG = "DeviceUtil";
    /**
     * The file name shared by getPreferences and setPreferences, so values written by one are read
     * by the other.
     */
    private static final String SHARED_PREFERENCES_NAME = "appCache";

    /**
     * 获取 应用中保存文件
     * @param context 上下对象
     * @param key 键
     * @param defValue 默认值
     * @return 保存的值
     */
    @Deprecated
    public static String getPreferences(Context context, String key, String defValue) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences.getString(key, defValue);
    }

    /**
     * 放置 应用中保存文件
     * @param context 上下对象
     * @param key 键
     * @param value 值
     */
    @Deprecated
    public static void setPreferences(Context context, String key, String value){
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit() writes synchronously, so the value is stored before this method returns.
        editor.commit();
    }

    /**
     * 判断是否开启定位服务（GPS或网络定位）
     * @param context 上下对象
     * @return  是否开启
     */
    public static boolean isOpenLocationService(Context context) {
        LocationManager locationManager = (LocationManager)  context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsProvider = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        boolean networkProvider = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
        // Returns true if either the GPS or the network provider is enabled.
        return gpsProvider || networkProvider;
    }

    /**
     * 查询通讯录联系人的姓名
     * @param context  当前上下文
     * @return 联系人姓名
     */
    public static String getContactNameFromPhoneBook(Context context, String phoneNum){
        String contactName = "";
        ContentResolver cr = context.getContentResolver();

        // The number column must equal the given string exactly, so a differently formatted number
        // won't match; the first match's display name is returned, otherwise an empty string.
        Cursor myCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?", new String[]{phoneNum}, null);
        if(myCursor.moveToFirst()){
            contactName = myCursor.getString(myCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        }
        myCursor.close();
        return contactName;
    }

    /**
     * 格式化电话号码
     * @param tel   原电话号
     * @return      电话号
     */
    public static String formatTel(String tel) {
        StringBuffer stringBuffer = new StringBuffer(tel);
        // Inserting at 7 before 3 keeps the first position unshifted, so "abcdefghijk" becomes
        // "abc defg hijk"; input needs at least 7 characters.
        stringBuffer.insert(7, " ");
        stringBuffer.insert(3, " ");
        return stringBuffer.toString();
    }


    /**
     * 是否含有非法字符(除字母、数字、空格以外的字符)
     * @param content   被检测的字符串
     * @return      是否含有非法字符
     */
    public static boolean haveIllegalChar(String content) {
        boolean flag = false;
        // Flags any character that is not an ASCII letter, a Character.isDigit digit or a space;
        // an empty string returns false, and the loop always scans to the end.
        for(int i = 0; i < content.length(); i++) {
            if(!isLetters(content.charAt(i))) {
                if(!Character.isDigit(content.charAt(i))) {
                    if(content.charAt(i) != ' ') {
                        flag = true;
                    }
                }
            }
        }
        return flag;

    }

    /**
     * 判断字母是否为英文
     * @param c     字母
     * @return  是否为英文
     */
    public static boolean isLetters(char c) {
        boolean bletter = false;
        // Only ASCII A to Z and a to z count; accented and other letters return false.
        if(c >= 'A'&& c <= 'Z') {
            bletter = true;
        }else if(c >= 'a'&& c <= 'z') {
            bletter = true;
        }
        return bletter;
    }

    private static long lastClickTime;
    private static long lastStepUploadClickTime;

    /**
     * 防止快速连点请求服务器
     * @return 是否快速连点
     */
    public synchronized static boolean isFastFresh() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A call within 50000 ms of the last accepted one returns true without updating the
        // timestamp, so repeated calls don't extend the wait; the first call passes because the
        // timestamp starts at 0.
        if (timeD < 50000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 防止快速连点请求上传步数
     * @return 是否快速连点
     */
    public synchronized static boolean isFastUpLoadStepData() {
        long time = System.currentTimeMillis();
        long timeD = time - lastStepUploadClickTime;
        // Same rule with a 20000 ms window and its own timestamp, independent of isFastFresh.
        if (timeD < 20000) {
            return true;
        }
        lastStepUploadClickTime = time;
        return false;
    }
}
