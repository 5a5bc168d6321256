/*
 * Shows the saved bracelet's name, address, firmware version and battery level, or a bind prompt
 * when it is not connected. It also shows a grid of feature shortcuts that open only while
 * connected. On resume it reads the saved device data and cached values, registers a receiver for
 * GATT and adapter broadcasts, and picks the layout from App.mConnected. After a connect
 * broadcast, timers send battery and version queries through CommandManager. Replies arrive as
 * data broadcasts whose fifth element selects which value to parse, cache in preferences and
 * display. Binding goes through a result-returning activity, and unbinding clears the stored
 * device data and broadcasts a close request.
 */
package com.obdetra.sport.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetra.sport.R;
import com.obdetra.sport.activity.BindBraceletActivity;
import com.obdetra.sport.activity.CameraActivity;
import com.obdetra.sport.activity.ClockSettingActivity;
import com.obdetra.sport.activity.FirmwareUpgradeActivity;
import com.obdetra.sport.activity.MessageActivity;
import com.obdetra.sport.activity.SearchConnectedActivity;
import com.obdetra.sport.adapter.FuncAdapter;
import com.obdetra.sport.application.App;
import com.obdetra.sport.bean.bluetoothdevice.CommandManager;
import com.obdetra.sport.dialog.DoubleCustomDialog;
import com.obdetra.sport.utils.DataHandlerUtils;
import com.obdetra.sport.utils.DeviceUtil;
import com.obdetra.sport.utils.LogUtil;
import com.obdetra.sport.view.BatteryView;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_bracelet)
public class BraceletFragment extends BaseFragment {
    private final String TAG = "BraceletFragment";
    @ViewInject(R.id.battery)
    private BatteryView batteryView;
    @ViewInject(R.id.tv_deviceName)
    private TextView tv_deviceName;
    @ViewInject(R.id.tv_deviceMac)
    private TextView tv_deviceMac;
    @ViewInject(R.id.tv_deviceVersion)
    private TextView tv_deviceVersion;
    @ViewInject(R.id.tv_deviceBattery)
    private TextView tv_deviceBattery;
    @ViewInject(R.id.tv_deviceUnblind)
    private TextView tv_deviceUnblind;
    @ViewInject(R.id.gv_func)
    private GridView gvFunc;
    @ViewInject(R.id.btn_bind)
    private Button btn_bind;
    @ViewInject(R.id.ll_deviceInfo)
    private LinearLayout ll_deviceInfo;
    @ViewInject(R.id.tv_unBindYourD)
    private TextView tv_unBindYourD;

    /**
     * Saved device data from DeviceUtil, from which the keys "devicename" and "deviceaddress" are
     * read.
     */
    private HashMap<String, String> hashMap;

    //-----功能列表开始-----
    private final int FUNC_POSITION_MESSAGE = 0;
    /**
     * These positions must match the order of the icon and title arrays in initFunc, because the
     * click handler maps the clicked position straight to an activity.
     */
    private final int FUNC_POSITION_CLOCK = 1;
    private final int FUNC_POSITION_SEARCH = 2;
    private final int FUNC_POSITION_CAMERA = 3;
    private final int FUNC_POSITION_UPDATE = 4;
    //-----功能列表结束-----

    private Context mContext;
    /**
     * Name and address of the saved device. They are refreshed on resume and after a bind result,
     * and showBindOrUnbind shows them.
     */
    private String mstrSelBLEAddress;
    private String mstrSelBLEName;
    private CommandManager manager;
    /**
     * Values cached in preferences from earlier device replies. They are null if never stored and
     * empty after an unbind.
     */
    private String battery;
    private String version;
    private String versionName;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initFunc();
    }

    private void initFunc() {
        // The icon and title arrays are parallel, and index i of each fills grid cell i, so both
        // must keep the FUNC_POSITION order.
        Integer imgs[] = new Integer[]{
                R.mipmap.ic_func_message,
                R.mipmap.ic_func_clock,
                R.mipmap.ic_func_search,
                R.mipmap.ic_func_camera,
                R.mipmap.ic_func_update,
        };
        String[] titles = new String[]{
                getResources().getString(R.string.title_func_message),
                getResources().getString(R.string.title_func_clock),
                getResources().getString(R.string.title_func_search_bracelet),
                getResources().getString(R.string.title_func_camera),
                getResources().getString(R.string.title_func_update)
        };
        gvFunc.setAdapter(new FuncAdapter(getContext(), titles, imgs));
    }

    @Override
    public void onResume() {
        super.onResume();
        // mContext is first set here. bindBracelet, onActivityResult and onDestroy all use it, so
        // they depend on onResume having run.
        mContext = getActivity();
        //命令管理类
        manager = CommandManager.getInstance(mContext);
        // Registers against the activity context, which is the same context onDestroy unregisters
        // from.
        mContext.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        hashMap = DeviceUtil.getDeviceData(mContext);

        // Either value may be null or empty when no device is saved. showBindOrUnbind sets them as
        // text unchanged.
        mstrSelBLEName = hashMap.get("devicename");
        mstrSelBLEAddress = hashMap.get("deviceaddress");

        // Loading the cached values lets the connected layout show battery and version before any
        // new reply arrives.
        battery = DeviceUtil.getPreferences(mContext, "battery", null);
        version = DeviceUtil.getPreferences(mContext, "versionCode", null);
        versionName = DeviceUtil.getPreferences(mContext, "versionName", null);


        // The shared connection flag decides the layout: 1 shows device info and 0 shows the bind
        // prompt.
        if (App.mConnected) {
            showBindOrUnbind(1);
        } else {
            showBindOrUnbind(0);
        }
    }

    @Event(value = R.id.gv_func, type = AdapterView.OnItemClickListener.class)
    private void onFuncItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The check uses the connection flag, not whether a device is saved, so a saved but
        // disconnected bracelet also gets the toast.
        if (!App.mConnected) {//判断手环是否绑定，没有绑定弹出提示并return
            Toast.makeText(getActivity(), getResources().getString(R.string.alert_please_bind_bracelet), Toast.LENGTH_SHORT).show();
            return;
        }
        // Positions outside 0 to 4 match no case and do nothing.
        switch (position) {
            case FUNC_POSITION_MESSAGE:
                startActivity(new Intent(getContext(), MessageActivity.class));
                break;
            case FUNC_POSITION_CLOCK:
                startActivity(new Intent(getContext(), ClockSettingActivity.class));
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


        }
    }

    @Event(value = R.id.btn_bind)
    private void bindBracelet(View view) {
        // REQUEST_SEARCH identifies this result in onActivityResult, which reads the newly saved
        // device and starts connecting.
        startActivityForResult(new Intent(mContext, BindBraceletActivity.class), REQUEST_SEARCH);

    }

    @Event(value = R.id.tv_unBindYourD)
    private void unBindDevice(View view) {

        // Nothing changes until the user confirms; cancel only dismisses the dialog.
        DoubleCustomDialog.Builder builder = new DoubleCustomDialog.Builder(getActivity());
        builder.setMessage(R.string.unbind_dialog_title);
        builder.setPositiveButton(R.string.unbind_dialog_sure,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Broadcasts CLOSEBLE_DEVICE to any registered receiver, then resets the
                        // local layout and state without waiting for a disconnect broadcast.
                        Intent intent = new Intent(CLOSEBLE_DEVICE);
                        getActivity().sendBroadcast(intent);
                        showBindOrUnbind(0);

                        App.mConnected = false;
                        // Empty strings are stored here rather than null, which is why
                        // showBindOrUnbind treats an empty battery the same as a missing one.
                        DeviceUtil.saveDeviceData(getContext(), "", "");
                        DeviceUtil.setPreferences(getActivity(),"battery","");
                        DeviceUtil.setPreferences(getActivity(),"versionCode","");
                        DeviceUtil.setPreferences(getActivity(),"versionName","");
                        DeviceUtil.setPreferences(getActivity(),"happendDisconnect","1");
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(R.string.btn_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and can update views
     * directly. It handles the four actions from makeGattUpdateIntentFilter.
     */
    private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("BluetoothLeService.ACTION_GATT_CONNECTED".equals(action)) {
                // A connection ends the connecting state set in onActivityResult.
                App.isConnecting = false;
                LogUtil.i(TAG, "接收到了连接成功的广播");
                //启动定时器,定时获取电池信息以及手环版本信息
                bigTimer = new Timer(true);
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the timer's thread, not the main thread.
                        manager.getBatteryInfo();
                    }
                };
                bigTimer.schedule(task, 5000);
                TimerTask taskVersion = new TimerTask() {
                    @Override
                    public void run() {
                        manager.getVersionInfo();
                    }
                };
                bigTimer.schedule(taskVersion, 8000);

                showBindOrUnbind(1);
            } else if ("BluetoothLeService.ACTION_DATA_AVAILABLE".equals(action)) {
                //发送数据之后GATT_Profile回调返回的数据
                byte[] txValue = intent.getByteArrayExtra("BluetoothLeService.EXTRA_DATA");
                // A missing extra makes txValue.length throw, and a reply shorter than five
                // elements makes get(4) throw. Element 4 selects the reply type: 145 carries the
                // battery level and 146 the firmware version.
                List<Integer> datas = DataHandlerUtils.bytesToArrayList(txValue);
                LogUtil.d(TAG, "txValue长度=" + txValue.length);
                LogUtil.d(TAG, "datas=" + datas.toString());
                LogUtil.d(TAG, "datas[4]=" + datas.get(4));

                // Comparing an Integer with an int literal unboxes it, so == compares values here.
                if (datas.get(4) == 145) {
                    // The battery percentage is element 7. It is cached as a string so
                    // showBindOrUnbind can show it after a later resume.
                    Integer batteryLevel = datas.get(7);
                    DeviceUtil.setPreferences(getActivity(), "battery", String.valueOf(batteryLevel));
                    batteryView.setProgress(batteryLevel);
                    tv_deviceBattery.setText(batteryLevel + "%");
                    LogUtil.i(TAG, batteryLevel + "");
                }
                if (datas.get(4) == 146) {
                    Integer versionCode = datas.get(8);
                    // Element 6 is the whole part and element 7 the hundredths: 1 and 5 give 1.05,
                    // while 1 and 20 give 1.2, since String.valueOf drops trailing zeros. This
                    // local hides the versionName field, which is only refreshed from preferences
                    // on the next onResume.
                    double versionName = datas.get(6) + datas.get(7) / 100.0;
                    LogUtil.i(TAG, "手环 versionCode:" + versionCode);
                    LogUtil.i(TAG, "手环 versionName:" + versionName);
                    DeviceUtil.setPreferences(getActivity(), "versionCode", String.valueOf(versionCode));
                    DeviceUtil.setPreferences(getActivity(), "versionName", String.valueOf(versionName));
                    tv_deviceVersion.setText(getText(R.string.text_version) + "" + String.valueOf(versionName));
                }

            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Defaults to 0 when the extra is missing, which matches no case.
                int blueState = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueState) {
                    // Only turning off clears the connection flag. The layout stays as it is until
                    // a disconnect broadcast or a resume.
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        App.mConnected = false;
                        break;
                    default:
                        break;
                }
            } else if ("BluetoothLeService.ACTION_GATT_DISCONNECTED".equals(action)) {
                // 断开连接
                showBindOrUnbind(0);
            }
        }
    };

    /**
     * The first three actions are plain strings that must exactly match what the sender
     * broadcasts. The fourth is the system Bluetooth state change.
     */
    private IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BluetoothLeService.ACTION_GATT_CONNECTED");
        intentFilter.addAction("BluetoothLeService.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("BluetoothLeService.ACTION_DATA_AVAILABLE");
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intentFilter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mContext is still null if onResume never ran, and then unregistering is skipped.
        if (mContext != null && mGattUpdateReceiver != null)
            mContext.unregisterReceiver(mGattUpdateReceiver);
    }

    public static final String CLOSEBLE_DEVICE = "BracletFragment.CLOSEBLE_DEVICE";
    public static final String SEND_STEPS = "BracletFragment.SEND_STEPS";
    /**
     * Static, so one timer is shared by all instances of this fragment and outlives any single
     * one.
     */
    private static Timer bigTimer;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_SEARCH) {
            if (resultCode == Activity.RESULT_OK) {
                // The device is read back from DeviceUtil rather than from the result intent, so
                // this depends on the bind activity having saved it first.
                hashMap = DeviceUtil.getDeviceData(mContext);
                mstrSelBLEName = hashMap.get("devicename");
                mstrSelBLEAddress = hashMap.get("deviceaddress");
                LogUtil.i(TAG, mstrSelBLEAddress + "");
                LogUtil.i(TAG, mstrSelBLEName + "");
                // With an empty address nothing is broadcast and the layout stays unchanged.
                if (!TextUtils.isEmpty(mstrSelBLEAddress)) {
                    getActivity().sendBroadcast(new Intent("CONNECT_DEVICE_BROADCAT"));
                    App.isConnecting = true;
                    // The layout switch goes through mHandler as a CONNECT_DEVICE message, so it
                    // runs after this callback returns. The info layout therefore appears while
                    // still connecting, before any connect broadcast.
                    Message mse = mHandler.obtainMessage(CONNECT_DEVICE);
                    mHandler.sendMessage(mse);
                }
            }
        }

    }

    private static final int REQUEST_SEARCH = 5;
    private static final int CONNECT_DEVICE = 6;
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case CONNECT_DEVICE:
                    // 操作UI
                    showBindOrUnbind(1);
                    break;

            }
            // Returning true marks every message as handled, including unknown what values.
            return true;
        }
    });

    public void showBindOrUnbind(int flag) {
        // A flag of 0 shows the bind prompt and hides the device info; any other value does the
        // reverse and fills the info from the fields.
        if (flag == 0) {
            tv_deviceUnblind.setVisibility(View.VISIBLE);
            btn_bind.setVisibility(View.VISIBLE);

            ll_deviceInfo.setVisibility(View.GONE);
            tv_deviceName.setVisibility(View.GONE);
            tv_deviceMac.setVisibility(View.GONE);
            tv_deviceVersion.setVisibility(View.GONE);
            tv_deviceBattery.setVisibility(View.GONE);
            tv_unBindYourD.setVisibility(View.GONE);

        } else {
            tv_deviceUnblind.setVisibility(View.GONE);
            btn_bind.setVisibility(View.GONE);

            ll_deviceInfo.setVisibility(View.VISIBLE);
            tv_deviceName.setVisibility(View.VISIBLE);
            tv_deviceMac.setVisibility(View.VISIBLE);
            tv_deviceVersion.setVisibility(View.VISIBLE);
            tv_deviceBattery.setVisibility(View.VISIBLE);
            tv_unBindYourD.setVisibility(View.VISIBLE);

            tv_deviceName.setText(mstrSelBLEName);
            tv_deviceMac.setText(mstrSelBLEAddress);
            // Without a cached version, only the label is shown.
            if (versionName == null) {
                tv_deviceVersion.setText(getText(R.string.text_version));
            } else {
                tv_deviceVersion.setText(getText(R.string.text_version) + "" + versionName);
            }
            LogUtil.d("batt","battery="+battery);
            // Null means the battery was never stored and empty means an unbind cleared it; both
            // show an empty bar.
            if (battery == null || "".equals(battery)) {
                batteryView.setProgress(0);
                tv_deviceBattery.setText("");
            } else {
                // Integer.valueOf throws NumberFormatException for a non-numeric string. The
                // receiver in this class stores only String.valueOf of an Integer under this key.
                batteryView.setProgress(Integer.valueOf(battery));
                tv_deviceBattery.setText(battery + "%");
            }
        }
    }

}
