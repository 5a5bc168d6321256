/*
 * Fetches per-week sleep statistics from the server, draws one bar per week in a StripeStaticsView
 * and fills the detail text views for whichever week the chart reports as selected. onViewCreated
 * styles the numeric views, creates the dialog and registers the listener, then either requests
 * data through loadData or, when a list is already held from an earlier view, redraws straight
 * from it with loadView. The success callback of loadData stores the parsed list in staticsSleeps
 * and calls loadView, which hands values and titles to the chart; the chart then calls
 * onSelectChanged, which reads staticsSleeps at the given position. staticsSleeps is the one piece
 * of state shared between the request, the chart and the detail views.
 */
package com.obdetra.sport.ui.fragment;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.StaticsSleepByWeek;
import com.obdetra.sport.bean.UserInfo;
import com.obdetra.sport.bean.result.StaticsSleepByWeekResult;
import com.obdetra.sport.sp.UserSP;
import com.obdetra.sport.utils.DateUtil;
import com.obdetra.sport.utils.NetworkManager;
import com.obdetra.sport.utils.NumberUtil;
import com.obdetra.sport.utils.PhoneUtil;
import com.obdetra.sport.utils.StringUtil;
import com.obdetra.sport.view.StripeStaticsView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 以周为单位的睡眠统计
 */
@ContentView(R.layout.fragment_statics_sleep_by_week)
public class StaticsSleepByWeekFragment extends BaseFragment implements StripeStaticsView.OnStripeStaticsListener {

    /**
     * Bar chart with one bar per week; its selection callbacks drive the detail views below.
     */
    @ViewInject(R.id.stripeStaticsView)
    private StripeStaticsView stripeStaticsView;

    @ViewInject(R.id.tv_asleep_hour)
    private TextView tvAsleepHour;

    @ViewInject(R.id.tv_asleep_minute)
    private TextView tvAsleepMinute;

    @ViewInject(R.id.tv_wake_hour)
    private TextView tvWakeHour;

    @ViewInject(R.id.tv_wake_minute)
    private TextView tvWakeMinute;

    @ViewInject(R.id.tv_total_hour)
    private TextView tvTotalHour;

    @ViewInject(R.id.tv_total_minute)
    private TextView tvTotalMinute;

    @ViewInject(R.id.tv_deep_sleep_hour)
    private TextView tvDeepSleepHour;

    @ViewInject(R.id.tv_deep_sleep_minute)
    private TextView tvDeepSleepMinute;

    @ViewInject(R.id.tv_light_sleep_hour)
    private TextView tvLightSleepHour;

    @ViewInject(R.id.tv_light_sleep_minute)
    private TextView tvLightSleepMinute;

    @ViewInject(R.id.tv_sober_hour)
    private TextView tvSoberHour;

    @ViewInject(R.id.tv_sober_minute)
    private TextView tvSoberMinute;

    @ViewInject(R.id.tv_title)
    private TextView tvTitle;
    /**
     * Title pattern read from resources in onViewCreated; onSelectChanged formats the week's begin
     * and end dates with it, so it must be set before any selection arrives.
     */
    private String titleDateFormat;
    /**
     * Weeks returned by the server, in the order the chart shows them; a position from the chart
     * indexes straight into this list. It is held by the fragment rather than the view, so a
     * recreated view reuses it without a new request.
     */
    private List<StaticsSleepByWeek> staticsSleeps;
    /**
     * Created for each view in onViewCreated, shown just before the request is posted and
     * dismissed in onFinished whatever the outcome.
     */
    private ProgressDialog progress;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The same asset font is applied to all twelve hour and minute views so the figures share
        // one typeface.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/TT0248M_.ttf");
        tvAsleepHour.setTypeface(typeface);
        tvAsleepMinute.setTypeface(typeface);
        tvWakeHour.setTypeface(typeface);
        tvWakeMinute.setTypeface(typeface);
        tvTotalHour.setTypeface(typeface);
        tvTotalMinute.setTypeface(typeface);
        tvDeepSleepHour.setTypeface(typeface);
        tvDeepSleepMinute.setTypeface(typeface);
        tvLightSleepHour.setTypeface(typeface);
        tvLightSleepMinute.setTypeface(typeface);
        tvSoberHour.setTypeface(typeface);
        tvSoberMinute.setTypeface(typeface);

        progress = new ProgressDialog(getContext());

        titleDateFormat = getResources().getString(R.string.statics_step_title_date_format);
        stripeStaticsView.setOnStripeStaticsListener(this);
        // Cleared so no stale title shows until a week is selected.
        tvTitle.setText("");
        // A null list means no successful load yet, including an attempt that failed or was
        // skipped for lack of network, so only then is the server asked again.
        if (staticsSleeps == null) {
            loadData();
        } else {
            loadView();
        }
    }

    //加载数据
    private void loadData() {
        // 判断网络是否连接上
        if (!NetworkManager.isNetworkAvailable(getActivity())) {
            // Returns before the dialog is shown and before any request, leaving staticsSleeps
            // null so the next onViewCreated tries again.
            Toast.makeText(getActivity(), getResources().getString(R.string.no_netework), Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams("https://api.example/app/sleep/getStaticsSleepByWeek");
        UserInfo userInfo = UserSP.getUserInfo(getContext());
        // Without stored user info the request goes out with phoneId only.
        if (userInfo != null)
            params.addQueryStringParameter("userId", String.valueOf(userInfo.getId()));
        params.addQueryStringParameter("phoneId", PhoneUtil.getAndroidID(getContext()));
        // The token is derived from params after userId and phoneId are added, so both are already
        // in params when it is computed; a query parameter added below this line would not be
        // there when the token is made.
        params.addQueryStringParameter("token", StringUtil.getEncryptionContent(params));
        // 显示进度框
        progress.show();
        LogUtil.d(params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                StaticsSleepByWeekResult data = new Gson().fromJson(result, StaticsSleepByWeekResult.class);
                // On any other code staticsSleeps keeps whatever it held, and loadView still runs,
                // redrawing that list or doing nothing if it is null.
                if (data.getCode() == RESULT_SUCCESS) { // 成功
                    staticsSleeps = data.getData();
                }
                loadView();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The application context is used so the message does not depend on the fragment
                // still being attached when the callback arrives.
                Toast.makeText(x.app(), x.app().getString(R.string.server_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), x.app().getString(R.string.server_failed), Toast.LENGTH_LONG).show();
            }

            // Runs after success, error or cancellation, so the dialog is closed on every path.
            @Override
            public void onFinished() {
                // 取消进度框
                if (progress != null)
                    progress.dismiss();
            }
        });
    }

    /**
     * Builds parallel lists with one entry per week, so index i of values, titles and
     * staticsSleeps all refer to the same week.
     */
    private void loadView() {
        // Nothing to draw before a successful load; the chart is left as it was.
        if (staticsSleeps == null) {
            return;
        }
        List<Integer> values = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (StaticsSleepByWeek staticsSleep : staticsSleeps) {
            // Each bar's height comes from NumberUtil.getPercentNumber with 480 as the reference
            // and the week's total sleep time, in whatever unit getTotalTime returns.
            values.add(NumberUtil.getPercentNumber(480, staticsSleep.getTotalTime()));
            // The label joins the begin and end dates, each parsed as yyyy-MM-dd and re-formatted
            // as MM/dd, into the form MM/dd-MM/dd.
            titles.add(DateUtil.format(DateUtil.parse(staticsSleep.getBeginDate(), "yyyy-MM-dd"), "MM/dd") + "-" + DateUtil.format(DateUtil.parse(staticsSleep.getEndDate(), "yyyy-MM-dd"), "MM/dd"));
        }
        stripeStaticsView.setValue(values);
        stripeStaticsView.setTitle(titles);
        // Values and titles are both set before refresh so the chart redraws with matching lists.
        stripeStaticsView.refresh();
    }

    @Override
    public void onItemClick(int position) {
    }

    @Override
    public void onSelectChanged(int position) {
        // position comes from the chart built in loadView, so it indexes the same list.
        StaticsSleepByWeek staticsSleep = staticsSleeps.get(position);
        String latencyTime = staticsSleep.getLatencyTime();
        // latencyTime and upTime are clock strings in HH:mm:ss; each is parsed and re-formatted
        // twice to split out its hour and minute parts, so 23:05:00 shows as 23 and 05.
        String asleepHour = DateUtil.format(DateUtil.parse(latencyTime, "HH:mm:ss"), "HH");
        String asleepMinute = DateUtil.format(DateUtil.parse(latencyTime, "HH:mm:ss"), "mm");
        tvAsleepHour.setText(asleepHour);
        tvAsleepMinute.setText(asleepMinute);
        String upTime = staticsSleep.getUpTime();
        String wakeHour = DateUtil.format(DateUtil.parse(upTime, "HH:mm:ss"), "HH");
        String wakeMinute = DateUtil.format(DateUtil.parse(upTime, "HH:mm:ss"), "mm");
        tvWakeHour.setText(wakeHour);
        tvWakeMinute.setText(wakeMinute);

        Integer totalTime = staticsSleep.getTotalTime(); // 睡觉时长
        // Total, deep, light and awake durations are each split by DateUtil into an hour part and
        // a minute part, shown as plain integers.
        int totalHour = DateUtil.getHourByMinute(totalTime);
        int totalMinute = DateUtil.getMinuteByMinute(totalTime);
        tvTotalHour.setText(String.valueOf(totalHour));
        tvTotalMinute.setText(String.valueOf(totalMinute));

        Integer deepTime = staticsSleep.getDeepTime(); // 深睡时长
        // Unboxing a null deepTime, shallowTime or reviveTime throws here.
        tvDeepSleepHour.setText(String.valueOf(DateUtil.getHourByMinute(deepTime)));
        tvDeepSleepMinute.setText(String.valueOf(DateUtil.getMinuteByMinute(deepTime)));

        Integer shallowTime = staticsSleep.getShallowTime(); // 浅睡时长
        tvLightSleepHour.setText(String.valueOf(DateUtil.getHourByMinute(shallowTime)));
        tvLightSleepMinute.setText(String.valueOf(DateUtil.getMinuteByMinute(shallowTime)));

        Integer reviveTime = staticsSleep.getReviveTime(); // 清醒时长
        tvSoberHour.setText(String.valueOf(DateUtil.getHourByMinute(reviveTime)));
        tvSoberMinute.setText(String.valueOf(DateUtil.getMinuteByMinute(reviveTime)));

        // Unlike the chart labels, the title parses the dates with DateUtil.parseDate and formats
        // them with the resource pattern in titleDateFormat.
        String beginDate = DateUtil.format(DateUtil.parseDate(staticsSleep.getBeginDate()), titleDateFormat);
        String endDate = DateUtil.format(DateUtil.parseDate(staticsSleep.getEndDate()), titleDateFormat);
        tvTitle.setText(beginDate + " - " + endDate);
    }
}
