/*
 * Checks start-up routing and the main screen under Robolectric. WelcomeActivity runs for two
 * seconds of looper time, and the next activity it starts shows which screen follows: the guide on
 * a first start, MainActivity after that. Other tests check the bottom bar's fragments, the
 * services MainActivity starts, and the update dialog driven by the backend's latest version.
 */
package com.obdetra.sport.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.service.BootService;
import com.obdetra.sport.service.UploadService;
import com.obdetra.sport.ui.fragment.BraceletFragment;
import com.obdetra.sport.ui.fragment.HomeFragment;
import com.obdetra.sport.ui.fragment.MineFragment;
import com.obdetra.sport.utils.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stub.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Class<?> nextScreenAfterWelcome() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The two-second idle lets the welcome screen's delayed start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return classOf(shadowOf(app).getNextStartedActivity());
    }

    private static Class<?> classOf(Intent intent) {
        try {
            // ClassNotFoundException is checked, so it is rethrown as an AssertionError to fail
            // the test.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aFirstStartShowsTheGuideWhoseButtonLeadsToTheMainScreenForGood() {
        assertEquals(GuideActivity.class, nextScreenAfterWelcome());
        // The first start also stores "1" under Msg_switch.
        assertEquals("1", DeviceUtil.getPreferences(app, "Msg_switch", ""));

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.lijitiyan).performClick();
        assertEquals(MainActivity.class, classOf(shadowOf(app).getNextStartedActivity()));
        assertTrue(guide.isFinishing());
        // The main screen is started as the guide asked.
        Robolectric.buildActivity(MainActivity.class).setup();

        // Without clearing, the MainActivity intent from the guide would be read as the welcome
        // screen's answer.
        shadowOf(app).clearNextStartedActivities();
        assertEquals(MainActivity.class, nextScreenAfterWelcome());
    }

    @Test
    public void theBottomBarOpensEachTabAndResumingStartsTheServices() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // BootService must start before UploadService; each call takes the next started service in
        // order.
        assertEquals(BootService.class, classOf(shadowOf(app).getNextStartedService()));
        assertEquals(UploadService.class, classOf(shadowOf(app).getNextStartedService()));

        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        assertEquals(HomeFragment.class, tab(main, navigation, R.id.menu_home));
        assertEquals(BraceletFragment.class, tab(main, navigation, R.id.menu_bracelet));
        assertEquals(MineFragment.class, tab(main, navigation, R.id.menu_mine));
        // Going back to home checks that a tab can be shown again after others.
        assertEquals(HomeFragment.class, tab(main, navigation, R.id.menu_home));
    }

    private static Class<?> tab(MainActivity main, BottomNavigationView navigation, int item) {
        navigation.setSelectedItemId(item);
        // Idling commits the fragment transaction the selection queued before the container is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        return shown.getClass();
    }

    @Test
    public void aNewerVersionOfferedByTheBackendOpensItsDownloadFromTheUpdateDialog() throws Exception {
        BackendServer server = BackendServer.start();
        try {
            AccountTestSupport.setAndroidId();
            server.setLatestVersion(2, "1.1.0", "Faster sync", "http://app.example/download/sport.apk");
            Robolectric.buildActivity(MainActivity.class).setup();
            // Gives start-up work ten seconds of looper time, then waits for the dialog that the
            // backend reply brings.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            AccountTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);

            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            // The title is the string resource followed by "(V", the offered version name and ")".
            assertEquals(app.getString(R.string.dialog_app_version_title) + "(V1.1.0)",
                    ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
            dialog.findViewById(R.id.btn_positive).performClick();
            Intent download = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            // The positive button opens the offered URL as a VIEW intent.
            assertEquals("http://app.example/download/sport.apk", download.getDataString());
        } finally {
            // Stopped in finally, so a failed assertion leaves no backend running.
            server.stop();
        }
    }
}
