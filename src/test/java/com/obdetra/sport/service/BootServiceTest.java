/*
 * Runs BootService on Robolectric against a connected Bracelet, with a BackendServer for uploads
 * and NotifyService for app notifications. The tests cover the work done after connecting: time
 * sync, pushed settings, and reading and uploading history, which is checked back through backend
 * queries. They also cover forwarding notifications, calls and SMS as NOTIFY packets, timers
 * stopping on destroy, and find-phone ringing. Each test calls connect(), which the teardown
 * relies on. Queued main-looper work only runs when idle() is called.
 */
package com.obdetra.sport.service;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;
import android.provider.Telephony;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.obdetra.sport.application.App;
import com.obdetra.sport.ble.helper.NB202Protocol;
import com.obdetra.sport.db.service.SportDBService;
import com.obdetra.sport.sp.AppSP;
import com.obdetra.sport.sp.BleBraceletSP;
import com.obdetra.sport.utils.DateUtil;
import com.obdetra.sport.utils.StringUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import cn.calrotra.walle.ble.WalleBleService;
import stub.backend.BackendServer;
import stub.bracelet.Bracelet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BootServiceTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    private Bracelet bracelet;
    private ServiceController<WalleBleService> link;
    private ServiceController<BootService> boot;

    @Before
    public void bind() {
        bracelet = Bracelet.install();
        BleBraceletSP.setBleBracelet(app, Bracelet.NAME, Bracelet.ADDRESS);
        // The backend queries in ask() use the same "phone-1" as their phoneId.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
    }

    @After
    public void stop() {
        // boot is null in the test that destroys it itself; link is set by connect(), which each
        // test calls.
        if (boot != null) boot.destroy();
        link.destroy();
    }

    private void connect() {
        link = Bracelet.connect();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper; posted work and broadcasts wait here until
        // then.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns local time, days from today, at hour:minute with seconds and milliseconds zeroed;
     * at(-1, 15, 0) is yesterday at 15:00.
     */
    private static Date at(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    private static String ask(String path, Date date) throws Throwable {
        RequestParams params = new RequestParams("https://sport.example" + path);
        params.addQueryStringParameter("phoneId", "phone-1");
        params.addQueryStringParameter("date", DateUtil.dateToString(date));
        // The token is computed from the params after phoneId and date are in place, so it must be
        // added last.
        params.addQueryStringParameter("token", StringUtil.getEncryptionContent(params));
        return x.http().postSync(params, String.class);
    }

    @Test
    public void connectingSyncsTimePushesSettingsReadsHistoryAndUploadsIt() throws Throwable {
        BackendServer server = BackendServer.start();
        try {
            AppSP.setBoolean(app, "notifySedentaryReminder", true);
            AppSP.setSedentaryReminderBeginTime(app, "09:30");
            Date hour = at(-1, 15, 0), sleep = at(-1, 23, 10);
            // The bracelet holds one hour of steps, one heart rate and one sleep record from
            // yesterday, for the service to read.
            bracelet.addHourly(hour, 1200, 45);
            bracelet.addHeartRate(at(-1, 15, 10), 150);
            bracelet.addSleep(sleep, 2, 400);
            // BootService exists before the connection here, and the connection sends exactly one
            // SYNC_TIME.
            boot = Robolectric.buildService(BootService.class).create();
            connect();
            assertEquals(1, bracelet.received(NB202Protocol.SYNC_TIME).size());

            // Waits up to 80 s of wall time, running the looper every 100 ms, until the status
            // reaches 6 or 5; only 6 passes.
            long end = System.currentTimeMillis() + 80000;
            while (app.getBleStatus() != 6 && app.getBleStatus() != 5 && System.currentTimeMillis() < end) {
                idle();
                Thread.sleep(100);
            }
            assertEquals(6, app.getBleStatus());
            assertEquals(1, bracelet.received(NB202Protocol.BRIGHTEN).size());
            assertEquals(1, bracelet.received(NB202Protocol.ANTI_LOST).size());
            assertEquals(1, bracelet.received(NB202Protocol.DO_NOT_DISTURB).size());
            byte[] sedentary = bracelet.received(NB202Protocol.SEDENTARY).get(0);
            // The sedentary parameters start with 1 while the reminder is enabled, then 9 and 30
            // from the 09:30 begin time, then 23 and 0.
            assertArrayEquals(new byte[]{1, 9, 30, 23, 0}, java.util.Arrays.copyOfRange(sedentary, 5, 10));
            assertEquals(hour, new SportDBService().getLastTime());
            // Nothing is left pending, so the history that was read has been uploaded.
            assertEquals(0, new SportDBService().getSportNotUploaded(20).size());

            assertTrue(ask("/app/step/getSportDetail", hour).contains("\"step\":1200"));
            assertTrue(ask("/app/heartRate/getHeartRateDetail", hour).contains("\"hearRate\":150"));
            // The sleep detail is requested with a date 12 hours after the sleep start, which
            // falls on the following day.
            assertTrue(ask("/app/sleep/getSleepDetail", new Date(sleep.getTime() + 12 * 3600000L)).contains("\"time\":400"));
        } finally {
            server.stop();
        }
    }

    private static StatusBarNotification posted(String pkg, String text) {
        Notification n = new Notification();
        n.tickerText = text;
        // The package doubles as opPkg, the notification id is 7, and the ticker text carries the
        // message.
        return new StatusBarNotification(pkg, pkg, 7, null, 0, 0, 0, n, Process.myUserHandle(), 0);
    }

    private static Intent sms() {
        // A single 3GPP PDU given in hex and parsed two digits per byte.
        String hex = "00040B911346610089F60000208062917314080CC8F71D14969741F977FD07";
        byte[] pdu = new byte[hex.length() / 2];
        for (int i = 0; i < pdu.length; i++) {
            pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        intent.putExtra("pdus", new Object[]{pdu});
        intent.putExtra("format", "3gpp");
        return intent;
    }

    private List<String> notified() {
        List<String> list = new ArrayList<>();
        for (byte[] p : bracelet.received(NB202Protocol.NOTIFY)) {
            // Each entry is the type byte, a space, and the text decoded with the platform default
            // charset.
            list.add(p[5] + " " + new String(p, 6, p.length - 6));
        }
        return list;
    }

    @Test
    public void notificationsOfEnabledAppsCallsAndSmsReachTheBracelet() {
        connect();
        // Calls are enabled before BootService is created, and WeChat and SMS after it. All three
        // take effect, and switching SMS off later stops the second SMS.
        AppSP.setBoolean(app, "notifyTelephone", true);
        boot = Robolectric.buildService(BootService.class).create();
        AppSP.setBoolean(app, "notifyWeChat", true);
        AppSP.setBoolean(app, "notifySms", true);
        NotifyService listener = Robolectric.buildService(NotifyService.class).create().get();

        listener.onNotificationPosted(posted("com.tencent.mm", "Tom: lunch?"), null);
        // This package is not enabled, so nothing is sent.
        listener.onNotificationPosted(posted("com.tencent.mobileqq", "Ann: hi"), null);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // an answered call is no missed call; one that rings out is
        for (int state : new int[]{TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK,
                TelephonyManager.CALL_STATE_IDLE, TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_IDLE}) {
            // Both rings give a type 1 entry; only the second call, which goes idle without
            // OFFHOOK, adds a type 2 entry.
            shadowOf(telephony).setCallState(state, "10086");
        }
        app.sendBroadcast(sms());
        idle();
        AppSP.setBoolean(app, "notifySms", false);
        // With SMS off, this second message is not forwarded.
        app.sendBroadcast(sms());
        idle();

        List<String> expected = new ArrayList<>();
        expected.add("9 Tom: lunch?");
        expected.add("1 10086");
        expected.add("1 10086");
        expected.add("2 10086");
        expected.add("3 +31641600986:How are you?");
        assertEquals(expected, notified());
    }

    @Test
    public void destroyingTheServiceStopsItsTimers() throws InterruptedException {
        boot = Robolectric.buildService(BootService.class).create();
        connect();
        // Destroyed right after the connection, before its timers fire.
        boot.destroy();
        boot = null;
        // the read-timeout timer would start the upload 20 s after the connection
        long end = System.currentTimeMillis() + 22000;
        // The 22 s wait, 2 s past that timer, runs the looper every 100 ms; the status must then
        // read 3.
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(100);
        }
        assertEquals(3, app.getBleStatus());
    }

    @Test
    public void aFindPhonePressRingsAndVibratesUntilStopped() {
        connect();
        boot = Robolectric.buildService(BootService.class).create();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // The ring volume is non-zero, and every data source gets a 3000 ms duration with no
        // preparation delay, so the shadow player can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        // A find-phone press with true starts the first player and the vibrator; a press with
        // false stops both.
        bracelet.pressFindPhone(true);
        idle();
        assertTrue(players.get(0).isPlaying());
        assertTrue(shadowOf(vibrator).isVibrating());
        bracelet.pressFindPhone(false);
        idle();
        assertFalse(players.get(0).isPlaying());
        assertFalse(shadowOf(vibrator).isVibrating());
    }
}
