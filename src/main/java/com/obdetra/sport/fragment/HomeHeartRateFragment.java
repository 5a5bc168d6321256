/*
 * Shows live heart-rate readings from a Bluetooth band as a number and a waveform. Tapping the
 * frame toggles testing and, when App.mConnected is true, tells CommandManager to start or stop
 * measuring. A receiver registered on the activity filters data broadcasts and posts valid
 * readings to a Handler, which appends them to values and updates the views. values and testing
 * survive recreation through the saved-state bundle. On destroy the last 50 readings go to a
 * preferences cache, which initData reads back on a fresh start.
 */
package com.obdetra.sport.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetra.sport.R;
import com.obdetra.sport.activity.StaticsHeartActivity;
import com.obdetra.sport.application.App;
import com.obdetra.sport.bean.bluetoothdevice.CommandManager;
import com.obdetra.sport.db.service.HeartRateService;
import com.obdetra.sport.utils.DataHandlerUtils;
import com.obdetra.sport.utils.DeviceUtil;
import com.obdetra.sport.view.WaveformView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HomeHeartRateFragment extends BaseFragment implements View.OnClickListener {

    private final String TAG = "HomeHeartRateFragment";

    private WaveformView waveformView;
    private CommandManager manager;
    private RateHeartBroadCast rateHeartBroadCast;
    private TextView tv_tongji_heart;
    private TextView tvNumber;
    private TextView tvOption;
    private View viewFrame;
    private boolean testing = false;
    private ArrayList<Integer> values;
    private HeartRateService heartRateService;
    private Gson gson;
    /**
     * Counts invalid readings. The wear-band toast shows only while this is below 2, so at most
     * twice, and the count is never reset during the fragment's life.
     */
    int toastNum = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_home_heart_rate, container, false);
        initView(view);

        //创建自定义字体
        Typeface typeface = Typeface.createFromAsset( getActivity().getAssets(),"fonts/TT0248M_.ttf");
        //设置文本字体
        tvNumber.setTypeface(typeface);

        // 创建 GSON
        gson = new Gson();
        // Registered here and unregistered in onDestroy, so broadcasts arrive for the whole life
        // of the fragment; onReceive drops them while testing is off.
        initBroadcastReceiver();
        // 创建service
        heartRateService = new HeartRateService();
        // 数据初始化
        initData(savedInstanceState);
        return view;
    }

    /**
     * 数据初始化
     *
     * @param savedInstanceState
     */
    private void initData(Bundle savedInstanceState) {
        // A bundle takes priority over the cache and also restores testing. On the cache path
        // testing stays false.
        if (savedInstanceState != null) {
            values = savedInstanceState.getIntegerArrayList("values");
            testing = savedInstanceState.getBoolean("testing", false);
        } else {
            String cacheResult = DeviceUtil.getPreferences(getContext(), "heartRateCache", null);
            if (cacheResult != null) {
                Type type = new TypeToken<List<Integer>>() {
                }.getType();
                values = gson.fromJson(cacheResult, type);
            }
        }
        setTestingTest();
        // Covers a missing cache, a missing bundle entry, or cached JSON that parses to null, so
        // values is non-null from here on for the handler and cacheData.
        if (values == null) {
            values = new ArrayList<>();
        }
        // For example, a cached [72, 75, 80] shows 80, and an empty list shows "--".
        if (values.size() > 0) {
            tvNumber.setText(String.valueOf(values.get(values.size() - 1)));
        } else {
            tvNumber.setText("--");
        }
        waveformView.setValues(values);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntegerArrayList("values", values);
        outState.putBoolean("testing", testing);
    }

    /**
     * 初始化广播接收者
     */
    public void initBroadcastReceiver() {
        rateHeartBroadCast = new RateHeartBroadCast();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BluetoothLeService.ACTION_DATA_AVAILABLE");
        getActivity().registerReceiver(rateHeartBroadCast, intentFilter);
    }

    /**
     * 初始化view
     *
     * @param view
     */
    public void initView(View view) {
        manager = CommandManager.getInstance(getContext());
        tv_tongji_heart = (TextView) view.findViewById(R.id.tv_tongji_heart);
        waveformView = (WaveformView) view.findViewById(R.id.waveformView);
        tvNumber = (TextView) view.findViewById(R.id.tv_number);
        tvOption = (TextView) view.findViewById(R.id.tv_option);
        viewFrame = view.findViewById(R.id.view_frame);

        tv_tongji_heart.setOnClickListener(this);
        viewFrame.setOnClickListener(frameOnClickListener);
        waveformView.setMaxValue(120);
        waveformView.setMinValue(50);
    }

    private void setTestingTest() {
        if (testing) {
            tvOption.setText(getResources().getString(R.string.btn_click_stop_test));
        } else {
            tvOption.setText(getResources().getString(R.string.btn_click_test));
        }
    }

    /**
     * 插入新数据
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Only what == 2 is handled. obj carries the boxed reading set by RateHeartBroadCast,
            // and the cast unboxes it.
            if (message.what == 2) {
                int heartValue = (int) message.obj;
                values.add(heartValue);
                tvNumber.setText(String.valueOf(heartValue));
                waveformView.addValue(heartValue);
            }
        }
    };
    View.OnClickListener frameOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // testing flips even when no band is connected. The label changes and incoming data is
            // gated by the flag, but no command is sent.
            if (testing) {
                testing = false;
                // 测试心率停止
                if (App.mConnected) {
                    manager.testRateHeart(0);
                }
                waveformView.setStopMoving();
            } else {
                testing = true;
                //点击测试按钮
                if (App.mConnected) {
                    manager.testRateHeart(1);
                }
            }
            setTestingTest();
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_tongji_heart) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), StaticsHeartActivity.class);
            startActivity(intent);
        }
    }

    // 广播接受者
    class RateHeartBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BluetoothLeService.ACTION_DATA_AVAILABLE")) {
                byte[] buffer = intent
                        .getByteArrayExtra("BluetoothLeService.EXTRA_DATA");
                // Packets of any other length are ignored before positions 4 and 6 are read.
                if (buffer.length != 7) {
                    return;
                }
                List<Integer> rateHeartlist = DataHandlerUtils.bytesToArrayList(buffer);
                // 第四位（从0开始），132为心跳值返回标识
                if (rateHeartlist.get(4).intValue() != 132) {
                    return;
                }
                // Heart-rate packets are dropped while not testing, so stopping the test freezes
                // values and the number shown.
                if (!testing) {
                    return;
                }
                // An invalid value only counts toward toastNum. A valid one is sent through
                // handler, so values and the views change in handleMessage.
                int vlotageRate = rateHeartlist.get(6).intValue();
                if (vlotageRate == 0 || vlotageRate == 0xFF) {//无有效心率值，提示佩戴手环
                    if (toastNum < 2) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.wear_bracelet), Toast.LENGTH_SHORT).show();
                    }
                    toastNum++;
                } else {
                    Message message = new Message();
                    message.what = 2;
                    message.obj = vlotageRate;
                    handler.sendMessage(message);
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        // The receiver is unregistered before caching, so no further broadcasts reach it while
        // values is saved.
        getActivity().unregisterReceiver(rateHeartBroadCast);
        cacheData();
        super.onDestroy();
    }

    /**
     * Keeps at most the last 50 readings: with 73 values, subList(23, 73) stores the readings at
     * indices 23 to 72. A null or empty list returns early and leaves any earlier cache untouched.
     */
    private void cacheData() {
        if (values == null || values.size() == 0) {
            return;
        }
        List<Integer> saveList = values;
        if (values.size() > 50) {
            saveList = values.subList(values.size() - 50, values.size());
        }
        DeviceUtil.setPreferences(getContext(), "heartRateCache", gson.toJson(saveList));
    }
}
