/*
 * Robolectric tests of the bracelet's device screens (pairing, find, raise-to-wake, clear, reset,
 * firmware and camera) against stub.bracelet.Bracelet, which records every packet it receives.
 * Bracelet.install() runs before each test. Tests that need a live link call connect(), which
 * saves the bracelet as bound, connects WalleBleService and creates BootService to read the
 * bracelet's replies; the @After method destroys whichever of these were made. Assertions count
 * received packets per NB202Protocol command and read byte 5 as the value sent, 1 for on and 0 for
 * off.
 */
package com.obdetra.sport.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.application.App;
import com.obdetra.sport.ble.helper.CmdHelper;
import com.obdetra.sport.constant.IConstants;
import com.obdetra.sport.service.BootService;
import com.obdetra.sport.sp.BleBraceletSP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import cn.calrotra.walle.ble.WalleBleService;
import stub.bracelet.Bracelet;

import static com.obdetra.sport.ble.helper.NB202Protocol.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bracelet's device screens against the stand-in bracelet. */
@RunWith(RobolectricTestRunner.class)
public class BraceletDeviceScreensTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    private Bracelet bracelet;
    private ServiceController<WalleBleService> link;
    private ServiceController<BootService> boot;

    @Before
    public void install() {
        bracelet = Bracelet.install();
    }

    @After
    public void stop() {
        // Null when the test never connected, as in the pairing and not-connected tests.
        if (boot != null) boot.destroy();
        if (link != null) link.destroy();
    }

    /** Binds and connects the stand-in, with BootService reading its replies. */
    private void connect() {
        BleBraceletSP.setBleBracelet(app, Bracelet.NAME, Bracelet.ADDRESS);
        link = Bracelet.connect();
        boot = Robolectric.buildService(BootService.class).create();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on an xUtils @Event view; xUtils drops taps within 300 ms of the last. */
    private static void tap(View view) throws InterruptedException {
        // Waiting 350 ms puts each tap past the 300 ms window.
        Thread.sleep(350);
        view.performClick();
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the button posted to the main looper before the test checks the packets.
        idle();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    @Test
    public void pairingListsTheStandInAndSavesIt() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        BindBraceletActivity activity = open(BindBraceletActivity.class);
        ListView list = activity.findViewById(R.id.lv_content);
        // Lays out the list's rows so getChildAt(0) is not null.
        shadowOf(list).populateItems();

        assertEquals(Bracelet.NAME, ((TextView) list.getChildAt(0).findViewById(R.id.tv_model)).getText().toString());
        list.getChildAt(0).findViewById(R.id.button).performClick();
        // The row's button must save the bracelet as bound, set RESULT_OK and finish the screen.
        assertEquals(Bracelet.ADDRESS, BleBraceletSP.getBleBracelet(app).getAddress());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void findRaiseToWakeClearAndResetReachTheBracelet() throws InterruptedException {
        connect();
        open(SearchConnectedActivity.class).findViewById(R.id.search_rl).performClick();
        Switch raise = open(BrightenTheScreenActivity.class).findViewById(R.id.switch_open);
        // On then off gives two BRIGHTEN packets, whose byte 5 is 1 and then 0.
        raise.setChecked(true);
        raise.setChecked(false);
        tap(open(ClearDataActivity.class).findViewById(R.id.btn_clear));
        confirm();
        tap(open(BraceletResetActivity.class).findViewById(R.id.btn_resetBtn));
        confirm();

        assertEquals(1, bracelet.received(FIND_BRACELET).size());
        List<byte[]> raises = bracelet.received(BRIGHTEN);
        assertEquals(Arrays.asList(1, 0), Arrays.asList((int) raises.get(0)[5], (int) raises.get(1)[5]));
        assertEquals(1, bracelet.received(CLEAR).size());
        assertEquals(1, bracelet.received(RESET).size());
        // Reset must also forget the bound bracelet.
        assertNull(BleBraceletSP.getBleBracelet(app));
    }

    @Test
    public void theFirmwareScreenShowsTheBraceletsModelAndVersion() {
        connect();
        CmdHelper.readVersionInfo(app, Bracelet.NAME);
        // Lets BootService handle the version reply before the firmware screen reads the model and
        // version.
        idle();
        FirmwareUpgradeActivity activity = open(FirmwareUpgradeActivity.class);
        assertEquals("BY22", ((TextView) activity.findViewById(R.id.tv_model)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tv_version)).getText().toString().startsWith("V1.05"));
    }

    private static int pictures() {
        String[] names = new File(IConstants.FILE_ROOT_DIR, "Camera").list();
        // File.list() returns null when the Camera directory does not exist yet, which counts as
        // no pictures.
        return names == null ? 0 : names.length;
    }

    @Test
    public void twoShutterPressesTakeTwoPicturesWithTheKeptCamera() throws InterruptedException {
        Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 faces back (the CameraInfo default) and camera 1 faces front, so switching has
        // a second camera to open.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        connect();
        // Counted first so pictures left by earlier runs do not affect the check for two new ones.
        int before = pictures();
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class).setup();
        // Each shutter press from the bracelet, handled on the main looper, must save one picture.
        bracelet.pressCameraShutter();
        idle();
        bracelet.pressCameraShutter();
        idle();
        assertEquals(before + 2, pictures());

        tap(camera.get().findViewById(R.id.btn_switch_camera));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // Pausing must send the second CAMERA packet; byte 5 reads 1 for the first packet and 0
        // for this one.
        camera.pause();
        List<byte[]> modes = bracelet.received(CAMERA);
        assertEquals(Arrays.asList(1, 0), Arrays.asList((int) modes.get(0)[5], (int) modes.get(1)[5]));
        // A fresh camera screen must open camera 1 again, showing that the switch to the front
        // camera is kept.
        Robolectric.buildActivity(CameraActivity.class).setup();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void withNoBraceletConnectedTheScreensSayItAndSendNothing() throws InterruptedException {
        // Bound but never connected, since connect() is not called, so each screen must toast
        // disconnected_to_bound.
        BleBraceletSP.setBleBracelet(app, Bracelet.NAME, Bracelet.ADDRESS);
        String notConnected = app.getString(R.string.disconnected_to_bound);
        open(SearchConnectedActivity.class).findViewById(R.id.search_rl).performClick();
        assertEquals(notConnected, ShadowToast.getTextOfLatestToast());
        // Reset so the next assertion cannot pass on this toast.
        ShadowToast.reset();
        tap(open(ClearDataActivity.class).findViewById(R.id.btn_clear));
        confirm();
        assertEquals(notConnected, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        open(CameraActivity.class);
        assertEquals(notConnected, ShadowToast.getTextOfLatestToast());
        ((Switch) open(BrightenTheScreenActivity.class).findViewById(R.id.switch_open)).setChecked(true);

        // The raise-to-wake switch has no toast check of its own; this count of zero covers it
        // with the rest.
        assertEquals(0, bracelet.received().size());
    }
}
