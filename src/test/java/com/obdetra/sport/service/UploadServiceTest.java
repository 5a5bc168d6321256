/*
 * Robolectric tests of UploadService. Each test seeds the local sport, sleep and heart-rate tables
 * with records for one bracelet address, creates the service, and runs the main looper until those
 * tables report nothing pending or 10 s pass. A BackendServer, started once per class, receives
 * the uploads and answers the statistic queries that stats() signs, so the tests can check what
 * arrived. notUploaded() is both the wait condition and the main assertion: three pending records
 * after setUp, and zero after a successful run.
 */
package com.obdetra.sport.service;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.obdetra.sport.application.App;
import com.obdetra.sport.db.service.HeartRateDBService;
import com.obdetra.sport.db.service.SleepDBService;
import com.obdetra.sport.db.service.SportDBService;
import com.obdetra.sport.sp.BleBraceletSP;
import com.obdetra.sport.utils.DateUtil;
import com.obdetra.sport.utils.PhoneUtil;
import com.obdetra.sport.utils.StringUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.http.RequestParams;
import org.xutils.x;

import stub.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {
    /**
     * The address saved as the bound bracelet in setUp and given to every seeded record.
     */
    private static final String WEAR = "C0:11:22:33:44:55";
    /**
     * Static so one server serves the whole class; it is reassigned when the failure test restarts
     * it.
     */
    private static BackendServer server;
    private final SportDBService sports = new SportDBService();
    private final SleepDBService sleeps = new SleepDBService();
    private final HeartRateDBService heartRates = new HeartRateDBService();

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Fixes the device id; stats() reads it back through PhoneUtil as phoneId, so the queries
        // ask about this phone.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
        BleBraceletSP.setBleBracelet(app, "BY22", WEAR);
        // xUtils keeps the first test's database open for the whole run
        sports.clear();
        sleeps.clear();
        heartRates.clear();
        // One record per table gives the three pending records that the tests expecting no upload
        // check for.
        sports.addSport(WEAR, DateUtil.parseDateTime("2024-05-01 10:00:00"), 1000, 40, 700);
        sleeps.addSleep(WEAR, DateUtil.parseDateTime("2024-05-01 23:00:00"), 2, 120);
        heartRates.addHeartRate(WEAR, DateUtil.parseDateTime("2024-05-01 10:05:00"), 72);
    }

    @Test
    public void uploadsTheRecordsNotUploadedInBatchesAndMarksThem() throws Throwable {
        // Twenty hourly records on the next day, 100 steps each, bring the sport table to 21
        // pending rows, more than one 20-row query. They sum to the 2000 steps the daily statistic
        // must show.
        for (int hour = 0; hour < 20; hour++) {
            sports.addSport(WEAR, DateUtil.parseDateTime("2024-05-02 " + hour + ":00:00"), 100, 4, 70);
        }
        startServiceAndWait();

        assertEquals(0, notUploaded());
        assertTrue(stats("/app/step/getSportDetail", "2024-05-01").contains("\"time\":\"2024-05-01 10:00:00\",\"step\":1000"));
        assertTrue(stats("/app/step/getStaticsStepByDay", null).contains("\"date\":\"2024-05-02\",\"step\":2000"));
        // The sleep that begins late on the first evening is expected under the following day's
        // sleep detail.
        assertTrue(stats("/app/sleep/getSleepDetail", "2024-05-02").contains("\"beginTime\":\"2024-05-01 23:00:00\""));
        assertTrue(stats("/app/heartRate/getHeartRateDetail", "2024-05-01").contains("\"hearRate\":72"));
    }

    @Test
    public void uploadsNothingWhileTheBraceletIsReadOrUploaded() throws Exception {
        ((App) RuntimeEnvironment.getApplication()).setBleStatus(3);
        startServiceAndWait();

        assertEquals(3, notUploaded());
    }

    @Test
    public void aFailedUploadLeavesTheRecordsNotUploaded() throws Exception {
        server.stop();
        try {
            startServiceAndWait();

            assertEquals(3, notUploaded());
        } finally {
            // Restarted even if the assertion fails, because the other tests in the class share
            // this server.
            server = BackendServer.start();
        }
    }

    /**
     * Starts the service as the host does and lets x.http() answer on the main looper, until all is
     * uploaded or for as long as an upload may take (10 s), so a test that expects none waits it out.
     */
    private void startServiceAndWait() throws InterruptedException {
        Robolectric.buildService(UploadService.class).create();
        // 200 rounds of 50 ms give the 10 s limit; the loop stops early once nothing is pending.
        for (int i = 0; i < 200 && notUploaded() > 0; i++) {
            Thread.sleep(50);
            // Runs queued main-looper work, where x.http() delivers its callbacks.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private int notUploaded() {
        // Each query is capped at 20 rows, so the sum can undercount, but it is zero only when all
        // three tables have nothing pending.
        return sports.getSportNotUploaded(20).size() + sleeps.getSleepNotUploaded(20).size()
                + heartRates.getHearRateNotUploaded(20).size();
    }

    private String stats(String path, String date) throws Throwable {
        RequestParams params = new RequestParams("https://api.example" + path);
        params.addQueryStringParameter("phoneId", PhoneUtil.getAndroidID(RuntimeEnvironment.getApplication()));
        params.addQueryStringParameter("date", date);
        // The token is added last, computed from the request once it already holds phoneId and
        // date.
        params.addQueryStringParameter("token", StringUtil.getEncryptionContent(params));
        return x.http().postSync(params, String.class);
    }
}
