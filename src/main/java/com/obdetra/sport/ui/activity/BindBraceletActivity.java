/*
 * Scans for Bluetooth LE devices that advertise a name, lists them strongest signal first, and
 * saves the one the user taps as the bracelet to use. A scan starts in onResume and on
 * swipe-refresh. It stops in onPause, after SCAN_PERIOD through a delayed runnable on mHandler, or
 * when a device is picked. Each scan result goes from scanCallback to addDevice, which merges it
 * into braceletList by address, re-sorts and notifies the adapter. If Bluetooth is off at start,
 * the user is asked to enable it, and cancelling closes the screen. Location permission is
 * requested after an explanation dialog is dismissed.
 */
package com.obdetra.sport.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.bluetoothdevice.MyBluetoothDevice;
import com.obdetra.sport.sp.BleBraceletSP;
import com.obdetra.sport.ui.adapter.BraceletAdapter;
import com.obdetra.sport.utils.ContextUtil;
import com.obdetra.sport.utils.PhoneUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 手环绑定/切换
 */
@ContentView(R.layout.activity_bind_bracelet)
public class BindBraceletActivity extends TitleActivity{
    /**
     * Taken from the system BluetoothManager in onCreate. Every scan and click path first checks
     * isEnabled on it.
     */
    private BluetoothAdapter mBluetoothAdapter;
    private final static int REQUEST_ENABLE_BT = 1;
    private Handler mHandler;
    private static final long SCAN_PERIOD = 10000; // Stops scanning after 10 seconds.
    /**
     * Set by startScan and cleared by the timed runnable, stopScan and a device pick. startScan
     * refuses to begin a second scan while it is true.
     */
    private boolean mScanning; // Whether a scan is running.
    private boolean runnableTag = true;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    private static final int REQUEST_FINE_LOCATION = 0;
    private List<String> wearModels;
    /**
     * Fetched lazily in startScan and kept afterwards. While it is still null, onRefresh and
     * stopScan return at once.
     */
    private BluetoothLeScanner bluetoothLeScanner;
    /**
     * Given to the adapter in onCreate. startScan and addDevice change it and then call
     * notifyDataSetChanged.
     */
    private List<MyBluetoothDevice> braceletList;
    private BraceletAdapter mLeDeviceListAdapter;
    @ViewInject(R.id.lv_content)
    private ListView lvContent;
    @ViewInject(R.id.swipe_refresh)
    private SwipeRefreshLayout swipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this, R.string.title_select_bind_bracelet);

        wearModels = new ArrayList<>();
        wearModels.add("BY22");

        mHandler = new Handler();

        final BluetoothManager bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter= bluetoothManager.getAdapter();
        // A disabled GPS only triggers a toast; setup and scanning continue.
        if(!PhoneUtil.isOpenGPS(this)){
            ContextUtil.showToastShort(this, R.string.alert_please_open_the_gps);
        }
        initPermission();
        // The user's answer comes back in onActivityResult. If they enable Bluetooth, the onResume
        // that follows starts the scan, because startScan returns early only while Bluetooth is
        // off.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }

        // Initializes list view adapter.
        braceletList = new ArrayList<>();
        mLeDeviceListAdapter = new BraceletAdapter(this.getBaseContext(), braceletList);
        // Rows report taps to connectClickListener, which finds the device from the clicked view's
        // tag.
        mLeDeviceListAdapter.setItemClick(connectClickListener);
        lvContent.setAdapter(mLeDeviceListAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stopScan in onPause, so a scan only runs while the screen is in front.
        startScan();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopScan();
    }

    // 刷新界面
    @Event(value = R.id.swipe_refresh, type = SwipeRefreshLayout.OnRefreshListener.class)
    private void onRefresh(){
        // Until a scanner has been obtained, a pull-to-refresh does nothing.
        if(bluetoothLeScanner == null) return;
        // The refresh spinner is hidden at once instead of following the scan. startScan ignores
        // the request if a scan is already running.
        swipeLayout.setRefreshing(false);
        startScan();
    }

    /**
     * 针对6.0以上手机需要请求位置权限
     */
    private void initPermission() {
        // Android M Permission check
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.need_location);
            builder.setMessage(R.string.location_warn);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @RequiresApi(api = Build.VERSION_CODES.M)
                @Override
                public void onDismiss(DialogInterface dialog) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_COARSE_LOCATION);
                }
            });
            builder.show();
        }
    }

    /**
     * 针对请求权限结果进行处理
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_COARSE_LOCATION: {
                // A denial only shows a notice; scanning is neither stopped nor retried here.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LogUtil.i("coarse location permission granted");
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.function_limited);
                    builder.setMessage(R.string.location_refused);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    });
                    builder.show();
                }
                return;
            }
        }
    }

    /**
     * The guards run in order: Bluetooth off, scan already running, no scanner available. Each
     * returns without side effects. Otherwise the list is emptied, the stop timer is posted, and
     * only then does the scan start.
     */
    private void startScan() {
        if (!mBluetoothAdapter.isEnabled()) {
            return;
        }
        if(mScanning) {
            return;
        }
        if(bluetoothLeScanner == null) {
            bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        }
        if(bluetoothLeScanner == null) {
            return;
        }
        // Each scan starts from an empty list, so devices from an earlier scan disappear from
        // view.
        braceletList.clear();
        mLeDeviceListAdapter.notifyDataSetChanged();
        // mScanRunnable runs SCAN_PERIOD (10 s) later on the main thread and ends this scan.
        mHandler.postDelayed(mScanRunnable, SCAN_PERIOD);
        mScanning = true;
        bluetoothLeScanner.startScan(scanCallback);
    }

    /**
     * Clears mScanning so a later startScan or refresh can begin a new scan.
     */
    private final Runnable mScanRunnable = new Runnable() {
        @Override
        public void run() {
            if (runnableTag) {
                mScanning = false;
                bluetoothLeScanner.stopScan(scanCallback);
            }
        }
    };

    private View.OnClickListener connectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Relies on each row view carrying its list position as an Integer tag; a negative
            // position is ignored.
            int pos = (Integer) v.getTag();
            if (!mBluetoothAdapter.isEnabled()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.open_Blooth), Toast.LENGTH_SHORT).show();
                return;
            }
            if(pos < 0) return;
            MyBluetoothDevice bleBracelet = braceletList.get(pos);
            if(bleBracelet == null)
                return;
            // This stored name and address is what BleBraceletSP.getBleBracelet later returns to
            // the bracelet reset and screen settings.
            BleBraceletSP.setBleBracelet(getBaseContext(), bleBracelet.getDeviceName(), bleBracelet.getDeviceAddress());
            Intent data = new Intent();
            // The result carries no extras; the chosen device exists only in BleBraceletSP.
            setResult(RESULT_OK, data);
            // The scan is stopped before finishing so the callback stops adding devices to the
            // list.
            if(mScanning) {
                bluetoothLeScanner.stopScan(scanCallback);
                mScanning = false;
            }
            BindBraceletActivity.this.finish();
        }
    };

    ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            // Devices with an empty or missing name are dropped, so only named devices ever appear
            // in the list.
            if(TextUtils.isEmpty(result.getDevice().getName())){
                return;
            }
            MyBluetoothDevice bluetoothDevice =new MyBluetoothDevice();
            bluetoothDevice.setDevice(result.getDevice());
            bluetoothDevice.setRssi(result.getRssi());
            bluetoothDevice.setDeviceName(result.getDevice().getName());
            bluetoothDevice.setDeviceAddress(result.getDevice().getAddress());
            addDevice(bluetoothDevice);
        }

        // Batch results and scan failures are only logged.
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            LogUtil.d("onBatchScanResults");
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            LogUtil.d("onScanFailed");
        }
    };

    /**
     * Does nothing when Bluetooth is off or no scanner was ever obtained. Otherwise it ends the
     * scan and empties the device list.
     */
    private void stopScan() {
        if(!mBluetoothAdapter.isEnabled() || bluetoothLeScanner == null) {
            return;
        }
        mScanning = false;
        bluetoothLeScanner.stopScan(scanCallback);
        braceletList.clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cancelled enable-Bluetooth request closes the screen; every other result falls
        // through to the normal onResume scan.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_CANCELED) {
            finish();
            return;
        }
    }

    /**
     * Finds an existing entry with a linear search by address and replaces it, so each device
     * appears once with its latest signal strength. The list is then re-sorted strongest first.
     * Example: [A -70], then B at -50 gives [B -50, A -70]; then A at -40 replaces the old A and
     * gives [A -40, B -50].
     */
    private void addDevice(MyBluetoothDevice myDevice) {
        int match = -1;
        for (int i = 0; i < braceletList.size(); i++) {
            MyBluetoothDevice device = braceletList.get(i);
            if (device.getDeviceAddress().equals(myDevice.getDeviceAddress())) {
                match = i;
                break;
            }
        }
        if (match != -1) {
            braceletList.set(match, myDevice);
        } else {
            braceletList.add(myDevice);
        }
        Collections.sort(braceletList, new Comparator<MyBluetoothDevice>() {
            @Override
            public int compare(MyBluetoothDevice t0, MyBluetoothDevice t1) {
                return (t1.getRssi().compareTo((t0.getRssi())));    // 按照信号强度从大到小排列
            }
        });
        mLeDeviceListAdapter.notifyDataSetChanged();
    }
}
