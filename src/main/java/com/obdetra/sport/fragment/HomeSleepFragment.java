/*
 * Shows one night's sleep as total, deep and light hours and minutes, plus a round progress bar
 * measured in minutes against a maximum of 480. On creation it first fills the views from values
 * cached in preferences. Opened at or after noon, it asks a web service for yesterday's
 * statistics. Before noon, 17-byte Bluetooth broadcasts whose fifth value is 81 supply the
 * figures. Both update paths write the same preference keys and pass display work to the handler
 * by message: the receiver leaves the decoded packet in datas for what 0, and the network callback
 * leaves the split times in int fields for what 1.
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
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.activity.StaticsSleepActivity;
import com.obdetra.sport.bean.UserInfo;
import com.obdetra.sport.sp.UserSP;
import com.obdetra.sport.utils.DataHandlerUtils;
import com.obdetra.sport.utils.DateUtil;
import com.obdetra.sport.utils.DeviceUtil;
import com.obdetra.sport.utils.LogUtil;
import com.obdetra.sport.utils.NetworkManager;
import com.obdetra.sport.utils.PhoneUtil;
import com.obdetra.sport.utils.RoundProgressBar;
import com.obdetra.sport.utils.StringUtil;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HomeSleepFragment extends Fragment implements View.OnClickListener{

    private TextView tvTimeHour;
    private TextView tvTimeMinute;
    private TextView tvDeepSleepHour;
    private TextView tvDeepSleepMinute;
    private TextView tvLightSleepHour;
    private TextView tvLightSleepMinute;
    /**
     * Holds the most recent sleep packet decoded by SleepReceiver; handler case 0 reads indices 12
     * to 15 from it, so it must be set before message 0 is sent.
     */
    List<Integer> datas;
    private RoundProgressBar roundProgressBar;
    private TextView tv_time_hour,tv_time_minute;
    private JSONObject object;
    private TextView tv_tongji_sleep;
    Calendar now;
    private SleepReceiver sleepReceiver;
    /**
     * Stays -1 until initView reads the clock; onCreateView compares it with 12 to choose the
     * network path, and SleepReceiver refreshes it on each broadcast.
     */
    private int currentHour = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view= (ViewGroup) inflater.inflate(R.layout.fragment_home_sleep, container,false);
        initView(view);
        Typeface mFace = Typeface.createFromAsset(getActivity().getAssets(),"fonts/TT0248M_.ttf");
        tvTimeHour.setTypeface(mFace);
        tvTimeMinute.setTypeface(mFace);
        tvDeepSleepHour.setTypeface(mFace);
        tvDeepSleepMinute.setTypeface(mFace);
        tvLightSleepHour.setTypeface(mFace);
        tvLightSleepMinute.setTypeface(mFace);
        // Cached values go on screen first so the views are not blank while a request or packet is
        // pending; it relies on initView having found the views.
        setSleepData();
        initBroadcastReceiver();
        // Before noon no request is made and the display changes only through SleepReceiver, which
        // ignores packets from noon onward.
        if(currentHour >= 12){
            getSleepDataFromNetwork();
        }
        return view;
    }

    public void initView(View v){
        tv_tongji_sleep = (TextView) v.findViewById(R.id.tv_tongji_sleep);
        tvTimeHour = (TextView) v.findViewById(R.id.tv_time_hour);
        tvTimeMinute = (TextView) v.findViewById(R.id.tv_time_minute);
        tvDeepSleepHour = (TextView) v.findViewById(R.id.tv_sleepdeep_hour_num);
        tvDeepSleepMinute = (TextView) v.findViewById(R.id.tv_deep_sleep_minute);
        tvLightSleepHour = (TextView) v.findViewById(R.id.tv_sleeplight_hour_num);
        tvLightSleepMinute = (TextView) v.findViewById(R.id.tv_light_sleep_minute);
        // Uses the same ids as tvTimeHour and tvTimeMinute, so both field pairs refer to the same
        // two TextViews and either pair can be written.
        tv_time_hour = (TextView) v.findViewById(R.id.tv_time_hour);
        tv_time_minute = (TextView) v.findViewById(R.id.tv_time_minute);
        tv_tongji_sleep.setOnClickListener(this);
        roundProgressBar = (RoundProgressBar) v.findViewById(R.id.round_progressbar_step);
        // Progress is in minutes, so 480 corresponds to eight hours; a night of 5 h 15 is passed
        // in as 315.
        roundProgressBar.setMax(480);
        roundProgressBar.setProgress(0.0);

        now = Calendar.getInstance();
        currentHour = now.get(Calendar.HOUR_OF_DAY);
    }

    public void setSleepData(){
        // Both update paths write all seven keys together, so a stored LIGHT_HOUR is taken to mean
        // the other keys, including SLEEP_TIME parsed below, are stored as well.
        if(DeviceUtil.getPreferences(getActivity(),"LIGHT_HOUR",null) != null){

            tvDeepSleepHour.setText(DeviceUtil.getPreferences(getActivity(),"DEEP_HOUR",null));
            tvDeepSleepMinute.setText(DeviceUtil.getPreferences(getActivity(),"DEEP_MINUTES",null));
            tvLightSleepHour.setText(DeviceUtil.getPreferences(getActivity(),"LIGHT_HOUR",null));
            tvLightSleepMinute.setText(DeviceUtil.getPreferences(getActivity(),"LIGHT_MINUTES",null));
            tv_time_hour.setText(DeviceUtil.getPreferences(getActivity(),"SLEEP_HOUR",null));
            tv_time_minute.setText(DeviceUtil.getPreferences(getActivity(), "SLEEP_MINUTE", null));
            roundProgressBar.setProgress(Double.parseDouble(DeviceUtil.getPreferences(getActivity(), "SLEEP_TIME",null)));
        }

    }

    public void getSleepDataFromNetwork(){
        if (!NetworkManager.isNetworkAvailable(getActivity())) {
            return;
        }
        // The query parameters are added one by one; getEncryptionContent receives the request
        // only after userId and phoneId, so its token is computed from whatever has been added by
        // that point.
        RequestParams requestParams = new RequestParams("https://sport.example/app/sleep/getStaticsSleepByYesterday");
        UserInfo userInfo = UserSP.getUserInfo(getActivity());
        // Without stored user info the request goes out with phoneId alone.
        if(userInfo != null){
            requestParams.addQueryStringParameter("userId",String.valueOf(userInfo.getId()));
        }
        requestParams.addQueryStringParameter("phoneId", PhoneUtil.getAndroidID(getActivity()));
        requestParams.addQueryStringParameter("token", StringUtil.getEncryptionContent(requestParams));
        // Only onSuccess acts; on error, cancellation or a bad response the cached values already
        // on screen stay as they are.
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                Log.d("uuuuSleep","result="+result);

                try {
                    // The body must hold a data object whose deepTime, shallowTime and totalTime
                    // parse as integers; a missing key or non-numeric value throws, is caught
                    // below, and nothing is stored or shown.
                    JSONObject json = new JSONObject(result);
                    object = json.getJSONObject("data");
                    LogUtil.d("time===",object.toString());

                    if(object.toString() != null){
                        deepHour = DateUtil.getHourByMinute(Integer.parseInt(object.get("deepTime").toString()));
                        deepMinutes = DateUtil.getMinuteByMinute(Integer.parseInt(object.get("deepTime").toString()));
                        lightHour = DateUtil.getHourByMinute(Integer.parseInt(object.get("shallowTime").toString()));
                        lightMinutes = DateUtil.getMinuteByMinute(Integer.parseInt(object.get("shallowTime").toString()));
                        totalHour = DateUtil.getHourByMinute(Integer.parseInt(object.get("totalTime").toString()));
                        totalMinutes = DateUtil.getMinuteByMinute(Integer.parseInt(object.get("totalTime").toString()));
                        // Kept whole as well as split, because setView passes it straight to the
                        // progress bar and it is cached as SLEEP_TIME.
                        totalSleepTime = Integer.parseInt(object.get("totalTime").toString());
                        // Written before the message so the next onCreateView can restore these
                        // numbers through setSleepData.
                        DeviceUtil.setPreferences(getActivity(),"LIGHT_HOUR",String.valueOf(lightHour));
                        DeviceUtil.setPreferences(getActivity(), "LIGHT_MINUTES", String.valueOf(lightMinutes));
                        DeviceUtil.setPreferences(getActivity(), "DEEP_HOUR", String.valueOf(deepHour));
                        DeviceUtil.setPreferences(getActivity(), "DEEP_MINUTES", String.valueOf(deepMinutes));
                        DeviceUtil.setPreferences(getActivity(), "SLEEP_HOUR", String.valueOf(totalHour));
                        DeviceUtil.setPreferences(getActivity(), "SLEEP_MINUTE", String.valueOf(totalMinutes));
                        DeviceUtil.setPreferences(getActivity(), "SLEEP_TIME", String.valueOf(totalSleepTime));
                        // Message 1 makes the handler call setView, which reads the fields just
                        // assigned above.
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    LogUtil.d("time===",e.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {}

            @Override
            public void onCancelled(Callback.CancelledException cex) {}

            @Override
            public void onFinished() {}
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_tongji_sleep){
            Intent intent = new Intent();
            intent.setClass(getActivity(), StaticsSleepActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Takes the hour from the clock on every broadcast, so a fragment left open past noon stops
     * accepting packets. A packet counts only if it is 17 bytes long and the value at index 4 is
     * 81.
     */
    class SleepReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            now = Calendar.getInstance();
            currentHour = now.get(Calendar.HOUR_OF_DAY);

            if (action.equals("BluetoothLeService.ACTION_DATA_AVAILABLE") && currentHour < 12) {

                byte[] dataBytes = intent.getByteArrayExtra("BluetoothLeService.EXTRA_DATA");
                if(dataBytes.length == 17){
                    datas = DataHandlerUtils.bytesToArrayList(dataBytes);

                    // 81 marks a sleep data packet
                    if(datas.get(4) == 81){
                        handler.sendEmptyMessage(0);
                    }
                }
            }
        }
    }

    /**
     * Registers against the hosting activity for the same action string that SleepReceiver tests;
     * onDestroy unregisters it from that activity.
     */
    public void initBroadcastReceiver(){
        sleepReceiver = new SleepReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BluetoothLeService.ACTION_DATA_AVAILABLE");
        getActivity().registerReceiver(sleepReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(sleepReceiver);
    }

    /**
     * Set by the network callback and read by setView; the handler's case 0 uses locals of the
     * same names and leaves these untouched.
     */
    private int deepHour;
    private int deepMinutes;
    private int lightHour;
    private int lightMinutes;
    private int totalHour;
    private int totalMinutes;
    private int totalSleepTime;

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the fragment.
     * what 0 is a Bluetooth packet in datas; what 1 is a network result in the int fields.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    // The packet carries light hours, light minutes, deep hours and deep minutes
                    // at indices 12 to 15, in that order.
                    int lightHour = datas.get(12);
                    int lightMinutes = datas.get(13);
                    int deepHour = datas.get(14);
                    int deepMinutes= datas.get(15);

                    // Carries whole hours out of the minute sum: light 3 h 40 plus deep 1 h 35
                    // gives 75 minutes, so the total is 5 h 15; exactly 60 gives one extra hour
                    // and 0 minutes. One carry is enough while each minute value is below 60,
                    // since the sum is then at most 118.
                    int totalSleepMinute = lightMinutes + deepMinutes;
                    int totalHour;
                    int totalMinutes;

                    if(totalSleepMinute > 60){
                        totalHour = lightHour + deepHour + 1;
                        totalMinutes = totalSleepMinute - 60;
                    }else if(totalSleepMinute == 60){
                        totalHour = lightHour + deepHour + 1;
                        totalMinutes = 0;
                    }else{
                        totalHour = lightHour + deepHour;
                        totalMinutes = totalSleepMinute;
                    }

                    tvDeepSleepHour.setText(""+deepHour);
                    tvDeepSleepMinute.setText(""+deepMinutes);
                    tvLightSleepHour.setText(""+lightHour);
                    tvLightSleepMinute.setText(""+lightMinutes);
                    tv_time_hour.setText(String.valueOf(totalHour));
                    tv_time_minute.setText(String.valueOf(totalMinutes));
                    // The total in minutes, e.g. 5 * 60 + 15 = 315 for the example above.
                    roundProgressBar.setProgress(totalHour*60+totalMinutes);

                    DeviceUtil.setPreferences(getActivity(),"LIGHT_HOUR",String.valueOf(lightHour));
                    DeviceUtil.setPreferences(getActivity(), "LIGHT_MINUTES", String.valueOf(lightMinutes));
                    DeviceUtil.setPreferences(getActivity(), "DEEP_HOUR", String.valueOf(deepHour));
                    DeviceUtil.setPreferences(getActivity(), "DEEP_MINUTES", String.valueOf(deepMinutes));
                    DeviceUtil.setPreferences(getActivity(), "SLEEP_HOUR", String.valueOf(totalHour));
                    DeviceUtil.setPreferences(getActivity(), "SLEEP_MINUTE", String.valueOf(totalMinutes));
                    // Stored as total minutes to match the number setSleepData parses and passes
                    // to the progress bar.
                    DeviceUtil.setPreferences(getActivity(), "SLEEP_TIME", String.valueOf(totalHour*60+totalMinutes));

                    break;
                case 1:
                    setView();
                    break;
            }
        }
    };

    /**
     * Unlike case 0 it does no carrying of its own; the hour and minute parts come already split
     * by DateUtil in the network callback.
     */
    public void setView(){
        tvDeepSleepHour.setText(""+deepHour);
        tvDeepSleepMinute.setText(""+deepMinutes);
        tvLightSleepHour.setText(""+lightHour);
        tvLightSleepMinute.setText(""+lightMinutes);
        tv_time_hour.setText(String.valueOf(totalHour));
        tv_time_minute.setText(String.valueOf(totalMinutes));
        roundProgressBar.setProgress(totalSleepTime);
    }

    public int getSleepMinutes(int hour,int minute){
        return 0;
    }
}
