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
public class StaticsStepActivityTest {
    private BackendServer server;
    private StaticsStepActivity activity;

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
    public void showsTheUploadedDaysWeeksAndMonths() throws Throwable {
        StatsData.uploadTwoDays(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(StaticsStepActivity.class).setup().get();

        View chart = show(activity, R.id.menu_day);
        ListView records = activity.findViewById(R.id.lv_record);
        // Header plus the single 2024-04-01 record: 6000 steps, 240 calories and mileage 4200,
        // shown as distance 4.2.
        StatsData.await(() -> records.getCount() == 1 + 1);
        assertEquals("6,000", text(R.id.tv_step));
        assertEquals("4.2", text(R.id.tv_distance));
        assertEquals("240", text(R.id.tv_calorie));
        assertEquals("1.00", text(R.id.tv_time_hour));
        StatsData.tapPreviousBar(chart);
        // 2024-03-31 has two hourly records, so the day sums 3000 + 1500 = 4,500 steps and 2100 +
        // 1050 = 3150 mileage, shown as 3.15; its 0.75 hours matches the 45 minutes the week tab
        // shows.
        StatsData.await(() -> records.getCount() == 1 + 2);
        assertEquals("4,500", text(R.id.tv_step));
        assertEquals("3.15", text(R.id.tv_distance));
        assertEquals("0.75", text(R.id.tv_time_hour));
        assertEquals("(03/31)", text(R.id.tv_detail_date));
        // Row 1 is the first record after the header, the 09:00 hour with its mileage 2100 shown
        // unconverted.
        View row = records.getAdapter().getView(1, null, records);
        assertEquals("09:00-10:00", StatsData.text(row, R.id.tv_time));
        assertEquals("2100", StatsData.text(row, R.id.tv_distance));

        chart = show(activity, R.id.menu_week);
        assertEquals("6,000", text(R.id.tv_step));
        // The previous week holds only 2024-03-31, so its calories are 120 + 60 = 180.
        StatsData.tapPreviousBar(chart);
        assertEquals("4,500", text(R.id.tv_step));
        assertEquals("45", text(R.id.tv_time_minute));
        assertEquals("180", text(R.id.tv_calorie));

        chart = show(activity, R.id.menu_month);
        assertEquals("April 2024", text(R.id.tv_title));
        StatsData.tapPreviousBar(chart);
        assertEquals("March 2024", text(R.id.tv_title));
        assertEquals("3.15", text(R.id.tv_distance));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void showsTheEmptyStateWhenNothingWasUploaded() {
        activity = Robolectric.buildActivity(StaticsStepActivity.class).setup().get();
        for (int tab : new int[]{R.id.menu_day, R.id.menu_week, R.id.menu_month}) {
            show(activity, tab);
            if (tab == R.id.menu_day) {
                assertEquals(1, ((ListView) activity.findViewById(R.id.lv_record)).getCount()); // the header only
            }
            assertEquals("0", text(R.id.tv_step));
            assertEquals("", text(R.id.tv_title));
        }
        assertNull(ShadowToast.getLatestToast());
    }
}
