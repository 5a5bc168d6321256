package com.obdetra.sport.ui.activity;

import android.view.View;
import android.widget.ListView;

import com.obdetra.sport.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

import static com.obdetra.sport.ui.activity.StatsData.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class StaticsSleepActivityTest {
    private BackendServer server;
    private StaticsSleepActivity activity;

    @Before
    public void start() throws Throwable {
        server = BackendServer.start();
        StatsData.signIn(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        server.stop();
    }

    private String text(int id) {
        return StatsData.text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void showsTheUploadedNightsWeeksAndMonths() throws Throwable {
        StatsData.uploadTwoDays(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(StaticsSleepActivity.class).setup().get();

        View chart = show(activity, R.id.menu_day);
        ListView records = activity.findViewById(R.id.lv_record);
        // Header plus the two segments of the night ending 2024-04-01, deep 90 and light 300
        // minutes: 390 minutes in all, shown as 6 h 30, running from hour 22 to hour 05.
        StatsData.await(() -> records.getCount() == 1 + 2);
        assertEquals("6", text(R.id.tv_total_hour));
        assertEquals("30", text(R.id.tv_total_minute));
        assertEquals("22", text(R.id.tv_yesterday_hour));
        assertEquals("05", text(R.id.tv_today_hour));
        StatsData.tapPreviousBar(chart);
        // The previous night has four segments; its total of 4 h 50 is light 60 + deep 120 + light
        // 110 = 290 minutes, without the 10 awake minutes, which are shown apart together with
        // deep sleep's 2 hours.
        StatsData.await(() -> records.getCount() == 1 + 4);
        assertEquals("4", text(R.id.tv_total_hour));
        assertEquals("50", text(R.id.tv_total_minute));
        assertEquals("2", text(R.id.tv_deep_sleep_hour));
        assertEquals("10", text(R.id.tv_sober_minute));
        // Row 2 is the second segment after the header, the 120-minute deep one.
        assertEquals("Deep sleep", StatsData.text(records.getAdapter().getView(2, null, records), R.id.tv_type));
        // Tapping at x = 1 on the chart picks its leftmost segment, the first light hour from
        // 23:00.
        StatsData.tap(activity.findViewById(R.id.sc_statis), 1);
        assertEquals("23:00-00:00", text(R.id.tv_choose_time));
        assertEquals("Light sleep", text(R.id.tv_choose_type));

        // The week's asleep and wake hours follow the nights it holds: 22 for the night starting
        // at 22:30, then 23 and 04 for the night inside Mar 25 to 31.
        chart = show(activity, R.id.menu_week);
        assertEquals("22", text(R.id.tv_asleep_hour));
        StatsData.tapPreviousBar(chart);
        assertEquals("23", text(R.id.tv_asleep_hour));
        assertEquals("04", text(R.id.tv_wake_hour));
        assertEquals("Mar 25, 2024 - Mar 31, 2024", text(R.id.tv_title));

        // April's light sleep is the 300-minute segment, 5 hours, while March repeats the 4 h 50
        // night.
        chart = show(activity, R.id.menu_month);
        assertEquals("5", text(R.id.tv_light_sleep_hour));
        StatsData.tapPreviousBar(chart);
        assertEquals("March 2024", text(R.id.tv_title));
        assertEquals("50", text(R.id.tv_total_minute));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void showsTheEmptyStateWhenNothingWasUploaded() {
        activity = Robolectric.buildActivity(StaticsSleepActivity.class).setup().get();
        for (int tab : new int[]{R.id.menu_day, R.id.menu_week, R.id.menu_month}) {
            show(activity, tab);
            assertEquals("0", text(R.id.tv_total_hour));
            assertEquals("", text(R.id.tv_title));
        }
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void leavingTheWeekAndMonthWhileTheirLoadFailsShowsTheFailure() {
        activity = Robolectric.buildActivity(StaticsSleepActivity.class).setup().get();
        StatsData.leaveWeekAndMonthWhileTheirLoadFails(activity, server);
    }
}
