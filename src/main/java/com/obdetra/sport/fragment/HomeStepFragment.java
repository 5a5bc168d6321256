/*
 * Shows today's step count, distance, calories and activity time from a connected wearable, with a
 * ring showing progress toward the user's step target. StepsReceiver catches device data
 * broadcasts and posts the decoded steps and calories to handler. Handler updates the views and
 * caches each value in device preferences, so intiView can restore them the next time the view is
 * created. Activity time comes from a server request in getDeviceActivityTime, which runs once ten
 * seconds after the view is made and then from a static Timer every ten minutes while the device
 * is connected. Pull-to-refresh asks for fresh step data by broadcasting ACTION_REFRESH_STEPDATA.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetra.sport.R;
import com.obdetra.sport.activity.StaticsStepActivity;
import com.obdetra.sport.application.App;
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

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HomeStepFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Filled in intiView; getDeviceActivityTime reads its "deviceaddress" entry as the wearId, so
     * intiView must run before any fetch.
     */
    private HashMap<String, String> hashMap;
    private SwipeRefreshLayout srl_listview;
    private TextView tv_listview;

    private RoundProgressBar roundProgressBar;
    private int targetSteps;
    private TextView tv_stepTarget_num;
    private TextView tvStaticsStep;
    private TextView tvStepNum;
    private TextView tvDistance;
    private TextView tvCalorie;
    private TextView tvHour;
    /**
     * Steps times 0.7, kept from the last GET_STEPS message.
     */
    private double distance;
    /**
     * Written by the network callback in getDeviceActivityTime and read by handler on
     * GET_ACTIVITY_TIME, so it must be set before that message is sent.
     */
    private double activityTime;
    private StepsReceiver stepsReceiver;
    /**
     * Message codes handled by handler: GET_STEPS and GET_CAL carry an Integer in obj, while
     * GET_ACTIVITY_TIME carries nothing and uses the activityTime field.
     */
    private static final int GET_STEPS=0;
    private static final int GET_CAL=1;
    private static final int  GET_ACTIVITY_TIME = 2;

    private JSONObject object;

    /**
     * Static, so all instances share one timer and task. onCreateView creates them only when null,
     * and onDestroy cancels and clears both so the next creation starts a new schedule.
     */
    private static Timer activityTimeTimer;
    private static TimerTask activityTimeTask;

    /**
     * Sent by onRefresh when the user pulls to refresh.
     */
    public static final String ACTION_REFRESH_STEPDATA = "HOMESTEPFRAGMENT.ACTION_REFRESH_STEPDATA";

    /**
     * Second stage of pull-to-refresh, posted 2000 ms after onRefresh: shows the refreshed text
     * and stops the spinner, then mComplete hides the label 500 ms later, 2.5 s after the pull.
     */
    private Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            tv_listview.setText(App.getContextObject().getResources().getString(R.string.refreshed));
            srl_listview.setRefreshing(false);
            handler.postDelayed(mComplete, 500);
        }
    };
    private Runnable mComplete = new Runnable() {

        @Override
        public void run() {
            tv_listview.setVisibility(View.GONE);
        }
    };


    /**
     * Runs on the main thread, so values from the receiver and from the network callback reach the
     * views here. Each case also saves its value to preferences for intiView to restore.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_STEPS:
                    int steps = (int) msg.obj;
                    DeviceUtil.setPreferences(getActivity(), "STEPS",String.valueOf(steps));
                    tvStepNum.setText(String.valueOf(steps));
                    // Example: 1000 steps give 700.0, shown as 700; 1001 steps give 700.7, which
                    // rounds to 701.
                    distance = steps * 0.7;
                    int dis = (int)Math.round(distance);
                    DeviceUtil.setPreferences(getActivity(), "DISTANCE", String.valueOf(dis));
                    tvDistance.setText(dis + "");

                    // Reads back the STEPS preference just written, so progress equals the step
                    // count as a double, measured against the targetSteps maximum set in intiView.
                    roundProgressBar.setProgress(Double.valueOf(DeviceUtil.getPreferences(getActivity(),"STEPS",null)));
                    break;
                case GET_CAL:
                    int cal = (int) msg.obj;
                    DeviceUtil.setPreferences(getActivity(), "CAL", String.valueOf(cal));
                    tvCalorie.setText(cal + "");
                    break;
                case GET_ACTIVITY_TIME:
                    tvHour.setText(String.valueOf(activityTime));
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The views must be bound before the receiver is registered, because a broadcast posts to
        // handler, which writes into these views.
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_home_step, container, false);
        intiView(viewGroup);
        initBroadcastReceiver();

        // One-off fetch 10 s after creation, so activity time appears before the timer's first run
        // at 20 s. It is skipped if the device is not connected at that moment.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (App.mConnected)
                    getDeviceActivityTime();
            }
        },10*1000);

        // The task is only created when none exists, and it checks App.mConnected on each run. The
        // timer starts it 20 s after creation and then every 600,000 ms, which is ten minutes.
        if (activityTimeTask == null)
        activityTimeTask = new TimerTask() {
            @Override
            public void run() {
                if (App.mConnected)
                    getDeviceActivityTime();
            }
        };

        if (activityTimeTimer == null) {
            activityTimeTimer = new Timer();
            activityTimeTimer.schedule(activityTimeTask, 20*1000, 10 * 60 * 1000);
        }
        return viewGroup;
    }

    /**
     * Binds the views, applies the asset font and sets the ring's maximum to the target step
     * count. It then restores the cached values, each only when present, so a first launch shows
     * the layout defaults and an empty ring.
     */
    public void intiView(View view) {
        hashMap = DeviceUtil.getDeviceData(getActivity());
        srl_listview = (SwipeRefreshLayout) view.findViewById(R.id.srl_listview);
        srl_listview.setOnRefreshListener(this);
        tv_listview = (TextView) view.findViewById(R.id.tv_listview);

        targetSteps = UserSP.getSportTargetStep(getActivity());
        roundProgressBar = (RoundProgressBar)view.findViewById(R.id.round_progressbar_step);
        tv_stepTarget_num = (TextView)view.findViewById(R.id.tv_stepTarget_num);
        tvStaticsStep = (TextView) view.findViewById(R.id.tv_statics_step);

        tvStepNum = (TextView)view.findViewById(R.id.tv_step_num);
        tvDistance = (TextView)view.findViewById(R.id.tv_distance);
        tvCalorie = (TextView)view.findViewById(R.id.tv_calorie);

        tvHour = (TextView)view.findViewById(R.id.tv_hour);



        Typeface typeface =Typeface.createFromAsset(getActivity().getAssets(),"fonts/TT0248M_.ttf");

        tvStepNum.setTypeface(typeface);
        tvDistance.setTypeface(typeface);tvCalorie.setTypeface(typeface);tvHour.setTypeface(typeface);

        tv_stepTarget_num.setText(String.valueOf(targetSteps));
        tvStaticsStep.setOnClickListener(this);
        roundProgressBar.setMax(targetSteps);
        roundProgressBar.setProgress(0.0);

        // Handler writes STEPS and DISTANCE together, so checking STEPS alone stands for both.
        if(DeviceUtil.getPreferences(getActivity(),"STEPS",null) != null)
        {
            tvStepNum.setText(DeviceUtil.getPreferences(getActivity(),"STEPS",null));
            tvDistance.setText(DeviceUtil.getPreferences(getActivity(),"DISTANCE",null));
            roundProgressBar.setProgress(Double.valueOf(DeviceUtil.getPreferences(getActivity(),"STEPS",null)));
        }
        if(DeviceUtil.getPreferences(getActivity(),"CAL",null) != null)
        {
            tvCalorie.setText(DeviceUtil.getPreferences(getActivity(), "CAL", null));
        }
        if(DeviceUtil.getPreferences(getActivity(),"ACTIVITY_TIME",null) != null)
        {
            tvHour.setText(DeviceUtil.getPreferences(getActivity(), "ACTIVITY_TIME", null));
        }

    }

    /**
     * Registered on the host activity rather than on the fragment, so it stays active until
     * onDestroy unregisters it there.
     */
    public void initBroadcastReceiver() {
        stepsReceiver = new StepsReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("BluetoothLeService.ACTION_DATA_AVAILABLE");
        getActivity().registerReceiver(stepsReceiver,filter);

    }


    /**
     * Returns at once when there is no network. userId is added only when a user is stored. The
     * token is computed from the parameters present at that moment, which covers userId and
     * phoneId but not wearId, added afterward, so this order must be kept.
     */
    public void getDeviceActivityTime() {
        if (!NetworkManager.isNetworkAvailable(App.getContextObject()))
            return;
        RequestParams params = new RequestParams("https://api.example/app/step/getStaticsOfToday");
        UserInfo userInfo = UserSP.getUserInfo(App.getContextObject());
        if (userInfo != null) {
            params.addQueryStringParameter("userId", String.valueOf(userInfo.getId()));
            LogUtil.d("HomeStepFragment","userId=" +userInfo.getId());
        }
        params.addQueryStringParameter("phoneId", PhoneUtil.getAndroidID(App.getContextObject()));
        params.addQueryStringParameter("token", StringUtil.getEncryptionContent(params));
        params.addQueryStringParameter("wearId",hashMap.get("deviceaddress"));
        x.http().post(params,new Callback.CommonCallback<String>()
        {

            @Override
            public void onSuccess(String result)  {
                Log.d("uuuuHome","result=" + result);
                try {
                   // Example: an activityTime of 3600 becomes 60.0, which is passed to
                   // DateUtil.getMinToHour. Any parse error, such as a missing "data" or a
                   // non-numeric value, is caught and printed, and the shown value is left
                   // unchanged.
                   object  = new JSONObject(result).getJSONObject("data");
                    if(object.toString() != null)
                    {
                        activityTime =  DateUtil.getMinToHour(Double.parseDouble(object.get("activityTime").toString()) / 60);
                        handler.sendEmptyMessage(GET_ACTIVITY_TIME);
                        DeviceUtil.setPreferences(getActivity(), "ACTIVITY_TIME", String.valueOf(activityTime));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Failures and cancellations are ignored, and the next timer run tries again.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }
        });
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_statics_step:
                Intent intent = new Intent();
                intent.setClass(getActivity(), StaticsStepActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * When the device is disconnected, it stops the spinner at once and shows a toast. Otherwise
     * it broadcasts the refresh request and starts the staged refreshing and refreshed label
     * sequence.
     */
    @Override
    public void onRefresh() {
        if(!App.mConnected)
        {
            srl_listview.setRefreshing(false);
            Toast.makeText(getActivity(),getResources().getString(R.string.device_disconncet),Toast.LENGTH_SHORT).show();
            return;
        }

        getActivity().sendBroadcast(new Intent(ACTION_REFRESH_STEPDATA));
        tv_listview.setVisibility(View.VISIBLE);
        tv_listview.setText(getResources().getString(R.string.refreshing));
        handler.postDelayed(mRefresh, 2000);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreateView. The static timer and task are
        // cancelled and set to null so that a later onCreateView schedules a new timer instead of
        // reusing the cancelled one.
        getActivity().unregisterReceiver(stepsReceiver);
        if (activityTimeTimer != null) {
            activityTimeTimer.cancel();
            activityTimeTimer = null;
        }
        if (activityTimeTask != null) {
            activityTimeTask.cancel();
            activityTimeTask = null;
        }
    }

    /**
     * Decodes device data broadcasts and forwards steps and calories to handler as separate
     * messages.
     */
    class StepsReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("BluetoothLeService.ACTION_DATA_AVAILABLE"))
            {
                byte[] stepData = intent.getByteArrayExtra("BluetoothLeService.EXTRA_DATA");
                // Only 17-byte packets are decoded, and packets of any other length are ignored.
                if(stepData.length == 17)
                {
                    List<Integer> unsignedByte = DataHandlerUtils.bytesToArrayList(stepData);

                    // A fifth byte of 0x51 selects this packet type. Steps are read from indexes
                    // 6–8 and calories from 9–11, each big-endian. For example, bytes 0x00, 0x03,
                    // 0xE8 give 3·256+232 = 1000. The ORs assume each list value lies in 0–255.
                    if(unsignedByte.get(4) == 0x51 ) //运动数据
                    {
                        // three bytes, big-endian
                        int steps = (unsignedByte.get(6) << 16) | (unsignedByte.get(7) << 8) | unsignedByte.get(8);
                        Message msg1 = handler.obtainMessage();
                        msg1.what = GET_STEPS;
                        msg1.obj = steps;
                        handler.sendMessage(msg1);
                        // Same three-byte big-endian layout as the steps value, read from indexes
                        // 9–11.
                        int calorie = (unsignedByte.get(9) << 16) | (unsignedByte.get(10) << 8) | unsignedByte.get(11);
                        Message msg2 = handler.obtainMessage();
                        msg2.what = GET_CAL;
                        msg2.obj = calorie;
                        handler.sendMessage(msg2);
                    }

                }

            }

        }
    }
}
