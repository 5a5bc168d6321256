/*
 * Tests that HomeSleepFragment shows the sleep the bracelet broadcasts before noon and keeps it in
 * the bound bracelet's preferences. After noon it shows last night's records fetched from
 * BackendServer. Each test first shifts the default time zone so that the local hour is the one it
 * needs, and restoreZone puts the zone back.
 */
package com.obdetra.sport.ui.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.sp.BleBraceletSP;
import com.obdetra.sport.ui.activity.StatsData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

import stub.backend.BackendServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeSleepFragmentTest {
    private final TimeZone zone = TimeZone.getDefault();
    private FragmentActivity activity;

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Makes it the given hour of the day here, by the time zone. */
    private static void setHourOfDay(int hour) {
        int utcHour = LocalTime.now(ZoneOffset.UTC).getHour();
        // Picks the whole-hour offset from -12 to +11 that makes local time the wanted hour. For
        // example, wanting 9 at 14 UTC gives floorMod(7, 24) - 12 = -5, so the zone is GMT-05:00;
        // %+03d writes the sign and two digits.
        int offset = Math.floorMod(hour - utcHour + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void open() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeSleepFragment()).commitNow();
    }

    @Test
    public void beforeNoonShowsAndKeepsTheBraceletsSleep() {
        setHourOfDay(9);
        BleBraceletSP.setBleBracelet(RuntimeEnvironment.getApplication(), "BY22", StatsData.MAC);
        open();
        // Deep sleep of 2 h 40 and shallow sleep of 4 h 30 total 7 h 10, so the total hour shows
        // 7, its minute 10, and the deep minutes 40.
        activity.sendBroadcast(new Intent("com.obdetra.sport.action.receive.read.sleep.of.today.success")
                .putExtra("deepSleepHour", 2).putExtra("deepSleepMinute", 40)
                .putExtra("shallowSleepHour", 4).putExtra("shallowSleepMinute", 30));
        StatsData.await(() -> "7".equals(text(R.id.tv_time_hour)));
        assertEquals("10", text(R.id.tv_time_minute));
        assertEquals("40", text(R.id.tv_deep_sleep_minute));
        assertEquals(4, BleBraceletSP.getBleBracelet(activity).getShallowSleepHour());
    }

    @Test
    public void afterNoonShowsLastNightFromTheBackend() throws Throwable {
        setHourOfDay(15);
        BackendServer server = BackendServer.start();
        try {
            StatsData.signIn(RuntimeEnvironment.getApplication());
            BleBraceletSP.setBleBracelet(RuntimeEnvironment.getApplication(), "BY22", StatsData.MAC);
            // Read after the zone change, so today is the shifted local date.
            LocalDate today = LocalDate.now();
            // Yesterday 23:00 with 60 minutes of type 1, and today 00:00 with 90 minutes of type
            // 2. Per the assertions, the 150-minute total shows as 2 h 30, the 90 as deep 1 h 30
            // and the 60 as light 1 h.
            StatsData.upload(RuntimeEnvironment.getApplication(), "sleep/uploadByNb201",
                    "[{\"time\":\"" + today.minusDays(1) + " 23:00:00\",\"sleepTime\":60,\"sleepType\":1},"
                            + "{\"time\":\"" + today + " 00:00:00\",\"sleepTime\":90,\"sleepType\":2}]");
            open();
            StatsData.await(() -> "2".equals(text(R.id.tv_time_hour)));
            assertEquals("30", text(R.id.tv_time_minute));
            assertEquals("1", text(R.id.tv_sleepdeep_hour_num));
            assertEquals("30", text(R.id.tv_deep_sleep_minute));
            assertEquals("1", text(R.id.tv_sleeplight_hour_num));
        } finally {
            server.stop();
        }
    }
}
