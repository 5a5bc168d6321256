/*
 * Shows the sleep card of the home screen: deep, light and total sleep time, with the ring filled
 * by total minutes out of 480. Each onResume picks the source by the hour of day. Before noon it
 * shows the values stored for the bracelet; from noon on it asks the server for yesterday's sleep
 * statistics. While the fragment exists, a receiver also takes sleep counts broadcast for today,
 * stores them in the bracelet preferences and, before noon, draws them at once. All three paths
 * end in loadSleepView, which writes the text fields and the ring.
 */
package com.obdetra.sport.ui.fragment;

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

import com.obdetra.sport.R;
import com.obdetra.sport.bean.BleBracelet;
import com.obdetra.sport.bean.SleepYesterday;
import com.obdetra.sport.bean.UserInfo;
import com.obdetra.sport.bean.result.SleepYesterdayResult;
import com.obdetra.sport.sp.BleBraceletSP;
import com.obdetra.sport.sp.UserSP;
import com.obdetra.sport.ui.activity.StaticsSleepActivity;
import com.obdetra.sport.utils.ContextUtil;
import com.obdetra.sport.utils.DateUtil;
import com.obdetra.sport.utils.NetworkManager;
import com.obdetra.sport.utils.PhoneUtil;
import com.obdetra.sport.utils.RoundProgressBar;
import com.obdetra.sport.utils.StringUtil;
import com.google.gson.Gson;

import java.util.Calendar;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HomeSleepFragment extends BaseFragment implements View.OnClickListener {

    /**
     * tvTimeHour and tvTotalTimeHour are looked up by the same id, as are tvTimeMinute and
     * tvTotalTimeMinute, so each pair refers to one view.
     */
    private TextView tv_tongji_sleep,//
            tvTimeHour, tvTimeMinute,//
            tvDeepSleepHour, tvDeepSleepMinute,//
            tvLightSleepHour, tvLightSleepMinute, tvTotalTimeHour, tvTotalTimeMinute;

    private RoundProgressBar roundProgressBar;

    private SleepReceiver sleepReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_home_sleep, container, false);
        initView(viewGroup);
        // The custom font is set on six number fields here. The total fields get it too, because
        // they are the same views as tvTimeHour and tvTimeMinute.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/TT0248M_.ttf");
        tvTimeHour.setTypeface(tf);
        tvTimeMinute.setTypeface(tf);
        tvDeepSleepHour.setTypeface(tf);
        tvDeepSleepMinute.setTypeface(tf);
        tvLightSleepHour.setTypeface(tf);
        tvLightSleepMinute.setTypeface(tf);

        // The receiver is registered on the hosting activity here and unregistered in onDestroy,
        // so it keeps receiving while the fragment is paused.
        initBroadcastReceiver();

        return viewGroup;
    }

    public void initView(View viewGroup) {
        tv_tongji_sleep = (TextView) viewGroup.findViewById(R.id.tv_tongji_sleep);
        tvTimeHour = (TextView) viewGroup.findViewById(R.id.tv_time_hour);
        tvTimeMinute = (TextView) viewGroup.findViewById(R.id.tv_time_minute);
        tvDeepSleepHour = (TextView) viewGroup.findViewById(R.id.tv_sleepdeep_hour_num);
        tvDeepSleepMinute = (TextView) viewGroup.findViewById(R.id.tv_deep_sleep_minute);
        tvLightSleepHour = (TextView) viewGroup.findViewById(R.id.tv_sleeplight_hour_num);
        tvLightSleepMinute = (TextView) viewGroup.findViewById(R.id.tv_light_sleep_minute);
        tvTotalTimeHour = (TextView) viewGroup.findViewById(R.id.tv_time_hour);
        tvTotalTimeMinute = (TextView) viewGroup.findViewById(R.id.tv_time_minute);
        tv_tongji_sleep.setOnClickListener(this);
        roundProgressBar = (RoundProgressBar) viewGroup.findViewById(R.id.round_progressbar_step);
        // The ring's scale is minutes: 480 is eight hours of sleep, and loadSleepView feeds it the
        // total minutes.
        roundProgressBar.setMax(480);
        roundProgressBar.setProgress(0.00);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadSleep();
    }

    /**
     * With no stored bracelet, all fields show zero. Otherwise the hour decides: at 09:00 the
     * bracelet's stored deep and shallow values are shown. At 14:00 the server is queried, and the
     * view keeps its current values until a reply arrives.
     */
    private void loadSleep() {
        BleBracelet bleBracelet = BleBraceletSP.getBleBracelet(getContext());
        if (bleBracelet == null) {
            loadSleepView(0, 0, 0, 0);
        } else {
            int hourOfCurrentTime = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            //12：00之前
            if (hourOfCurrentTime < 12) {
                loadSleepView(bleBracelet.getDeepSleepHour(), bleBracelet.getDeepSleepMinute(), bleBracelet.getShallowSleepHour(), bleBracelet.getShallowSleepMinute());
            } else {
                getSleepDataFromNetwork();
            }
        }
    }

    /**
     * Builds a POST to the yesterday statistics endpoint and, on a success code, hands the
     * converted durations to loadSleepView. Without a network it returns at once and the view is
     * left as it was. The error, cancel and finish callbacks do nothing, so a failed request also
     * leaves the view unchanged.
     */
    public void getSleepDataFromNetwork() {
        //检查是否有网络
        if (!NetworkManager.isNetworkAvailable(getActivity())) {
            return;
        }

        final RequestParams requestParams = new RequestParams("https://api.example/app/sleep/getStaticsSleepByYesterday");
        final UserInfo userInfo = UserSP.getUserInfo(getActivity());
        // userId is added only when a user is stored; phoneId is always added.
        if (userInfo != null)
            requestParams.addQueryStringParameter("userId", String.valueOf(userInfo.getId()));
        requestParams.addQueryStringParameter("phoneId", PhoneUtil.getAndroidID(getActivity()));
        // The token is derived from the parameters already added, so it is added last, after
        // userId and phoneId.
        requestParams.addQueryStringParameter("token", StringUtil.getEncryptionContent(requestParams));

        LogUtil.d(requestParams.toString());

        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                SleepYesterdayResult sleepYesterdayResult = new Gson().fromJson(result, SleepYesterdayResult.class);
                int code = sleepYesterdayResult.getCode();
                // A non-success code shows the error for that code and leaves the displayed values
                // unchanged.
                if (code != RESULT_SUCCESS) {
                    ContextUtil.showNetRequestError(code, getActivity());
                    return;
                }

                SleepYesterday data = sleepYesterdayResult.getData();
                int deepSleepHour = 0;
                int deepSleepMinute = 0;
                int shallowSleepHour = 0;
                int shallowSleepMinute = 0;
                // Each duration in the reply is passed through DateUtil to get the hour and minute
                // values loadSleepView takes. A success reply without data is drawn as zero sleep
                // instead of leaving the old values.
                if (data != null) {
                    deepSleepHour = DateUtil.getHourByMinute(data.getDeepTime());
                    deepSleepMinute = DateUtil.getMinuteByMinute(data.getDeepTime());
                    shallowSleepHour = DateUtil.getHourByMinute(data.getShallowTime());
                    shallowSleepMinute = DateUtil.getMinuteByMinute(data.getShallowTime());

                    loadSleepView(deepSleepHour, deepSleepMinute, shallowSleepHour, shallowSleepMinute);
                } else {
                    loadSleepView(0, 0, 0, 0);
                }
            }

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
            case R.id.tv_tongji_sleep:
                Intent intent = new Intent();
                intent.setClass(getActivity(), StaticsSleepActivity.class);
                startActivity(intent);
                break;
        }
    }

    public void initBroadcastReceiver() {
        sleepReceiver = new SleepReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obdetra.sport.action.receive.read.sleep.of.today.success");
        getActivity().registerReceiver(sleepReceiver, intentFilter);
    }

    /**
     * Every broadcast is saved to the bracelet preferences whatever the time, so a later morning
     * resume can show it through loadSleep. The view is only updated now before noon, because from
     * noon on the card shows the server figures. wakeUpNumber is stored but not displayed here.
     */
    class SleepReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.obdetra.sport.action.receive.read.sleep.of.today.success".equals(action)) {

                int deepSleepHour = intent.getIntExtra("deepSleepHour", 0);
                int deepSleepMinute = intent.getIntExtra("deepSleepMinute", 0);
                int shallowSleepHour = intent.getIntExtra("shallowSleepHour", 0);
                int shallowSleepMinute = intent.getIntExtra("shallowSleepMinute", 0);
                int wakeUpNumber = intent.getIntExtra("wakeUpNumber", 0);

                BleBraceletSP.setInt(context, "shallowSleepHour", shallowSleepHour);
                BleBraceletSP.setInt(context, "shallowSleepMinute", shallowSleepMinute);
                BleBraceletSP.setInt(context, "deepSleepHour", deepSleepHour);
                BleBraceletSP.setInt(context, "deepSleepMinute", deepSleepMinute);
                BleBraceletSP.setInt(context, "wakeUpNumber", wakeUpNumber);

                int hourOfCurrentTime = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                //12:00之前
                if (hourOfCurrentTime < 12) {
                    loadSleepView(deepSleepHour, deepSleepMinute, shallowSleepHour, shallowSleepMinute);
                }
            }
        }
    }

    /**
     * Writes the four values as given, then adds the parts into a total, carrying minutes over 59
     * into hours. Example: 2 h 50 deep plus 3 h 30 light gives 5 h 80 min, which becomes 6 h 20
     * min. The ring is then set to 380 of 480.
     */
    private void loadSleepView(int deepSleepHour, int deepSleepMinute, int shallowSleepHour, int shallowSleepMinute) {
        tvDeepSleepHour.setText(String.valueOf(deepSleepHour));
        tvDeepSleepMinute.setText(String.valueOf(deepSleepMinute));
        tvLightSleepHour.setText(String.valueOf(shallowSleepHour));
        tvLightSleepMinute.setText(String.valueOf(shallowSleepMinute));

        int totalHour = deepSleepHour + shallowSleepHour;
        int totalMinute = deepSleepMinute + shallowSleepMinute;
        if (totalMinute >= 60) {
            totalHour += totalMinute / 60;
            totalMinute = totalMinute % 60;
        }

        tvTotalTimeHour.setText(String.valueOf(totalHour));
        tvTotalTimeMinute.setText(String.valueOf(totalMinute));
        int allTime = totalHour * 60 + totalMinute;
        roundProgressBar.setProgress(allTime);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initBroadcastReceiver and goes through getActivity(),
        // because the receiver was registered on the activity.
        getActivity().unregisterReceiver(sleepReceiver);
    }
}
