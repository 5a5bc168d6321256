/*
 * Shows today's step card: steps against the daily target on the ring, calories and distance, plus
 * the bracelet's connection and sync state with a wave animation and status text. Step figures
 * come from the stored bracelet record. StepsReceiver stores new counts from the step broadcast,
 * derives distance, redraws, and uploads any count higher than the last one uploaded. While
 * resumed and in a quiet bracelet state, a Timer requests today's steps every three seconds, and
 * pull-to-refresh sends the same request once. Status broadcasts drive refreshStatusView, which
 * switches the wave view through the handler and can restart polling when a sync ends.
 */
package com.obdetra.sport.ui.fragment;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.calrotra.walle.ble.utils.BleUtil;

import com.obdetra.sport.R;
import com.obdetra.sport.application.App;
import com.obdetra.sport.bean.BleBracelet;
import com.obdetra.sport.ble.helper.CmdHelper;
import com.obdetra.sport.presenter.HomeStepPresenter;
import com.obdetra.sport.presenter.HomeStepPresenterImpl;
import com.obdetra.sport.sp.AppSP;
import com.obdetra.sport.sp.BleBraceletSP;
import com.obdetra.sport.ui.activity.StaticsStepActivity;
import com.obdetra.sport.ui.view.HomeStepView;
import com.obdetra.sport.utils.DateUtil;
import com.obdetra.sport.utils.NumberUtil;
import com.obdetra.sport.utils.RoundProgressBar;
import com.obdetra.sport.view.WatterWaveView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.util.LogUtil;

public class HomeStepFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, HomeStepView {

    private RoundProgressBar roundProgressBar;
    private TextView tvStaticsStep;
    private TextView tvStepNum;
    private TextView tvCalorie;
    private TextView tvHour;
    private TextView tvDistance;
    private TextView tvDistanceUnit;
    private TextView tv_stepTarget_num;
    private StepsReceiver stepsReceiver;
    private SwipeRefreshLayout swipeRefreshLayout;

    private BleBracelet bleBracelet;
    private HomeStepPresenter homeStepPresenter;
    private TimerTask readSportTimerTask;
    private Timer timer;
    private WatterWaveView wwSync;//数据同步动画view
    private TextView tvStatus;//状态文字

    /**
     * Highest step count passed to the presenter by this fragment instance. It starts at 0, so the
     * first nonzero reading is uploaded and a reading of 0 never is.
     */
    private int uploadStep = 0;

    private final int HANDLER_WHAT_DISMISS_SYNC_VIEW = 1;//隐藏wave view
    private final int HANDLER_WHAT_SHOW_SYNC_VIEW = 2;//显示wave view

    private final int HANDLER_WHAT_SET_STATUS_TEXT = 3;//设置更新状态文字


    /**
     * Bound to the looper of the thread that creates the fragment, so broadcasts and delayed
     * runnables change the views through it. Show acts only on a GONE view and dismiss only on a
     * VISIBLE one, so repeated messages change nothing. Dismissing also clears the status text.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_WHAT_DISMISS_SYNC_VIEW:
                    if (wwSync.getVisibility() == View.VISIBLE) {
                        wwSync.setVisibility(View.GONE);
                        tvStatus.setText("");
                    }
                    break;
                case HANDLER_WHAT_SHOW_SYNC_VIEW:
                    if (wwSync.getVisibility() == View.GONE) {
                        wwSync.setVisibility(View.VISIBLE);
                    }
                    break;
                case HANDLER_WHAT_SET_STATUS_TEXT:
                    String statusText = (String) msg.obj;
                    tvStatus.setText(statusText);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_home_step, container, false);

        intiView(viewGroup);
        initBroadcastReceiver();

        return viewGroup;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter and stored bracelet are set here, before onResume first runs refreshView
        // and the timer, both of which read bleBracelet. The first status is drawn directly,
        // without going through the handler.
        homeStepPresenter = new HomeStepPresenterImpl(getContext(), this);
        bleBracelet = BleBraceletSP.getBleBracelet(getContext());
        refreshStatusView(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("onResume");
        // initData sets the ring maximum to the current target before refreshView sets the
        // progress, so a changed target is applied on every resume.
        initData();
        refreshView();
        startTimerTask();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopTimerTask();
    }

    private void startTimerTask() {
        int status = app.getBleStatus();
        // 连接中、连接失败、读取中、上传中、已断开时不轮询
        if (status == 1 ||
                status == 2 ||
                status == 3 ||
                status == 4 ||
                status == 7)
            return;

        // Any earlier timer and task are cancelled first, so repeated calls from onResume and
        // stopSyncView leave only one poller scheduled.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        if (readSportTimerTask != null) {
            readSportTimerTask.cancel();
        }
        readSportTimerTask = new TimerTask() {
            @Override
            public void run() {
                readSport();
            }
        };
        // First read after 5 s, then every 3 s. The task runs on the Timer's own thread, so
        // readSport runs off the main thread.
        timer.schedule(readSportTimerTask, 5000, 3000);
    }

    /**
     * Called from onPause, so the bracelet is not polled while the fragment is not resumed.
     */
    private void stopTimerTask() {
        if (readSportTimerTask != null) {
            readSportTimerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void intiView(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_listview);
        swipeRefreshLayout.setOnRefreshListener(this);
        roundProgressBar = (RoundProgressBar) view.findViewById(R.id.round_progressbar_step);
        tv_stepTarget_num = (TextView) view.findViewById(R.id.tv_stepTarget_num);
        tvStaticsStep = (TextView) view.findViewById(R.id.tv_statics_step);
        tvStepNum = (TextView) view.findViewById(R.id.tv_step_num);
        tvDistance = (TextView) view.findViewById(R.id.tv_distance);
        tvCalorie = (TextView) view.findViewById(R.id.tv_calorie);
        tvHour = (TextView) view.findViewById(R.id.tv_hour);
        tvDistanceUnit = (TextView) view.findViewById(R.id.tv_distance_unit);
        wwSync = (WatterWaveView) view.findViewById(R.id.ww_sync);
        tvStatus = (TextView) view.findViewById(R.id.tv_status);

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/TT0248M_.ttf");
        tvStepNum.setTypeface(tf);
        tvDistance.setTypeface(tf);
        tvCalorie.setTypeface(tf);
        tvHour.setTypeface(tf);
        tvStaticsStep.setOnClickListener(this);
    }

    private void initData() {
        int sportTargetStep = AppSP.getSportTargetStep(getActivity());
        tv_stepTarget_num.setText(String.valueOf(sportTargetStep));
        roundProgressBar.setMax(sportTargetStep);
    }

    /**
     * When no bracelet is stored, or its step date differs from today's date string, everything
     * shows zero, with kilometres or miles as the unit. Otherwise distances under 1000 m show as
     * metres, or feet for imperial. From 1000 m they are converted to kilometres with two decimals
     * and, for imperial, then to miles. Example: 1234 m shows as 1.23 km in metric. The hour field
     * is always "--".
     */
    private void refreshView() {
        boolean unitLengthMetricSystem = AppSP.getBoolean(getContext(), "unitLengthMetricSystem", true);
        String todayStringDate = DateUtil.dateToString(new Date());
        tvHour.setText("--");
        //不同天
        if (bleBracelet == null || !todayStringDate.equals(bleBracelet.getStepDate())) {
            tvCalorie.setText("0");
            tvStepNum.setText("0");//步数
            roundProgressBar.setProgress(0.00);
            tvDistance.setText("0");
            if (unitLengthMetricSystem) {
                tvDistanceUnit.setText(getString(R.string.unit_kilometer));
            } else {
                tvDistanceUnit.setText(getString(R.string.unit_mile));
            }
        } else {
            tvCalorie.setText(String.valueOf(bleBracelet.getCal()));
            tvStepNum.setText(String.valueOf(bleBracelet.getStep()));
            roundProgressBar.setProgress(bleBracelet.getStep());
            if (unitLengthMetricSystem) {
                if (bleBracelet.getDistance() < 1000) {
                    tvDistance.setText(String.valueOf(bleBracelet.getDistance()));
                    tvDistanceUnit.setText(getString(R.string.unit_metre));
                } else {
                    double kilometer = NumberUtil.save2Decimal(((double) bleBracelet.getDistance()) / 1000);
                    tvDistance.setText(String.valueOf(kilometer));
                    tvDistanceUnit.setText(getString(R.string.unit_kilometer));
                }
            } else {
                if (bleBracelet.getDistance() < 1000) {
                    tvDistance.setText(String.valueOf(NumberUtil.metreToFoot(bleBracelet.getDistance())));
                    tvDistanceUnit.setText(getString(R.string.unit_foot));
                } else {
                    double kilometer = NumberUtil.save2Decimal(((double) bleBracelet.getDistance()) / 1000);
                    tvDistance.setText(String.valueOf(NumberUtil.kmToMile(kilometer)));
                    tvDistanceUnit.setText(getString(R.string.unit_mile));
                }
            }
        }
    }

    /**
     * isSetDelay is false only for the first draw from onViewCreated and true for status
     * broadcasts. States 1, 3 and 4 start the wave and show their text. States 2, 5, 6 and 7 pass
     * their text to stopSyncView and leave text null, so the method returns after the switch.
     * State 0 clears the text, and any other value changes nothing.
     */
    private void refreshStatusView(boolean isSetDelay) {
        String text = null;
        int status = ((App) getActivity().getApplication()).getBleStatus();
        LogUtil.d("refreshStatusView status:" + status);
        switch (status) {
            case 0:
                text = "";
                break;
            case 1:
                text = getString(R.string.bracelet_status_connecting);
                startSyncView();
                break;
            case 2:
                stopSyncView(isSetDelay, getString(R.string.bracelet_status_connect_fail));
                break;
            case 3:
                text = getString(R.string.bracelet_status_data_reading);
                startSyncView();
                break;
            case 4:
                text = getString(R.string.bracelet_status_data_uploading);
                startSyncView();
                break;
            case 5:
                stopSyncView(isSetDelay, getString(R.string.bracelet_status_data_upload_fail));
                break;
            case 6:
                stopSyncView(isSetDelay, getString(R.string.bracelet_status_done));
                break;
            case 7:
                stopSyncView(isSetDelay, getString(R.string.bracelet_status_disconnected));
                break;
        }

        if (text == null) {
            return;
        }

        if (!isSetDelay) {
            tvStatus.setText(text);
        } else {
            // Queued text is applied after the show message that startSyncView has already posted.
            Message message = handler.obtainMessage(HANDLER_WHAT_SET_STATUS_TEXT);
            message.obj = text;
            message.sendToTarget();
        }
    }

    /**
     * Visibility changes on the next handler turn, but the animation starts immediately.
     */
    private void startSyncView() {
        handler.obtainMessage(HANDLER_WHAT_SHOW_SYNC_VIEW).sendToTarget();
        wwSync.start();
    }

    /**
     * With isSetDelay, the final text is shown, and 5 s later the wave view is hidden and the text
     * cleared. Polling also restarts if the fragment is resumed, though for states 2 and 7
     * startTimerTask returns at once because those are excluded. Without isSetDelay the view is
     * hidden on the next handler turn and the text passed in is not shown.
     */
    private void stopSyncView(boolean isSetDelay, String text) {
        wwSync.stop();
        if (isSetDelay) {
            Message message = handler.obtainMessage(HANDLER_WHAT_SET_STATUS_TEXT);
            message.obj = text;
            message.sendToTarget();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (handler != null) {
                        handler.obtainMessage(HANDLER_WHAT_DISMISS_SYNC_VIEW).sendToTarget();
                    }
                }
            }, 5000);

            if (isResumed()) {
                startTimerTask();
            }
        } else {
            handler.obtainMessage(HANDLER_WHAT_DISMISS_SYNC_VIEW).sendToTarget();
        }
    }

    /**
     * Registered on the activity in onCreateView and unregistered in onDestroyView, so the
     * receiver lives as long as the fragment's view, paused or not.
     */
    public void initBroadcastReceiver() {
        stepsReceiver = new StepsReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obdetra.sport.action.receive.read.step.of.today.success");
        intentFilter.addAction("cn.calrotra.walle.ble.ACTION_CONNECTED_SUCCESS");
        intentFilter.addAction("com.obdetra.sport.BLE_STATUS_CHANGED_ACTION");
        getActivity().registerReceiver(stepsReceiver, intentFilter);
    }

    class StepsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(intent.getAction());

            if ("cn.calrotra.walle.ble.ACTION_CONNECTED_SUCCESS".equals(intent.getAction())) {
                // A new connection reloads the stored bracelet, so readSport, which returns while
                // bleBracelet is null, has a device name to send.
                bleBracelet = BleBraceletSP.getBleBracelet(getContext());
            } else if ("com.obdetra.sport.action.receive.read.step.of.today.success".equals(intent.getAction())) {
                int step = intent.getIntExtra("step", 0);//步数
                int cal = intent.getIntExtra("calorie", 0);//卡路里
                //测算里程 步子0.7米
                int distance = (int) Math.round(step * 0.7);
                BleBraceletSP.setSteps(HomeStepFragment.this.getContext(), step, cal, distance);
                bleBracelet = BleBraceletSP.getBleBracelet(HomeStepFragment.this.getContext());
                refreshView();
                // Only a count above the last uploaded one is sent, so polls returning the same
                // total do not upload again.
                if (step > uploadStep) {
                    homeStepPresenter.uploadConstantlySport(step, distance, cal);
                    uploadStep = step;
                }
            } else if ("com.obdetra.sport.BLE_STATUS_CHANGED_ACTION".equals(intent.getAction())) {
                refreshStatusView(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_statics_step:
                Intent intent = new Intent();
                intent.setClass(getActivity(), StaticsStepActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The spinner stops at once; the step view changes only when StepsReceiver later gets the
        // step broadcast.
        swipeRefreshLayout.setRefreshing(false);
        if (BleUtil.getConnectStatus(getContext()) != BluetoothProfile.STATE_CONNECTED) {
            Toast.makeText(getActivity(), getResources().getString(R.string.device_disconncet), Toast.LENGTH_SHORT).show();
            return;
        }
        readSport();
    }

    /**
     * Called from the timer thread and from pull-to-refresh. It only sends the read request, and
     * only when a bracelet is stored and BleUtil reports it connected; otherwise it does nothing.
     */
    private void readSport() {
        if (bleBracelet == null) {
            return;
        }
        if (BleUtil.getConnectStatus(getActivity()) == BluetoothProfile.STATE_CONNECTED) {
            CmdHelper.readStepOfToday(getContext(), bleBracelet.getName());
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(stepsReceiver);
    }
}
