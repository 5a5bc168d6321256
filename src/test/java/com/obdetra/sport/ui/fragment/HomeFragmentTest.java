/*
 * Robolectric tests of HomeFragment hosted in a bare FragmentActivity. They reach its child pages
 * through the child fragment manager and its ViewPager, then check the step card's refresh and
 * upload, the bracelet status banner, the heart-rate reading and its cache, and the drawn wave. A
 * test that needs bracelet data calls connect() before open(). One that needs the backend also
 * starts BackendServer and signs in before open(). Every test must call open(), because it sets
 * the screen that close() takes down.
 */
package com.obdetra.sport.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.application.App;
import com.obdetra.sport.service.BootService;
import com.obdetra.sport.sp.BleBraceletSP;
import com.obdetra.sport.sp.UserSP;
import com.obdetra.sport.ui.activity.StatsData;
import com.obdetra.sport.utils.DeviceUtil;
import com.obdetra.sport.utils.PhoneUtil;
import com.obdetra.sport.utils.StringUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.lang.reflect.Field;
import java.time.Duration;

import stub.backend.BackendServer;
import stub.bracelet.Bracelet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    /**
     * Set by open(); close() pauses, stops and destroys it after each test, so the fragment and
     * its pages end their lifecycle before the next test.
     */
    private ActivityController<FragmentActivity> screen;
    private HomeFragment home;
    private Bracelet bracelet;

    @After
    public void close() {
        screen.pause().stop().destroy();
    }

    /** The stand-in bracelet, bound and connected, with BootService parsing its replies. */
    private void connect() {
        bracelet = Bracelet.install();
        BleBraceletSP.setBleBracelet(app, Bracelet.NAME, Bracelet.ADDRESS);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "home-phone");
        Bracelet.connect();
        // create() runs only the service's onCreate; no start command is delivered, and close()
        // does not destroy the service.
        Robolectric.buildService(BootService.class).create();
    }

    private void open() {
        screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        home = new HomeFragment();
        // commitNow attaches HomeFragment at once, so its view and child fragment manager exist
        // when the next line idles the main looper to run work it posted.
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewPager pager() {
        return (ViewPager) home.getView().findViewById(R.id.pager);
    }

    private <T extends Fragment> T page(Class<T> cls) {
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /**
     * Looks the view up on every call, so after a page's view is rebuilt it reads the new TextView
     * and not the one seen before a swipe.
     */
    private String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /** A swipe to the page; a user's swipes are a second or more apart. */
    private void showPage(int item) {
        // false jumps without a scroll animation; the one-second idle then runs the main-thread
        // work, delayed tasks included, that falls due before the next swipe.
        pager().setCurrentItem(item, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void pullToRefreshShowsTheLiveStepsAndUploadsThem() throws Throwable {
        BackendServer server = BackendServer.start();
        try {
            connect();
            StatsData.signIn(app);
            open();
            HomeStepFragment step = page(HomeStepFragment.class);
            step.onRefresh();
            StatsData.await(() -> "4321".equals(text(step, R.id.tv_step_num)));
            assertEquals("123", text(step, R.id.tv_calorie));
            assertEquals("3.03 km", text(step, R.id.tv_distance) + " " + text(step, R.id.tv_distance_unit));

            RequestParams params = new RequestParams("https://sport.example/app/step/getStaticsStepByDay");
            params.addQueryStringParameter("userId", String.valueOf(UserSP.getUserInfo(app).getId()));
            params.addQueryStringParameter("phoneId", PhoneUtil.getAndroidID(app));
            // BackendServer.tokenOk expects the MD5 of the values before "token" plus the salt, so
            // the token is computed from userId and phoneId and must be the last parameter added.
            params.addQueryStringParameter("token", StringUtil.getEncryptionContent(params));
            // Repeats the query until the server's day statistics hold a step count of 4321, the
            // value the refreshed card showed, so the test passes only once that count is stored
            // there.
            StatsData.await(() -> {
                try {
                    return x.http().postSync(params, String.class).contains("\"step\":4321");
                } catch (Throwable e) {
                    // The lambda cannot throw postSync's checked Throwable, so a failed request is
                    // rethrown as an AssertionError.
                    throw new AssertionError(e);
                }
            });
        } finally {
            server.stop();
        }
    }

    @Test
    public void theSyncStateShowsWhileConnectingAndFadesAfterADisconnect() throws Exception {
        open();
        HomeStepFragment step = page(HomeStepFragment.class);
        // two pages away and back: the page's view is rebuilt, its receiver is still one
        showPage(2);
        showPage(0);
        Intent changed = new Intent("com.obdetra.sport.BLE_STATUS_CHANGED_ACTION");
        // Counts every receiver registered for the status action, so a second registration made
        // when the page was rebuilt would show as 2.
        assertEquals(1, shadowOf(app).getReceiversForIntent(changed).size());
        // The status is set on App before each broadcast; per the assertions, 1 shows the
        // connecting text with the sync view visible, and 7 shows the disconnected text.
        app.setBleStatus(1);
        app.sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.bracelet_status_connecting), text(step, R.id.tv_status));
        assertEquals(View.VISIBLE, step.getView().findViewById(R.id.ww_sync).getVisibility());

        app.setBleStatus(7);
        app.sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.bracelet_status_disconnected), text(step, R.id.tv_status));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, step.getView().findViewById(R.id.ww_sync).getVisibility());

        // a change while the screen is paused starts no polling; the resume does
        screen.pause();
        app.setBleStatus(6);
        app.sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the private field by name through reflection; renaming it in HomeStepFragment
        // makes getDeclaredField throw NoSuchFieldException.
        Field timer = HomeStepFragment.class.getDeclaredField("timer");
        timer.setAccessible(true);
        assertNull(timer.get(step));
        screen.resume();
        assertNotNull(timer.get(step));
    }

    @Test
    public void aTapShowsTheLiveHeartRateOncePerReadingAcrossPageRebuilds() {
        connect();
        open();
        showPage(2);
        HomeHeartRateFragment heart = page(HomeHeartRateFragment.class);
        View wave = heart.getView().findViewById(R.id.waveformView);
        // Clears the flag set by earlier layout, so wasInvalidated below reflects only what
        // follows the tap.
        shadowOf(wave).clearWasInvalidated();
        heart.getView().findViewById(R.id.view_frame).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("72", text(heart, R.id.tv_number));
        assertTrue(shadowOf(wave).wasInvalidated()); // the new point is drawn

        // two pages away and back: the page's view is rebuilt
        showPage(0);
        showPage(2);
        assertEquals("72", text(heart, R.id.tv_number));
        bracelet.heartRate = 80;
        heart.getView().findViewById(R.id.view_frame).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("80", text(heart, R.id.tv_number));
        showPage(0);
        // Read after leaving the page: the cache holds each reading once, in order, as a JSON
        // array, even though the page was rebuilt between them.
        assertEquals("[72,80]", DeviceUtil.getPreferences(app, "heartRateCache", null));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cachedReadingsAtTheTopOfTheRangeAreDrawnAtTheTopOfTheWave() {
        DeviceUtil.setPreferences(app, "heartRateCache", "[120,120]");
        open();
        showPage(2);
        View wave = page(HomeHeartRateFragment.class).getView().findViewById(R.id.waveformView);
        // Sized from the laid-out view; a width or height of zero makes createBitmap throw.
        Bitmap frame = Bitmap.createBitmap(wave.getWidth(), wave.getHeight(), Bitmap.Config.ARGB_8888);
        wave.draw(new Canvas(frame));
        assertTrue(Color.alpha(frame.getPixel(10, 1)) > 0); // 120 is the wave's top
    }
}
