/*
 * Keeps at most one GATT link per running service and walks it through a fixed chain. Each connect
 * closes any earlier link and then calls connectGatt. The chain runs onConnectionStateChange, then
 * discoverServices, then onServicesDiscovered, then the CCCD write, and onDescriptorWrite is the
 * only place that sets state to connected. Outgoing chunks wait in a queue guarded by the
 * service's monitor. writeNext sends one chunk at a time, and the writing flag holds the rest
 * until onCharacteristicWrite clears it. close resets gatt, rx, the queue and the flag together,
 * and each failure path runs through it before broadcasting.
 */
package cn.calrotra.walle.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

import cn.calrotra.walle.ble.utils.LogUtil;

/**
 * The library's link to the bracelet: one GATT connection to its Nordic UART service. Started by
 * BleUtil.connectDevice with the address; notifications are enabled on the TX characteristic,
 * commands are written to RX in chunks of at most 20 bytes, one write at a time. It broadcasts
 * ACTION_CONNECTED_SUCCESS once notifications are on, ACTION_GATT_DISCONNECTED when a ready link
 * drops, ACTION_CONNECT_FAIL when a connection never got ready, and ACTION_DEVICE_RESULT for every
 * notification (extras uuid, data: the bytes as unsigned ints, srcData: the bytes).
 */
public class WalleBleService extends Service {
    private static final String TAG = "WalleBleService";

    public static final String ACTION_CONNECTED_SUCCESS = "cn.calrotra.walle.ble.ACTION_CONNECTED_SUCCESS";
    public static final String ACTION_GATT_DISCONNECTED = "cn.calrotra.walle.ble.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_CONNECT_FAIL = "cn.calrotra.walle.ble.ACTION_CONNECT_FAIL";
    public static final String ACTION_DEVICE_RESULT = "cn.calrotra.walle.ble.ACTION_DEVICE_RESULT";
    /**
     * Extra read by onStartCommand; its value is passed to connect as the bracelet address.
     */
    public static final String EXTRA_ADDRESS = "address";

    public static final UUID UART_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID UART_RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID UART_TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Client characteristic configuration descriptor. Writing ENABLE_NOTIFICATION_VALUE to TX's
     * copy of it is the last step before the link counts as ready.
     */
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Chunk size used by write: a 45-byte command goes out as chunks of 20, 20 and 5 bytes.
     */
    private static final int MAX_WRITE = 20;

    /**
     * Set in onCreate and cleared in onDestroy. While it is null, BleUtil reports no connection
     * and its writes return false.
     */
    private static WalleBleService instance;

    /** BluetoothProfile.STATE_*; a connection that never got ready leaves 3, shown as "connect fail". */
    private volatile int state = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * Current link, or null after close; each connect replaces it.
     */
    private BluetoothGatt gatt;
    /**
     * Set only after discovery has found TX with its CCCD and RX. writeNext does nothing while it
     * is null.
     */
    private BluetoothGattCharacteristic rx;
    /**
     * Chunks waiting to be written, in send order; accessed only while holding this service's
     * lock.
     */
    private final LinkedList<byte[]> queue = new LinkedList<>();
    /**
     * True while one characteristic write is outstanding. Only one may be in flight, so later
     * chunks wait in the queue.
     */
    private boolean writing;

    public static WalleBleService getInstance() {
        return instance;
    }

    public int getState() {
        return state;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published here so that BleUtil can reach the service that connectDevice started, without
        // binding to it.
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent; without an address nothing is connected and the
        // service stays idle.
        String address = intent == null ? null : intent.getStringExtra(EXTRA_ADDRESS);
        if (address != null) {
            connect(address);
        }
        // START_STICKY asks the system to recreate the service if it is killed. The recreated
        // service receives a null intent, so it waits for a new connectDevice.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; callers reach the service through getInstance.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The link is released before instance is cleared, so a stopped service leaves no open
        // GATT client.
        close();
        state = BluetoothProfile.STATE_DISCONNECTED;
        instance = null;
    }

    private void connect(String address) {
        // Closing first keeps at most one GATT connection: calling connectDevice again, even with
        // a different address, drops the earlier link and its queued chunks.
        close();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A missing adapter, Bluetooth being off or a malformed address fails at once. The state
        // becomes STATE_DISCONNECTING (3), which BleUtil.getConnectStatus reports as a failed
        // connect.
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(address)) {
            state = BluetoothProfile.STATE_DISCONNECTING;
            sendBroadcast(new Intent(ACTION_CONNECT_FAIL));
            return;
        }
        LogUtil.d(TAG, "connect " + address);
        // State stays connecting until onDescriptorWrite runs; write returns false for the whole
        // time.
        state = BluetoothProfile.STATE_CONNECTING;
        // autoConnect is false, so the system makes one direct attempt. The outcome arrives on
        // callback.
        gatt = adapter.getRemoteDevice(address).connectGatt(this, false, callback);
    }

    /** A ready link is disconnected (ACTION_GATT_DISCONNECTED follows); a pending one is dropped. */
    public void disconnect() {
        // Only a ready link goes through gatt.disconnect, whose callback then closes the link and
        // broadcasts ACTION_GATT_DISCONNECTED. A link in any other state is closed here with no
        // broadcast.
        if (state == BluetoothProfile.STATE_CONNECTED) {
            gatt.disconnect();
        } else {
            close();
            state = BluetoothProfile.STATE_DISCONNECTED;
        }
    }

    /**
     * Synchronized so that clearing the queue and the flag cannot interleave with write or
     * writeNext. Because all link state resets together, the next connect starts with an empty
     * queue.
     */
    private synchronized void close() {
        if (gatt != null) {
            gatt.close();
        }
        gatt = null;
        rx = null;
        queue.clear();
        writing = false;
    }

    /** Queues the bytes in writes of at most 20 bytes; nothing is sent unless connected. */
    public boolean write(byte[] data) {
        synchronized (this) {
            // The state check and the queueing share one lock, so chunks are only added while the
            // link is ready.
            if (state != BluetoothProfile.STATE_CONNECTED) {
                return false;
            }
            // Makes one chunk per 20 bytes, rounded up; for 45 bytes the chunks are [0,20),
            // [20,40) and [40,45). An empty array queues nothing but still returns true.
            for (int i = 0; i < data.length; i += MAX_WRITE) {
                queue.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + MAX_WRITE)));
            }
        }
        // Called outside the lock. writeNext takes the lock itself and returns at once if a write
        // is already in flight.
        writeNext();
        return true;
    }

    private void writeNext() {
        BluetoothGatt g;
        BluetoothGattCharacteristic c;
        synchronized (this) {
            // Returns when a write is pending (its completion calls writeNext again), when the
            // link is closed or not yet ready, or when nothing is queued.
            if (writing || gatt == null || rx == null || queue.isEmpty()) {
                return;
            }
            writing = true;
            g = gatt;
            c = rx;
            // The chunk leaves the queue before it is written, so a chunk that fails is not
            // retried.
            c.setValue(queue.poll());
        }
        // The write uses the locals captured under the lock, so a close running meanwhile cannot
        // null the objects it is using.
        if (!g.writeCharacteristic(c)) {
            LogUtil.e(TAG, "write failed");
            synchronized (this) {
                // the rest of a split packet would reach the bracelet misframed
                queue.clear();
                writing = false;
            }
        }
    }

    /**
     * Shared by the discovery and descriptor-write failures. It leaves the same state (3) and
     * sends the same broadcast as the not-yet-ready branch of onConnectionStateChange.
     */
    private void fail() {
        LogUtil.e(TAG, "connect fail");
        close();
        state = BluetoothProfile.STATE_DISCONNECTING;
        sendBroadcast(new Intent(ACTION_CONNECT_FAIL));
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            LogUtil.d(TAG, "status " + status + " newState " + newState);
            // The link is up, but RX and TX can only be looked up after service discovery. The
            // state stays connecting until notifications are on.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                g.discoverServices();
            } else {
                // Any other change, whether a disconnect or an error status, ends the link.
                // Whether the link had reached connected decides the outcome: a ready link becomes
                // 0 and broadcasts ACTION_GATT_DISCONNECTED; otherwise the state becomes 3 and
                // ACTION_CONNECT_FAIL is sent.
                boolean ready = state == BluetoothProfile.STATE_CONNECTED;
                close();
                state = ready ? BluetoothProfile.STATE_DISCONNECTED : BluetoothProfile.STATE_DISCONNECTING;
                sendBroadcast(new Intent(ready ? ACTION_GATT_DISCONNECTED : ACTION_CONNECT_FAIL));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // A null service or TX makes cccd null. The condition below therefore only reaches
            // service.getCharacteristic(UART_RX) once service is known to be present.
            BluetoothGattService service = g.getService(UART_SERVICE);
            BluetoothGattCharacteristic tx = service == null ? null : service.getCharacteristic(UART_TX);
            BluetoothGattDescriptor cccd = tx == null ? null : tx.getDescriptor(CCCD);
            if (status != BluetoothGatt.GATT_SUCCESS || cccd == null || service.getCharacteristic(UART_RX) == null
                    || !g.setCharacteristicNotification(tx, true)) {
                fail();
                return;
            }
            // rx is set before notifications are on, but no chunk can be queued yet, because write
            // rejects data until the state is connected.
            rx = service.getCharacteristic(UART_RX);
            // setCharacteristicNotification only enables delivery on this side. Writing the
            // descriptor is what asks the bracelet to start notifying.
            cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!g.writeDescriptor(cccd)) {
                fail();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // The only descriptor this class writes is TX's CCCD, so a success here means
            // notifications are enabled.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail();
                return;
            }
            state = BluetoothProfile.STATE_CONNECTED;
            sendBroadcast(new Intent(ACTION_CONNECTED_SUCCESS));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // The flag is cleared whatever the status and the next chunk is sent; a chunk that
            // failed here is not resent.
            synchronized (WalleBleService.this) {
                writing = false;
            }
            writeNext();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Each byte is masked with 0xFF, so byte -1 becomes 255 in data, while srcData keeps
            // the raw signed bytes.
            byte[] value = characteristic.getValue();
            ArrayList<Integer> data = new ArrayList<>();
            for (byte b : value) {
                data.add(b & 0xFF);
            }
            Intent intent = new Intent(ACTION_DEVICE_RESULT);
            intent.putExtra("uuid", characteristic.getUuid().toString());
            intent.putExtra("data", data);
            intent.putExtra("srcData", value);
            sendBroadcast(intent);
        }
    };
}
