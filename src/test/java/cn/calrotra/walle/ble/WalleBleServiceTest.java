/*
 * Drives WalleBleService through a connect, a disconnect and a connect attempt with Bluetooth
 * switched off. It checks the BleUtil status after each step and the order of the broadcasts sent.
 */
package cn.calrotra.walle.ble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import cn.calrotra.walle.ble.utils.BleUtil;
import stub.bracelet.Bracelet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalleBleServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Collects the actions of every broadcast sent through the application so far, in sending
     * order.
     */
    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void reportsConnectedThenDisconnectedThenAFailedConnect() {
        Bracelet.install();
        ServiceController<WalleBleService> link = Bracelet.connect();
        assertEquals(2, BleUtil.getConnectStatus(app));

        BleUtil.disConnect(app);
        assertEquals(0, BleUtil.getConnectStatus(app));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        BleUtil.connectDevice(app, Bracelet.ADDRESS);
        // connectDevice only queues a service start; delivering that intent to the existing
        // controller makes the service handle the attempt.
        link.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertEquals(3, BleUtil.getConnectStatus(app));
        List<String> expected = new ArrayList<>();
        expected.add(WalleBleService.ACTION_CONNECTED_SUCCESS);
        expected.add(WalleBleService.ACTION_GATT_DISCONNECTED);
        expected.add(WalleBleService.ACTION_CONNECT_FAIL);
        // Expects exactly three broadcasts, one per step, in this order.
        assertEquals(expected, broadcasts());
        link.destroy();
        // Destroying the service resets the status to 0.
        assertEquals(0, BleUtil.getConnectStatus(app));
    }
}
