/*
 * Robolectric tests of the bracelet's message, app-notification, sedentary and do-not-disturb
 * screens. Each switch and time set on a screen must reach stub.bracelet.Bracelet as a packet and
 * must also come back when the screen is reopened. Before each test the bracelet is installed,
 * saved as bound and linked through WalleBleService; the link is destroyed afterwards. lastSent
 * cuts a packet down to its bytes from 5 on, which the time test reads as switch, begin hour,
 * begin minute, end hour and end minute.
 */
package com.obdetra.sport.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.application.App;
import com.obdetra.sport.sp.AppSP;
import com.obdetra.sport.sp.BleBraceletSP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import cn.calrotra.walle.ble.WalleBleService;
import stub.bracelet.Bracelet;

import static com.obdetra.sport.ble.helper.NB202Protocol.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bracelet's notification, reminder and do-not-disturb settings with the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BraceletSettingsTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    private Bracelet bracelet;
    private ServiceController<WalleBleService> link;

    @Before
    public void connect() {
        bracelet = Bracelet.install();
        BleBraceletSP.setBleBracelet(app, Bracelet.NAME, Bracelet.ADDRESS);
        link = Bracelet.connect();
    }

    @After
    public void stop() {
        link.destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static CompoundButton rowSwitch(Activity screen, int row) {
        ListView list = screen.findViewById(R.id.lv_content);
        // Lays out the rows on every call, so the row exists even on a newly opened screen.
        shadowOf(list).populateItems();
        return list.getChildAt(row).findViewById(R.id.switch_item);
    }

    /** Taps a time row and sets the picker it opens; xUtils drops taps within 300 ms of the last. */
    private static void pickTime(Activity screen, int row, int hour, int minute) throws InterruptedException {
        Thread.sleep(350);
        screen.findViewById(row).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private byte[] lastSent(int command) {
        // Takes the newest packet for the command and fails if none was sent. For example, a
        // packet whose bytes from 5 on are 1, 9, 30, 23, 0 yields exactly those five.
        byte[] p = bracelet.received(command).get(bracelet.received(command).size() - 1);
        return Arrays.copyOfRange(p, 5, p.length);
    }

    @Test
    public void messageSwitchesAreKeptAndTheDisconnectAlertReachesTheBracelet() {
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MessageActivity messages = open(MessageActivity.class);
        rowSwitch(messages, 0).setChecked(true);
        rowSwitch(messages, 1).setChecked(true);
        rowSwitch(messages, 2).setChecked(true);
        // Runs the posted sends before the test reads what the bracelet received.
        idle();
        // One of the first three rows sends ANTI_LOST, and its newest payload must be the single
        // byte 1.
        assertArrayEquals(new byte[]{1}, lastSent(ANTI_LOST));
        ListView list = messages.findViewById(R.id.lv_content);
        // Row 5 must open the per-app notification screen.
        list.performItemClick(null, 5, 5);
        assertEquals(AppMessageActivity.class.getName(), shadowOf(messages).getNextStartedActivity().getComponent().getClassName());

        AppMessageActivity apps = open(AppMessageActivity.class);
        // The positive button of the dialog shown on opening must lead to the system
        // notification-listener settings.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(apps).getNextStartedActivity().getAction());
        // Row 8 is KakaoTalk's, and turning it on is saved under KEY_NOTIFY_KA_KAO_TALK.
        rowSwitch(apps, 8).setChecked(true);
        assertTrue(AppSP.getBoolean(app, AppSP.KEY_NOTIFY_KA_KAO_TALK, false));

        // Reopened screens must read the saved switches back.
        messages = open(MessageActivity.class);
        for (int row = 0; row < 3; row++) {
            assertTrue(rowSwitch(messages, row).isChecked());
        }
        apps = open(AppMessageActivity.class);
        assertTrue(rowSwitch(apps, 8).isChecked());
        // KakaoTalk's row (on), recycled for QQ's (off), leaves KakaoTalk on
        ListView rows = apps.findViewById(R.id.lv_content);
        rows.getAdapter().getView(1, rows.getChildAt(8), rows);
        assertTrue(AppSP.getBoolean(app, AppSP.KEY_NOTIFY_KA_KAO_TALK, false));
    }

    @Test
    public void sedentaryReminderAndDoNotDisturbSendTheirSwitchAndTimes() throws InterruptedException {
        SedentaryReminderActivity sedentary = open(SedentaryReminderActivity.class);
        // The sedentary begin time becomes 9:30 while the end keeps 23:00, so with the switch on
        // the payload is 1, 9, 30, 23, 0.
        pickTime(sedentary, R.id.tv_begin_time, 9, 30);
        ((Switch) sedentary.findViewById(R.id.switch_open)).setChecked(true);
        DoNotDisturbActivity quiet = open(DoNotDisturbActivity.class);
        // The do-not-disturb end time becomes 6:45 while the begin keeps 23:00, giving 1, 23, 0,
        // 6, 45.
        pickTime(quiet, R.id.rl_end_time, 6, 45);
        ((Switch) quiet.findViewById(R.id.switch_open)).setChecked(true);
        idle();
        assertArrayEquals(new byte[]{1, 9, 30, 23, 0}, lastSent(SEDENTARY));
        assertArrayEquals(new byte[]{1, 23, 0, 6, 45}, lastSent(DO_NOT_DISTURB));

        sedentary = open(SedentaryReminderActivity.class);
        // Times are shown zero-padded as HH:mm.
        assertEquals("09:30", ((TextView) sedentary.findViewById(R.id.tv_begin_time)).getText().toString());
        assertTrue(((Switch) sedentary.findViewById(R.id.switch_open)).isChecked());
        quiet = open(DoNotDisturbActivity.class);
        assertEquals("06:45", ((TextView) quiet.findViewById(R.id.tv_end_time)).getText().toString());
        assertTrue(((Switch) quiet.findViewById(R.id.switch_open)).isChecked());
        ((Switch) quiet.findViewById(R.id.switch_open)).setChecked(false);
        idle();
        // Turning the switch off changes only the first byte to 0, and the saved times are sent
        // again.
        assertArrayEquals(new byte[]{0, 23, 0, 6, 45}, lastSent(DO_NOT_DISTURB));
    }
}
