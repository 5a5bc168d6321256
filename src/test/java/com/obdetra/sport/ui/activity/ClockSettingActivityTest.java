/*
 * Drives the alarm list screen and its detail screen under Robolectric. Each alarm is checked in
 * three places: the ClockDBService rows, the list rows on screen, and the CLOCK packets the
 * Bracelet records. Each test connects a BLE link in connect() before the list activity starts,
 * and stop() destroys that link afterwards. A pause and resume of the list makes it reload and
 * resend every slot, so backToTheList() treats the eight newest CLOCK packets as the current slot
 * table. Taps go through tap() to keep clear of the xUtils click window.
 */
package com.obdetra.sport.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.application.App;
import com.obdetra.sport.db.entity.Clock;
import com.obdetra.sport.db.service.ClockDBService;
import com.obdetra.sport.sp.BleBraceletSP;
import com.obdetra.sport.view.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.xutils.x;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import cn.calrotra.walle.ble.WalleBleService;
import stub.bracelet.Bracelet;

import static com.obdetra.sport.ble.helper.NB202Protocol.CLOCK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alarms: kept in the database and written to the stand-in bracelet's 8 slots. */
@RunWith(RobolectricTestRunner.class)
public class ClockSettingActivityTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    /**
     * Records what the app writes; read it with received(CLOCK).
     */
    private Bracelet bracelet;
    private ServiceController<WalleBleService> link;
    private ActivityController<ClockSettingActivity> alarms;

    @Before
    public void connect() {
        // The list activity is built only after the bracelet is installed, stored as the bound
        // device and connected.
        bracelet = Bracelet.install();
        BleBraceletSP.setBleBracelet(app, Bracelet.NAME, Bracelet.ADDRESS);
        link = Bracelet.connect();
        alarms = Robolectric.buildActivity(ClockSettingActivity.class).setup();
    }

    @After
    public void stop() {
        link.destroy();
    }

    private static void idle() {
        // Runs pending main-looper work, such as the writes queued by a resume.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on an xUtils @Event view; xUtils drops taps within 300 ms of the last. */
    private static void tap(View view) throws InterruptedException {
        // 350 ms clears the 300 ms window, so each tap costs real time.
        Thread.sleep(350);
        view.performClick();
    }

    private ClockDetailActivity next() {
        Intent intent = shadowOf(alarms.get()).getNextStartedActivity();
        return Robolectric.buildActivity(ClockDetailActivity.class, intent).setup().get();
    }

    private static void pick(Activity detail, int wheel, int index) {
        ((WheelView) detail.findViewById(wheel)).setSelection(index);
    }

    /** Returns to the list, which reloads and writes all 8 slots; gives the slots as written. */
    private List<byte[]> backToTheList() {
        // A pause and resume makes the list reload; idle() then lets its eight writes reach the
        // bracelet.
        alarms.pause().resume();
        idle();
        // Needs at least eight CLOCK packets received so far, or subList throws.
        List<byte[]> sent = bracelet.received(CLOCK);
        return sent.subList(sent.size() - 8, sent.size());
    }

    private static byte[] slot(int id, int on, int hour, int minute, int days) {
        // Slot fields in the order the tests compare them: id, on flag, hour in 0..23, minute, day
        // bits.
        return new byte[]{(byte) id, (byte) on, (byte) hour, (byte) minute, (byte) days};
    }

    private static byte[] params(byte[] packet) {
        // Skips the first five bytes of a packet and keeps the five that slot() builds.
        return Arrays.copyOfRange(packet, 5, 10);
    }

    private String row(ListView list, int row, int view) {
        // Reads from laid-out children, so callers run populateItems() first.
        return ((TextView) list.getChildAt(row).findViewById(view)).getText().toString();
    }

    @Test
    public void aDailyAndACustomAlarmAreSavedListedAndWrittenAndDeletingOneClearsItsSlot() throws InterruptedException {
        tap(alarms.get().findViewById(R.id.add_colck_text));
        ClockDetailActivity detail = next();
        pick(detail, R.id.wv_hour, 11); // 12 AM: a quarter past midnight, every day
        pick(detail, R.id.wv_minute, 15);
        tap(detail.findViewById(R.id.save));
        List<byte[]> slots = backToTheList();

        tap(alarms.get().findViewById(R.id.add_colck_text));
        detail = next();
        pick(detail, R.id.wv_hour, 11); // 12 PM: noon, on Mondays and Wednesdays
        pick(detail, R.id.wv_minute, 0);
        pick(detail, R.id.wv_am_or_pm, 1);
        // Position 3 of the repeat list is then chosen; the day buttons and btn_save are each
        // looked up on whichever dialog is latest.
        tap(detail.findViewById(R.id.repeat_layout));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_content)).performItemClick(null, 3, 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.day1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.day3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_save).performClick();
        tap(detail.findViewById(R.id.save));
        slots = backToTheList();

        // 0x7F sets all seven day bits; 0x05 sets bits 0 and 2, one for each day clicked (day1,
        // day3). 12 AM is written as hour 0 and 12 PM as 12.
        assertArrayEquals(slot(0, 1, 0, 15, 0x7F), params(slots.get(0)));
        assertArrayEquals(slot(1, 1, 12, 0, 0x05), params(slots.get(1)));
        // A slot with no alarm keeps its id and is zero after it.
        assertArrayEquals(slot(7, 0, 0, 0, 0), params(slots.get(7)));
        ListView list = alarms.get().findViewById(R.id.lv_content);
        shadowOf(list).populateItems();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("12:15", row(list, 0, R.id.tv_time));
        assertEquals("Mon,Wed", row(list, 1, R.id.tv_repeat));
        Calendar now = Calendar.getInstance();
        // Minutes from now to 00:15, in the range 1..1440. At 09:30: (15 - 570 + 1439) % 1440 + 1
        // = 885, shown as "14h45min". The -1 and +1 turn a zero gap at exactly 00:15 into 1440, a
        // full day, shown as "24h".
        int minutes = (15 - now.get(Calendar.HOUR_OF_DAY) * 60 - now.get(Calendar.MINUTE) + 1440 - 1) % 1440 + 1;
        assertEquals((minutes / 60 > 0 ? minutes / 60 + "h" : "") + (minutes % 60 > 0 ? minutes % 60 + "min" : "") + " until the alarm",
                row(list, 0, R.id.tv_describe));

        // performItemClick bypasses tap(), so the same wait is made here.
        Thread.sleep(350);
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Row 1, the noon alarm, opens its detail screen, whose delete button removes it.
        tap(next().findViewById(R.id.delete_clock));
        slots = backToTheList();
        assertArrayEquals(slot(0, 1, 0, 15, 0x7F), params(slots.get(0)));
        // The freed slot keeps its id and is zeroed, while slot 0 is unchanged.
        assertArrayEquals(slot(1, 0, 0, 0, 0), params(slots.get(1)));
        assertEquals(1, new ClockDBService().getAllClock().size());
    }

    @Test
    public void aNinthAlarmIsRefused() throws InterruptedException {
        // Eight alarms, 01:00 to 08:00, are stored straight into the database without going
        // through the screens.
        for (int i = 0; i < 8; i++) {
            Clock clock = new Clock();
            clock.setTime("0" + (i + 1) + ":00");
            clock.setAm(true);
            clock.setRepeatType(1);
            new ClockDBService().saveOrUpdateClock(clock);
        }
        // The list must reload so it counts the eight new rows before the add tap.
        backToTheList();
        tap(alarms.get().findViewById(R.id.add_colck_text));
        assertEquals(app.getString(R.string.toast_alarm_clocks_max_number), ShadowToast.getTextOfLatestToast());
        // No detail screen is started once the limit is reached.
        assertNull(shadowOf(alarms.get()).getNextStartedActivity());
    }

    @Test
    public void aRecycledRowLeavesItsLastAlarmAsItIsAndSwitchingOn12AmSendsHour0() throws Exception {
        x.getDb(App.daoConfig).delete(Clock.class); // xUtils keeps one database for the whole run
        ClockDBService db = new ClockDBService();
        // Two daily 12:45 AM alarms are stored, the first on and the second off.
        for (boolean open : new boolean[]{true, false}) {
            Clock clock = new Clock();
            clock.setTime("12:45");
            clock.setAm(true);
            clock.setOpen(open);
            clock.setRepeatType(1);
            db.saveOrUpdateClock(clock);
        }
        backToTheList();
        ListView list = alarms.get().findViewById(R.id.lv_content);
        shadowOf(list).populateItems();
        // Binding the second alarm into the first alarm's row view must not write the off state
        // onto the first alarm.
        list.getAdapter().getView(1, list.getChildAt(0), list); // the open alarm's row reused for the other
        assertTrue(db.getAllClock().get(0).isOpen());

        // The rows are laid out again so the switch belongs to the second alarm; turning it on
        // writes slot 1.
        shadowOf(list).populateItems();
        ((Switch) list.getChildAt(1).findViewById(R.id.switch_open)).setChecked(true);
        idle();
        List<byte[]> sent = bracelet.received(CLOCK);
        // 12 AM is written as hour 0, and repeat type 1 as 0x7F.
        assertArrayEquals(slot(1, 1, 0, 45, 0x7F), params(sent.get(sent.size() - 1)));
    }
}
