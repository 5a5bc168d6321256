/*
 * Stand-in for the bracelet (a device, not part of the app), for tests under Robolectric: an NB202
 * bracelet named "BY22" played on Robolectric's Bluetooth shadows (shared/BRACELET.md). install()
 * turns the adapter on, names the remote device, offers it to LE scans (a ScanResult) and answers a
 * GATT connection with the Nordic UART service (notify characteristic and CCCD). Each command the app
 * writes (joined from its 20-byte writes by the length of NB202Protocol's framing) is kept in
 * received() and answered from this object's state: battery, version, today's live steps and sleep,
 * the hourly steps and heart rates since the asked time, the sleep records since the asked time, and
 * a heart rate each second while a measurement runs. pressFindPhone and pressCameraShutter play its
 * buttons. Replies arrive as notifications on the main looper. connect() plays the test host's part
 * of a connection: it asks BleUtil to connect to the bracelet and starts the link service it asks for.
 */
package stub.bracelet;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import cn.calrotra.walle.ble.WalleBleService;
import cn.calrotra.walle.ble.utils.BleUtil;

import static com.obdetra.sport.ble.helper.NB202Protocol.*;
import static org.robolectric.Shadows.shadowOf;

public final class Bracelet {
    public static final String NAME = "BY22";
    public static final String ADDRESS = "C8:0F:10:20:30:40";

    public int battery = 76;
    public int versionMajor = 1, versionMinor = 5, versionCode = 12;
    public int steps = 4321, calories = 123;
    public int lightSleepHour = 5, lightSleepMinute = 10, deepSleepHour = 2, deepSleepMinute = 40, wakeUps = 1;
    public int heartRate = 72;

    /** A stored record: its time and one or two values. */
    private static final class Record {
        final Date time;
        final int a, b;

        Record(Date time, int a, int b) {
            this.time = time;
            this.a = a;
            this.b = b;
        }
    }

    private final List<Record> hours = new ArrayList<>(), heartRates = new ArrayList<>(), sleeps = new ArrayList<>();
    private final List<byte[]> received = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private ByteArrayOutputStream pending;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic tx;
    private boolean measuring, camera;
    private final Runnable beat = this::beat;

    /** Connects the app to the installed bracelet and starts the link service, as the host would; returns it with the link up. */
    public static ServiceController<WalleBleService> connect() {
        Application app = RuntimeEnvironment.getApplication();
        BleUtil.connectDevice(app, ADDRESS);
        ServiceController<WalleBleService> link = Robolectric.buildService(WalleBleService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return link;
    }

    /** Plays the bracelet from now on: adapter on, device named, scannable and connectable. */
    public static Bracelet install() {
        Bracelet bracelet = new Bracelet();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -60, 0));
        shadowOf(device).setGattConnectionInterceptor(bracelet::accept);
        return bracelet;
    }

    private void accept(BluetoothGatt newGatt) {
        BluetoothGattService service = new BluetoothGattService(WalleBleService.UART_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(WalleBleService.UART_RX,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        tx = new BluetoothGattCharacteristic(WalleBleService.UART_TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        tx.addDescriptor(new BluetoothGattDescriptor(WalleBleService.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(rx);
        service.addCharacteristic(tx);
        final ShadowBluetoothGatt shadow = shadowOf(newGatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(tx);
        gatt = newGatt;
        app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                receive(characteristic.getValue());
                app.onCharacteristicWrite(g, characteristic, status);
            }
        });
        main.post(() -> shadow.notifyConnection(ADDRESS));
    }

    public void addHourly(Date hour, int steps, int calories) {
        hours.add(new Record(hour, steps, calories));
    }

    public void addHeartRate(Date time, int bpm) {
        heartRates.add(new Record(time, bpm, 0));
    }

    public void addSleep(Date start, int type, int minutes) {
        sleeps.add(new Record(start, type, minutes));
    }

    /** Every command received, whole, in order. */
    public synchronized List<byte[]> received() {
        return new ArrayList<>(received);
    }

    /** The commands received with this code. */
    public synchronized List<byte[]> received(int command) {
        List<byte[]> list = new ArrayList<>();
        for (byte[] p : received) {
            if ((p[4] & 0xFF) == command) {
                list.add(p);
            }
        }
        return list;
    }

    public void pressFindPhone(boolean ring) {
        reply(packet(FIND_PHONE, 0, ring ? 1 : 0));
    }

    /** Takes a photo on the phone, if the app has put the bracelet in camera mode. */
    public void pressCameraShutter() {
        if (camera) {
            reply(packet(CAMERA));
        }
    }

    private synchronized void receive(byte[] chunk) {
        if (pending == null) {
            pending = new ByteArrayOutputStream();
        }
        pending.write(chunk, 0, chunk.length);
        byte[] p = pending.toByteArray();
        if (p.length < 3 || p.length < (p[2] & 0xFF) + 3) {
            return;
        }
        pending = null;
        received.add(p);
        int command = p[4] & 0xFF;
        if (command == BATTERY) {
            reply(packet(BATTERY, 0, 0, battery));
        } else if (command == VERSION) {
            reply(packet(VERSION, 0, versionMajor, versionMinor, versionCode));
        } else if (command == STEP) {
            Date since = time(p);
            for (Record r : hours) {
                if (!r.time.before(since)) {
                    int[] t = fields(r.time);
                    reply(packet(STEP, STEP_HOURLY, t[0], t[1], t[2], t[3], r.a >> 16, r.a >> 8, r.a, r.b >> 16, r.b >> 8, r.b));
                }
            }
            for (Record r : heartRates) {
                if (!r.time.before(since)) {
                    int[] t = fields(r.time);
                    reply(packet(STEP, STEP_HEART_RATE, t[0], t[1], t[2], t[3], t[4], r.a));
                }
            }
            reply(packet(STEP, STEP_LIVE, steps >> 16, steps >> 8, steps, calories >> 16, calories >> 8, calories,
                    lightSleepHour, lightSleepMinute, deepSleepHour, deepSleepMinute, wakeUps));
        } else if (command == SLEEP) {
            Date since = time(p);
            for (Record r : sleeps) {
                if (!r.time.before(since)) {
                    int[] t = fields(r.time);
                    reply(packet(SLEEP, 0, t[0], t[1], t[2], t[3], t[4], r.a, r.b >> 8, r.b));
                }
            }
        } else if (command == MEASURE_HR) {
            measuring = p[5] == 1;
            main.removeCallbacks(beat);
            if (measuring) {
                main.postDelayed(beat, 1000);
            }
        } else if (command == CAMERA) {
            camera = p[5] == 1;
        } else if (command == CLEAR || command == RESET) {
            hours.clear();
            heartRates.clear();
            sleeps.clear();
            steps = 0;
            calories = 0;
        }
    }

    private void beat() {
        if (measuring) {
            reply(packet(MEASURE_HR, 0, heartRate));
            main.postDelayed(beat, 1000);
        }
    }

    /** A notification to the app, on the main looper. */
    private void reply(final byte[] packet) {
        main.post(() -> {
            tx.setValue(packet);
            app.onCharacteristicChanged(gatt, tx);
        });
    }

    /** The time asked at [5..9]. */
    private static Date time(byte[] p) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2000 + p[5], p[6] - 1, p[7], p[8], p[9]);
        return c.getTime();
    }

    private static int[] fields(Date time) {
        Calendar c = Calendar.getInstance();
        c.setTime(time);
        return new int[]{c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
    }
}
