package com.obdetra.sport.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.application.App;
import com.obdetra.sport.service.BootService;
import com.obdetra.sport.sp.BleBraceletSP;
import com.obdetra.sport.ui.activity.BindBraceletActivity;
import com.obdetra.sport.ui.activity.BraceletResetActivity;
import com.obdetra.sport.ui.activity.BrightenTheScreenActivity;
import com.obdetra.sport.ui.activity.CameraActivity;
import com.obdetra.sport.ui.activity.ClearDataActivity;
import com.obdetra.sport.ui.activity.ClockSettingActivity;
import com.obdetra.sport.ui.activity.FirmwareUpgradeActivity;
import com.obdetra.sport.ui.activity.MessageActivity;
import com.obdetra.sport.ui.activity.SearchConnectedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.calrotra.walle.ble.WalleBleService;
import cn.calrotra.walle.ble.utils.BleUtil;
import stub.bracelet.Bracelet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The bracelet tab with the stand-in bracelet. */
@RunWith(RobolectricTestRunner.class)
public class BraceletFragmentTest {
    /**
     * Listed in the order of the function grid's positions, because the grid test expects position
     * i to open SCREENS[i].
     */
    private static final Class<?>[] SCREENS = {MessageActivity.class, ClockSettingActivity.class, BrightenTheScreenActivity.class,
            SearchConnectedActivity.class, CameraActivity.class, FirmwareUpgradeActivity.class, ClearDataActivity.class, BraceletResetActivity.class};
    private final App app = (App) RuntimeEnvironment.getApplication();
    private Bracelet bracelet;
    private ActivityController<FragmentActivity> host;
    private View tab;
    private ServiceController<WalleBleService> link;
    private ServiceController<BootService> boot;

    @Before
    public void showTab() {
        bracelet = Bracelet.install();
    }

    @After
    public void stop() {
        // Both controllers stay null when a test never reaches linkUp.
        if (boot != null) boot.destroy();
        if (link != null) link.destroy();
    }

    private void show() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow attaches the fragment at once, so its views can be looked up on the next line.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BraceletFragment()).commitNow();
        tab = host.get().findViewById(android.R.id.content);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return tab.findViewById(id).getVisibility();
    }

    /** Waits out xUtils' guard, which drops clicks that come within 300 ms of the last. */
    private static void pause() {
        try {
            Thread.sleep(350);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void tap(GridView grid, int position) {
        pause();
        grid.performItemClick(null, position, position);
    }

    /** Starts BootService, which reads the bracelet's replies as it runs in the app, and the link service the app asked for. */
    private void linkUp() {
        // Must run after the fragment has asked for the link service, because the intent taken
        // here is the one the app started, and it is null when no service was started.
        Intent start = shadowOf(app).getNextStartedService();
        boot = Robolectric.buildService(BootService.class).create();
        // startCommand hands the service the app's intent, so it starts as it would in the app.
        link = Robolectric.buildService(WalleBleService.class, start).create().startCommand(0, 1);
        idle();
    }

    @Test
    public void bindingShowsTheBraceletsBatteryAndVersionAndUnbindingClearsIt() {
        show();
        assertEquals(View.GONE, visibility(R.id.ll_deviceInfo));
        pause();
        tab.findViewById(R.id.btn_bind).performClick();
        // The bind button starts the picker for a result, and its intent is reused below to
        // deliver that result back.
        Intent pick = shadowOf(host.get()).getNextStartedActivityForResult().intent;
        // Granted before the picker is built so that it can list bracelets.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        BindBraceletActivity picker = Robolectric.buildActivity(BindBraceletActivity.class, pick).setup().get();
        ListView list = picker.findViewById(R.id.lv_content);
        // Robolectric does not lay out list rows by itself; populateItems creates them so the
        // first bracelet's button can be clicked.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.button).performClick();
        // Returning RESULT_OK to the host makes the fragment connect, which starts the link
        // service that linkUp picks up.
        shadowOf(host.get()).receiveResult(pick, Activity.RESULT_OK, null);
        linkUp();
        assertEquals(app.getString(R.string.bracelet_status_connected), text(R.id.tv_connect_status));
        assertEquals(Bracelet.NAME, text(R.id.tv_deviceName));
        assertEquals("76%", text(R.id.tv_deviceBattery));
        assertEquals("Version V1.05", text(R.id.tv_deviceVersion));
        assertEquals(View.VISIBLE, visibility(R.id.tv_deviceUnblind));

        pause();
        tab.findViewById(R.id.tv_deviceUnblind).performClick();
        // Unbinding asks for confirmation in a dialog; its positive button clears the stored
        // bracelet and the connection, as the checks below show.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        idle();
        assertNull(BleBraceletSP.getBleBracelet(app));
        assertEquals(0, BleUtil.getConnectStatus(app));
        assertEquals(View.VISIBLE, visibility(R.id.btn_bind));
        assertEquals(View.GONE, visibility(R.id.tv_deviceUnblind));
    }

    @Test
    public void theGridOpensEachScreenOnlyWhileConnected() {
        // Stored before show, so the tab starts as bound and connecting but not yet connected.
        BleBraceletSP.setBleBracelet(app, Bracelet.NAME, Bracelet.ADDRESS);
        show(); // resuming starts connecting
        GridView grid = tab.findViewById(R.id.gv_func);
        for (int i = 0; i < SCREENS.length; i++) {
            tap(grid, i);
            assertEquals(app.getString(R.string.alert_please_bind_bracelet), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(host.get()).getNextStartedActivity());
        }
        // While unconnected, no grid tap sends anything to the bracelet.
        assertEquals(0, bracelet.received().size());

        linkUp();
        for (int i = 0; i < SCREENS.length; i++) {
            tap(grid, i);
            // Once linked, each position opens the matching screen from SCREENS.
            assertEquals(SCREENS[i].getName(), shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
