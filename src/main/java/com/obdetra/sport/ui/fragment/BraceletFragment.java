/*
 * Shows the bound bracelet's name, address, version, battery and connection state, and opens its
 * feature screens. Each resume rereads the saved bracelet from preferences. If the bracelet is
 * neither connected nor connecting, it starts a connection; if it is already connected, it
 * requests battery and version. A receiver registered in onViewCreated and unregistered in
 * onDestroy handles connection and read broadcasts, and each one calls refreshDeviceInfo.
 * refreshDeviceInfo reloads bleBracelet and switches between the bound and unbound layouts.
 * Binding goes through a result-returning activity, and unbinding goes through a confirmation
 * dialog.
 */
package com.obdetra.sport.ui.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.calrotra.walle.ble.utils.BleUtil;

import com.obdetra.sport.R;
import com.obdetra.sport.application.App;
import com.obdetra.sport.bean.BleBracelet;
import com.obdetra.sport.ble.helper.CmdHelper;
import com.obdetra.sport.dialog.DoubleCustomDialog;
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
import com.obdetra.sport.ui.adapter.FuncAdapter;
import com.obdetra.sport.view.BatteryView;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_bracelet)
public class BraceletFragment extends BaseFragment {


    @ViewInject(R.id.battery)
    private BatteryView batteryView;

    @ViewInject(R.id.tv_connect_status)
    private TextView tvConnectStatus;

    @ViewInject(R.id.gv_func)
    private GridView gvFunc;

    /**
     * These positions must match the order of the drawable and title arrays built in initFunc,
     * since a click is dispatched by grid position.
     */
    private final int FUNC_POSITION_MESSAGE = 0;
    private final int FUNC_POSITION_CLOCK = 1;
    private final int FUNC_POSITION_BRIGHTEN_THE_SCREEN = 2;
    private final int FUNC_POSITION_SEARCH = 3;
    private final int FUNC_POSITION_CAMERA = 4;
    private final int FUNC_POSITION_UPDATE = 5;
    private final int FUNC_POSITION_CLEAR_DATA = 6;
    private final int FUNC_POSITION_RESET = 7;

    @ViewInject(R.id.tv_deviceName)
    private TextView tv_deviceName;
    @ViewInject(R.id.tv_deviceMac)
    private TextView tv_deviceMac;
    @ViewInject(R.id.tv_deviceVersion)
    private TextView tv_deviceVersion;
    @ViewInject(R.id.tv_deviceBattery)
    private TextView tv_deviceBattery;
    @ViewInject(R.id.tv_unBindYourD)
    private TextView tv_unBindYourD;
    @ViewInject(R.id.tv_deviceUnblind)
    private TextView tv_deviceUnblind;
    @ViewInject(R.id.ll_deviceInfo)
    private LinearLayout ll_deviceInfo;
    @ViewInject(R.id.btn_bind)
    private Button btn_bind;

    private static final int CONNECT_DEVICE = 6;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initFunc();

        // The receiver listens for connect success, GATT disconnect, connect failure, battery read
        // and version read.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.calrotra.walle.ble.ACTION_CONNECTED_SUCCESS");
        filter.addAction("cn.calrotra.walle.ble.ACTION_GATT_DISCONNECTED");
        filter.addAction("cn.calrotra.walle.ble.ACTION_CONNECT_FAIL");
        filter.addAction("com.obdetra.sport.action.receive.read.battery.success");
        filter.addAction("com.obdetra.sport.action.receive.read.version.success");
        getContext().registerReceiver(mGattUpdateReceiver, filter);
    }

    private void initFunc() {
        // The two arrays are parallel: index 0 is the message item, index 7 is reset, and each
        // index matches a FUNC_POSITION constant.
        Integer[] drawableIds = new Integer[]{R.mipmap.ic_func_message, R.mipmap.ic_func_clock, R.mipmap.ic_func_brighten_the_screen, R.mipmap.ic_func_search
                , R.mipmap.ic_func_camera, R.mipmap.ic_func_update, R.mipmap.ic_func_clear, R.mipmap.ic_func_reset};
        String[] title = new String[]{getResources().getString(R.string.title_func_message),
                getResources().getString(R.string.title_func_clock),
                getResources().getString(R.string.title_func_brighten_the_screen),
                getResources().getString(R.string.title_func_search_bracelet),
                getResources().getString(R.string.title_func_camera),
                getResources().getString(R.string.title_func_update),
                getResources().getString(R.string.title_func_clear),
                getResources().getString(R.string.title_func_reset)};
        FuncAdapter adapter = new FuncAdapter(getContext(), title, drawableIds);
        gvFunc.setAdapter(adapter);
    }

    private BleBracelet bleBracelet;

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("onResume");
        // Reread on each resume, so a bracelet saved or cleared while another screen was open is
        // reflected here.
        bleBracelet = BleBraceletSP.getBleBracelet(getContext());
        int connectStatus = BleUtil.getConnectStatus(getContext());
        // Three cases. A saved bracelet that is neither connected nor connecting gets its service
        // stopped and a new connection to its saved address. A saved bracelet that is connected
        // gets its battery and version requested. A bracelet that is still connecting, or no
        // bracelet at all, only gets a refresh.
        if (null != bleBracelet && connectStatus != BluetoothProfile.STATE_CONNECTED && connectStatus != BluetoothProfile.STATE_CONNECTING) {
            BleUtil.stopWalleBleService(getActivity());
            BleUtil.connectDevice(getContext(), bleBracelet.getAddress());
            // Records status 1 in the App and broadcasts the status-change action so that other
            // listeners can update.
            app.setBleStatus(1);
            getActivity().sendBroadcast(new Intent("com.obdetra.sport.BLE_STATUS_CHANGED_ACTION"));
        } else if (null != bleBracelet && connectStatus == BluetoothProfile.STATE_CONNECTED) {
            readBatteryAndVersion();
        }
        refreshDeviceInfo();
    }

    /**
     * Asks the connected bracelet for its battery, and for its version until it has been read. The
     * answers arrive as the broadcasts handled below.
     */
    private void readBatteryAndVersion() {
        // Uses bleBracelet's name, so bleBracelet must be set; onResume only calls this after a
        // non-null check.
        CmdHelper.readBattery(getContext(), bleBracelet.getName());
        if (!readVersionSuccess) {
            CmdHelper.readVersionInfo(getContext(), bleBracelet.getName());
        }
    }

    /**
     * Set by the version broadcast and cleared only by disConnectDevice. After a plain GATT drop
     * and reconnect, only the battery is requested again.
     */
    private boolean readVersionSuccess = false;
    //gatt事件广播接收者
    private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            LogUtil.d("action:" + action);
            // On connect success the view refreshes at once, then reads are requested; their
            // answers arrive as the battery and version broadcasts below, and each triggers
            // another refresh.
            if ("cn.calrotra.walle.ble.ACTION_CONNECTED_SUCCESS".equals(action)) {
                refreshDeviceInfo();
                readBatteryAndVersion();
            } else if ("com.obdetra.sport.action.receive.read.battery.success".equals(action)) {
                // The intent's extras are not read; refreshDeviceInfo shows whatever the saved
                // bracelet holds at that moment.
                refreshDeviceInfo();
            } else if ("com.obdetra.sport.action.receive.read.version.success".equals(action)) {
                readVersionSuccess = true;
                refreshDeviceInfo();
            } else if ("cn.calrotra.walle.ble.ACTION_GATT_DISCONNECTED".equals(action)) {
                // Records status 7 in the App and broadcasts the status-change action before
                // updating this view.
                app.setBleStatus(7);
                getActivity().sendBroadcast(new Intent("com.obdetra.sport.BLE_STATUS_CHANGED_ACTION"));
                refreshDeviceInfo();
            } else if ("cn.calrotra.walle.ble.ACTION_CONNECT_FAIL".equals(action)) {
                refreshDeviceInfo();
            }
        }
    };

    @Event(value = R.id.gv_func, type = AdapterView.OnItemClickListener.class)
    private void onFuncItemClick(AdapterView<?> parent, View view, int position, long id) {
        int connectStatus = BleUtil.getConnectStatus(getContext());
        // Only a fully connected bracelet opens a feature; the connecting state gets the same
        // please-bind toast.
        if (connectStatus != BluetoothProfile.STATE_CONNECTED) {
            Toast.makeText(getActivity(), getResources().getString(R.string.alert_please_bind_bracelet), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (position) {
            case FUNC_POSITION_MESSAGE:
                startActivity(new Intent(getContext(), MessageActivity.class));
                break;
            case FUNC_POSITION_CLOCK:
                startActivity(new Intent(getContext(), ClockSettingActivity.class));
                break;
            case FUNC_POSITION_BRIGHTEN_THE_SCREEN:
                startActivity(new Intent(getContext(), BrightenTheScreenActivity.class));
                break;
            case FUNC_POSITION_SEARCH:
                startActivity(new Intent(getContext(), SearchConnectedActivity.class));
                break;
            case FUNC_POSITION_CAMERA:
                startActivity(new Intent(getContext(), CameraActivity.class));
                break;
            case FUNC_POSITION_UPDATE:
                startActivity(new Intent(getContext(), FirmwareUpgradeActivity.class));
                break;
            case FUNC_POSITION_CLEAR_DATA:
                startActivity(new Intent(getContext(), ClearDataActivity.class));
                break;
            case FUNC_POSITION_RESET:
                startActivity(new Intent(getContext(), BraceletResetActivity.class));
                break;
            default:
                break;
        }
    }

    @Event(R.id.btn_bind)
    private void bindBracelet(View view) {
        // The result comes back in onActivityResult under REQUEST_SEARCH.
        startActivityForResult(new Intent(getContext(), BindBraceletActivity.class), REQUEST_SEARCH);
    }

    private static final int REQUEST_SEARCH = 5;

    @Event(R.id.tv_deviceUnblind)
    private void unBindDevice(View view) {
        DoubleCustomDialog.Builder builer = new DoubleCustomDialog.Builder(getActivity());
        builer.setMessage(R.string.unbind_dialog_title);
        builer.setPositiveButton(R.string.unbind_dialog_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                disConnectDevice();
                dialog.dismiss();
            }
        });
        builer.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builer.create().show();
    }

    private void disConnectDevice() {
        readVersionSuccess = false;// 断开连接之后， 需要获取版本信息
        BleUtil.disConnect(getContext());
        // Clearing the saved bracelet makes the refresh show the unbound layout, and stops
        // onResume from reconnecting.
        BleBraceletSP.clear(this.getContext());
        refreshDeviceInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onViewCreated, through the same context.
        getContext().unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and other request codes are ignored.
        if (requestCode == REQUEST_SEARCH && resultCode == Activity.RESULT_OK) {
            // The refresh runs first because it reloads bleBracelet from preferences, so the
            // connection below uses the address just saved by the bind screen. Without it,
            // bleBracelet could be null or hold the old bracelet.
            refreshDeviceInfo();
            if (bleBracelet != null) {
                BleUtil.connectDevice(getContext(), bleBracelet.getAddress());
                ((App) getActivity().getApplication()).setBleStatus(1);
                getActivity().sendBroadcast(new Intent("com.obdetra.sport.BLE_STATUS_CHANGED_ACTION"));
            }
        }
    }

    private void refreshDeviceInfo() {
        bleBracelet = BleBraceletSP.getBleBracelet(getContext());
        // Unbound: every info view and the unbind link are hidden, and only the bind button shows.
        if (bleBracelet == null) {
            tv_deviceUnblind.setVisibility(View.GONE);
            btn_bind.setVisibility(View.VISIBLE);
            ll_deviceInfo.setVisibility(View.GONE);
            tv_deviceName.setVisibility(View.GONE);
            tv_deviceMac.setVisibility(View.GONE);
            tv_deviceVersion.setVisibility(View.GONE);
            tv_deviceBattery.setVisibility(View.GONE);
            tv_unBindYourD.setVisibility(View.GONE);
        } else {
            tv_deviceUnblind.setVisibility(View.VISIBLE);
            btn_bind.setVisibility(View.GONE);
            ll_deviceInfo.setVisibility(View.VISIBLE);


            tv_deviceName.setVisibility(View.VISIBLE);
            tv_deviceMac.setVisibility(View.VISIBLE);
            tv_deviceVersion.setVisibility(View.VISIBLE);
            tv_deviceBattery.setVisibility(View.VISIBLE);
            tv_unBindYourD.setVisibility(View.VISIBLE);

            tv_deviceName.setText(bleBracelet.getName());

            tv_deviceMac.setText(bleBracelet.getAddress());
            // A known version is shown as the label plus "V", for example a version name of 1.2
            // shows the label followed by V1.2; otherwise only the label shows.
            if (bleBracelet.getVersionName() != null) {
                tv_deviceVersion.setText(getText(R.string.text_version) + "V" + bleBracelet.getVersionName());
            } else {
                tv_deviceVersion.setText(getText(R.string.text_version));
            }
            int connectStatus = BleUtil.getConnectStatus(getContext());
            // The battery is shown only while connected and when the stored value is non-null and
            // at least 0. For example, 80 sets the progress to 80 and the text to "80%"; null or
            // negative values give 0 and empty text.
            if (connectStatus == BluetoothProfile.STATE_CONNECTED && bleBracelet.getBattery() != null && bleBracelet.getBattery() >= 0) {
                batteryView.setProgress(bleBracelet.getBattery());
                tv_deviceBattery.setText(bleBracelet.getBattery() + "%");
            } else {
                batteryView.setProgress(0);
                tv_deviceBattery.setText("");
            }
            if (connectStatus == BluetoothProfile.STATE_CONNECTED) {
                tvConnectStatus.setText(R.string.bracelet_status_connected);
            } else if (connectStatus == BluetoothProfile.STATE_CONNECTING) {
                tvConnectStatus.setText(R.string.bracelet_status_connecting);
            } else if (connectStatus == 3) {
                tvConnectStatus.setText(R.string.bracelet_status_connect_fail);
            } else {
                tvConnectStatus.setText(R.string.bracelet_status_disconnected);
            }
        }
    }
}
