/*
 * Forwards alerts from chat and social apps to the wristband as an in-app broadcast. The platform
 * calls the two-argument callbacks with each posted or removed status-bar notification. A posted
 * one goes on only if its package is one of nine fixed package names and the user has switched on
 * the matching boolean in AppSP. It is then sent as an action broadcast carrying a type index
 * taken from BleDeviceNotifyType and the ticker text. Removals and the one-argument callbacks only
 * log.
 */
package com.obdetra.sport.service;

import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.obdetra.sport.em.BleDeviceNotifyType;
import com.obdetra.sport.sp.AppSP;

import org.xutils.common.util.LogUtil;

/**
 * 通知消息监听
 */

public class NotifyService extends NotificationListenerService {

    //微信
    private final String PACKAGE_NAME_WECHAT = "com.tencent.mm";
    //QQ
    private final String PACKAGE_NAME_QQ = "com.tencent.mobileqq";
    //微博
    private final String PACKAGE_NAME_WEI_BO = "com.sina.weibo";
    //Instagram
    private final String PACKAGE_NAME_INSTAGRAM = "com.instagram.android";
    //Facebook
    private final String PACKAGE_NAME_FACEBOOK = "com.facebook.katana";
    //whatsapp
    private final String PACKAGE_NAME_WHATSAPP = "com.whatsapp";
    //twitter
    private final String PACKAGE_NAME_TWITTER = "com.twitter.android";
    //line
    private final String PACKAGE_NAME_LINE = "jp.naver.line.android";
    //KT
    private final String PACKAGE_NAME_KA_KAO_TALK = "com.kakao.talk";

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Only logs; forwarding lives in the two-argument overload, which is overridden separately
        // below.
        LogUtil.d("onNotificationPosted");
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        LogUtil.d("onNotificationRemoved");
    }

    /**
     * 已开启提醒的应用通知以广播转发给手环
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn, RankingMap rankingMap) {
        // Notifications with id 0 or without ticker text are dropped here, so an app whose alerts
        // carry no ticker text is never forwarded even when its switch is on.
        if (sbn == null || sbn.getNotification() == null || sbn.getId() == 0 || sbn.getNotification().tickerText == null) {
            return;
        }

        LogUtil.d("ID :" + sbn.getId() + " Text:" + sbn.getNotification().tickerText + " PackageName:" + sbn.getPackageName());

        String packageName = sbn.getPackageName();
        // 0 means no match; only a nonzero index reaches the broadcast below.
        int notifyType = 0;
        String msg = sbn.getNotification().tickerText.toString();
        // Checks run in order and the first match wins. Each preference defaults to false, so an
        // app is forwarded only once its key has been stored as true. For example, a post from the
        // first package while "notifyWeChat" is unset leaves notifyType at 0 and nothing is sent.
        if (PACKAGE_NAME_WECHAT.equals(packageName) && AppSP.getBoolean(getBaseContext(), "notifyWeChat", false)) {
            notifyType = BleDeviceNotifyType.WE_CHAT.getIndex();
        } else if (PACKAGE_NAME_QQ.equals(packageName) && AppSP.getBoolean(getBaseContext(), "notifyQQ", false)) {
            notifyType = BleDeviceNotifyType.QQ.getIndex();
        } else if (PACKAGE_NAME_WEI_BO.equals(packageName) && AppSP.getBoolean(getBaseContext(), "notifyWeiBo", false)) {
            notifyType = BleDeviceNotifyType.WEI_BO.getIndex();
        } else if (PACKAGE_NAME_INSTAGRAM.equals(packageName) && AppSP.getBoolean(getBaseContext(), "notifyInstagram", false)) {
            notifyType = BleDeviceNotifyType.INSTAGRAM.getIndex();
        } else if (PACKAGE_NAME_FACEBOOK.equals(packageName) && AppSP.getBoolean(getBaseContext(), "notifyFacebook", false)) {
            notifyType = BleDeviceNotifyType.FACEBOOK.getIndex();
        } else if (PACKAGE_NAME_WHATSAPP.equals(packageName) && AppSP.getBoolean(getBaseContext(), "notifyWhatsApp", false)) {
            notifyType = BleDeviceNotifyType.WHATS_APP.getIndex();
        } else if (PACKAGE_NAME_TWITTER.equals(packageName) && AppSP.getBoolean(getBaseContext(), "notifyTwitter", false)) {
            notifyType = BleDeviceNotifyType.TWITTER.getIndex();
        } else if (PACKAGE_NAME_LINE.equals(packageName) && AppSP.getBoolean(getBaseContext(), "notifyLine", false)) {
            notifyType = BleDeviceNotifyType.LINE.getIndex();
        } else if (PACKAGE_NAME_KA_KAO_TALK.equals(packageName) && AppSP.getBoolean(getBaseContext(), "notifyKaKaoTalk", false)) {
            notifyType = BleDeviceNotifyType.KA_KA_TALK.getIndex();
        }

        if (notifyType != 0) {
            Intent intent = new Intent("com.obdetra.sport.notify.action");
            // Limiting the broadcast to this app's own package keeps the message text inside the
            // app's receivers.
            intent.setPackage(getPackageName());
            // Receivers read the extras "type" (the enum index) and "msg" (the ticker text as a
            // plain string).
            intent.putExtra("type", notifyType);
            intent.putExtra("msg", msg);
            sendBroadcast(intent);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn, RankingMap rankingMap) {
        LogUtil.e("=4==onNotificationRemoved   ID :" + sbn.getId() + "\t" + sbn.getNotification().tickerText + "\t" + sbn.getPackageName());
    }
}
