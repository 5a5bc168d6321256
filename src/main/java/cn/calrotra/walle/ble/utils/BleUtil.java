package cn.calrotra.walle.ble.utils;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import cn.calrotra.walle.ble.WalleBleService;

/**
 * The app's entry to the library: connect, disconnect, the connection state and command writes, all
 * through WalleBleService.
 */
public class BleUtil {
    /** The address last given to connectDevice. */
    public static String bleAddress;

    /** A BluetoothProfile.STATE_* value: 2 connected, 1 connecting, 3 the last connect failed, 0 none. */
    public static int getConnectStatus(Context context) {
        WalleBleService service = WalleBleService.getInstance();
        return service == null ? BluetoothProfile.STATE_DISCONNECTED : service.getState();
    }

    public static void connectDevice(Context context, String mac) {
        bleAddress = mac;
        Intent intent = new Intent(context, WalleBleService.class);
        intent.putExtra(WalleBleService.EXTRA_ADDRESS, mac);
        context.startService(intent);
    }

    public static void disConnect(Context context) {
        WalleBleService service = WalleBleService.getInstance();
        if (service != null) {
            service.disconnect();
        }
    }

    public static void stopWalleBleService(Context context) {
        context.stopService(new Intent(context, WalleBleService.class));
    }

    /** Sends one command packet; false when no bracelet is connected. */
    public static boolean write(Context context, byte[] data) {
        WalleBleService service = WalleBleService.getInstance();
        return service != null && service.write(data);
    }
}
