package com.obdetra.sport.ui.activity;

import android.view.View;
import android.widget.ListView;

import com.obdetra.sport.R;
import com.obdetra.sport.sp.UserSP;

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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StaticsHeartActivityTest {
    private BackendServer server;
    private StaticsHeartActivity activity;

    @Before
    public void start() throws Throwable {
        // Started before signing in, since StatsData.signIn posts the registration to this server.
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
        // Must run before the activity is built, because the screen loads its data during setup.
        StatsData.uploadTwoDays(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(StaticsHeartActivity.class).setup().get();

        View chart = show(activity, R.id.menu_day);
        ListView records = activity.findViewById(R.id.lv_record);
        // One header row plus the three readings of 2024-04-01 (80, 100 and 120 bpm), which give
        // the average 100, maximum 120 and minimum 80 checked below.
        StatsData.await(() -> records.getCount() == 1 + 3);
        assertEquals("100", text(R.id.tv_avg));
        assertEquals("120", text(R.id.tv_max));
        assertEquals("80", text(R.id.tv_min));
        assertEquals("1", text(R.id.tv_days));
        StatsData.tapPreviousBar(chart);
        // The previous bar is 2024-03-31, which has two readings, 70 and 150, so the average
        // becomes (70 + 150) / 2 = 110.
        StatsData.await(() -> records.getCount() == 1 + 2);
        assertEquals("110", text(R.id.tv_avg));
        assertEquals("(03/31)", text(R.id.tv_detail_date));
        // Position 2 is the second reading after the header, the 150 bpm one at 10:05.
        View row = records.getAdapter().getView(2, null, records);
        assertEquals("10:05", StatsData.text(row, R.id.tv_time));
        assertEquals("Aerobic", StatsData.text(row, R.id.tv_type)); // 150 of 220 - 30
        // The description link starts a web screen whose url extra carries the signed-in user's
        // id.
        activity.findViewById(R.id.tv_heart_rate_describe).performClick();
        assertEquals("http://api.example/web/user/heartRateIntervalView?userId="
                        + UserSP.getUserInfo(activity).getId(),
                shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        // The newest week holds only 2024-04-01, a Monday, so its average matches that day; the
        // week before, Mar 25 to 31, has the 150 reading as its maximum.
        chart = show(activity, R.id.menu_week);
        assertEquals("100", text(R.id.tv_avg));
        StatsData.tapPreviousBar(chart);
        assertEquals("150", text(R.id.tv_max));
        assertEquals("Mar 25, 2024 - Mar 31, 2024", text(R.id.tv_title));

        // April holds only the 2024-04-01 readings and March only those of 2024-03-31, so the
        // month averages repeat the two day averages.
        chart = show(activity, R.id.menu_month);
        assertEquals("100", text(R.id.tv_avg));
        StatsData.tapPreviousBar(chart);
        assertEquals("110", text(R.id.tv_avg));
        assertEquals("March 2024", text(R.id.tv_title));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void showsTheEmptyStateWhenNothingWasUploaded() {
        activity = Robolectric.buildActivity(StaticsHeartActivity.class).setup().get();
        for (int tab : new int[]{R.id.menu_day, R.id.menu_week, R.id.menu_month}) {
            show(activity, tab);
            assertEquals("0", text(R.id.tv_avg));
            assertEquals("", text(R.id.tv_title));
        }
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void leavingTheWeekAndMonthWhileTheirLoadFailsShowsTheFailure() {
        activity = Robolectric.buildActivity(StaticsHeartActivity.class).setup().get();
        StatsData.leaveWeekAndMonthWhileTheirLoadFails(activity, server);
    }
}
