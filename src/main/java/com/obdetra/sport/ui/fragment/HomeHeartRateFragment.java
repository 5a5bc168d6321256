/*
 * Shows live heart-rate readings from a connected bracelet as a number and a waveform, and lets
 * the user start or stop a measurement by tapping a frame. A tap checks that the bracelet saved in
 * BleBraceletSP (reloaded on every resume) is connected, then sends a start or stop command
 * through CmdHelper and flips the testing flag. Readings arrive as broadcasts on the activity and
 * are appended to a list capped at 100 values. That list is written to preferences when the view
 * is destroyed and read back when it is created, and onPause stops a running measurement.
 */
package com.obdetra.sport.ui.fragment;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.calrotra.walle.ble.utils.BleUtil;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.BleBracelet;
import com.obdetra.sport.ble.helper.CmdHelper;
import com.obdetra.sport.sp.BleBraceletSP;
import com.obdetra.sport.ui.activity.StaticsHeartActivity;
import com.obdetra.sport.utils.ContextUtil;
import com.obdetra.sport.utils.DeviceUtil;
import com.obdetra.sport.view.WaveformView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;

public class HomeHeartRateFragment extends BaseFragment implements View.OnClickListener {
    private TextView tv_tongji_heart;
    private WaveformView waveformView;
    private TextView tvNumber;
    private TextView tvOption;
    private View viewFrame;
    private RateHeartBroadCast rateHeartBroadCast;
    /**
     * True between a start command and a stop command; it drives the tvOption label and the
     * direction of the tap toggle.
     */
    private boolean testing = false;
    private Gson gson;
    /**
     * Holds the most recent valid readings, oldest first, at most 100; this is the list cached to
     * preferences.
     */
    private ArrayList<Integer> values;

    /**
     * Counts invalid readings, so the wear-bracelet toast appears at most twice per fragment
     * instance.
     */
    int toastNum = 0;

    BleBracelet bleBracelet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_home_heart_rate, container, false);
        initView(rootView);
        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/TT0248M_.ttf");
        tvNumber.setTypeface(typeFace);
        gson = new Gson();
        // The receiver is registered on the activity here and unregistered in onDestroyView, so
        // each view creation pairs with one destroy.
        initBroadcastReceiver();
        initData(savedInstanceState);
        return rootView;
    }

    private void initData(Bundle savedInstanceState) {
        // The cache is the JSON list of integers written by cacheData; a missing cache, or one
        // that parses to null, falls back to an empty list.
        String cache = DeviceUtil.getPreferences(getContext(), "heartRateCache", null);
        if (cache != null) {
            values = gson.fromJson(cache, new TypeToken<List<Integer>>() {
            }.getType());
        }
        if (values == null) {
            values = new ArrayList<>();
        }
        if (values.size() > 0) {
            // Shows the latest reading, or "--" when there is none.
            tvNumber.setText(String.valueOf(values.get(values.size() - 1)));
        } else {
            tvNumber.setText("--");
        }
        // The waveform gets its own copy, so the receiver must add each new reading to both values
        // and the view.
        waveformView.setValues(new ArrayList<>(values));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntegerArrayList("values", values);
        outState.putBoolean("testing", testing);
    }

    public void initBroadcastReceiver() {
        rateHeartBroadCast = new RateHeartBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obdetra.sport.action.receive.measurement.hr.success");
        getActivity().registerReceiver(rateHeartBroadCast, intentFilter);
    }

    public void initView(View view) {
        tv_tongji_heart = (TextView) view.findViewById(R.id.tv_tongji_heart);
        waveformView = (WaveformView) view.findViewById(R.id.waveformView);
        tvNumber = (TextView) view.findViewById(R.id.tv_number);
        tvOption = (TextView) view.findViewById(R.id.tv_option);
        viewFrame = view.findViewById(R.id.view_frame);
        tv_tongji_heart.setOnClickListener(this);
        viewFrame.setOnClickListener(frameOnClickListener);
        // Fixes the waveform's vertical range to 50 to 120.
        waveformView.setMaxValue(120);
        waveformView.setMinValue(50);
    }

    View.OnClickListener frameOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no saved bracelet or no connection, this shows a toast and does nothing,
            // leaving testing unchanged.
            if (bleBracelet == null || BleUtil.getConnectStatus(getContext()) != BluetoothProfile.STATE_CONNECTED) {
                ContextUtil.showToastShort(getActivity(), R.string.toast_please_connnet_bracelet);
                return;
            }
            if (testing) {
                stopTesting();
            } else {
                startTesting();
            }
        }
    };

    private void stopTesting() {
        // Without a bracelet or a connection this returns early and testing stays as it was.
        // onPause calls it every time, whether or not a test is running.
        if (bleBracelet == null || BleUtil.getConnectStatus(getContext()) != BluetoothProfile.STATE_CONNECTED) {
            return;
        }
        testing = false;
        CmdHelper.measurementHR(getContext(), bleBracelet.getName(), false);
        waveformView.setStopMoving();
        refreshText();
    }

    private void startTesting() {
        if (bleBracelet == null || BleUtil.getConnectStatus(getContext()) != BluetoothProfile.STATE_CONNECTED) {
            return;
        }
        // 3: the bracelet is currently syncing
        if (app.getBleStatus() == 3) {
            ContextUtil.showToastShort(getActivity(), R.string.toast_syncing_please_try_agin_after);
            return;
        }
        // The flag is set before the command is sent, so refreshText shows the stop label right
        // away.
        testing = true;
        CmdHelper.measurementHR(getContext(), bleBracelet.getName(), true);
        refreshText();
    }

    private void refreshText() {
        if (testing) {
            tvOption.setText(getResources().getString(R.string.btn_click_stop_test));
        } else {
            tvOption.setText(getResources().getString(R.string.btn_click_test));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tongji_heart:
                Intent intent = new Intent();
                intent.setClass(getActivity(), StaticsHeartActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        LogUtil.d("onDestroyView");
        // The unregister pairs with the register in initBroadcastReceiver and runs before the list
        // is cached.
        getActivity().unregisterReceiver(rateHeartBroadCast);
        cacheData();
        super.onDestroyView();
    }

    private void cacheData() {
        // An empty list is not written, so an earlier non-empty cache is kept.
        if (values == null || values.size() == 0) {
            return;
        }
        DeviceUtil.setPreferences(getContext(), "heartRateCache", gson.toJson(values));
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d("onPause");
        stopTesting();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on each resume, so a bracelet saved or removed elsewhere is seen by the next
        // tap.
        bleBracelet = BleBraceletSP.getBleBracelet(getContext());
        refreshText();
    }

    class RateHeartBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.obdetra.sport.action.receive.measurement.hr.success".equals(action)) {
                int rate = intent.getIntExtra("heartRate", 0);
                // 不要显示错误数据
                if (rate == 0 || rate == 255) {
                    // Readings of 0 or 255 are not shown, and 0 is also what a missing extra
                    // yields. The toast appears only for the first two such readings, while
                    // toastNum keeps counting.
                    if (toastNum < 2) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.wear_bracelet), Toast.LENGTH_SHORT).show();
                    }
                    toastNum++;
                } else {
                    // Keeps at most 100 readings: at 100 the oldest is removed before the new one
                    // is added, so the size goes 100, then 99, then back to 100.
                    if (values.size() >= 100) {
                        values.remove(0);
                    }
                    values.add(rate);
                    tvNumber.setText(String.valueOf(rate));
                    // The waveform has its own copy from initData, so it is fed the same reading
                    // separately.
                    waveformView.addValue(rate);
                }
            }
        }
    }
}
