/*
 * Shows a weekly sleep chart and, for the selected week, its sleep figures. On view creation it
 * either fetches the weekly list from the server or rebuilds the chart from a list it already
 * holds. loadData posts the request and, on a zero result code, stores the list in staticsSleeps,
 * then calls loadView to fill StripeStaticsView with one bar and one label per week. When the
 * chart reports a selection, onSelectChanged uses the same index into staticsSleeps to fill the
 * time labels and the title. Because of this, the list must be loaded before any selection is
 * handled.
 */
package com.obdetra.sport.fragment;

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
import com.obdetra.sport.utils.LogUtil;
import com.obdetra.sport.utils.NetworkManager;
import com.obdetra.sport.utils.NumberUtil;
import com.obdetra.sport.utils.PhoneUtil;
import com.obdetra.sport.utils.StringUtil;
import com.obdetra.sport.view.StripeStaticsView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_statics_sleep_by_week)
public class StaticsSleepByWeekFragment extends BaseFragment implements StripeStaticsView.OnStripeStaticsListener {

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

    private ProgressDialog progress;

    /**
     * Built from getClass(), so the log tag is the runtime class name.
     */
    private String TAG = this.getClass().getName();

    /**
     * Holds server rows in server order, one per bar, and is null until a response with code zero
     * arrives. As an instance field it outlives the view, so a recreated view can reuse it without
     * a new request.
     */
    private List<StaticsSleepByWeek> staticsSleeps;
    /**
     * Read from resources in onViewCreated and used only for the title text. Bar labels use a
     * fixed month/day pattern instead.
     */
    private String titleDateFormat;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The asset font is applied to all twelve hour and minute labels but not to the title.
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
        // A new dialog is bound to each created view's context. loadData shows it and onFinished
        // dismisses it.
        progress = new ProgressDialog(this.getContext());
        titleDateFormat = getResources().getString(R.string.statics_step_title_date_format);
        // The listener is registered before any data arrives, so selection callbacks from the
        // chart reach onSelectChanged once bars exist.
        stripeStaticsView.setOnStripeStaticsListener(this);
        tvTitle.setText("");
        // The network call is made only while no list is held. Otherwise the chart is rebuilt from
        // memory.
        if (staticsSleeps == null) {
            loadData();
        } else {
            loadView();
        }
    }

    /**
     * Converts staticsSleeps into parallel value and title lists for the chart. It does nothing
     * while the list is null, so the chart stays as it was.
     */
    private void loadView() {
        // no data loaded yet (e.g. the server reported an error)
        if (staticsSleeps == null) {
            return;
        }
        List<Integer> values = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (StaticsSleepByWeek staticsSleep : staticsSleeps) {
            // Each bar value comes from NumberUtil.getPercentNumber with the fixed 480 and the
            // week's total time.
            values.add(NumberUtil.getPercentNumber(480, staticsSleep.getTotalTime()));
            // Begin and end arrive as year-month-day strings and are reformatted to month/day,
            // then joined with a hyphen to form one bar label.
            String beginDate = DateUtil.format(DateUtil.parse(staticsSleep.getBeginDate(), "yyyy-MM-dd"), "MM/dd");
            String endtDate = DateUtil.format(DateUtil.parse(staticsSleep.getEndDate(), "yyyy-MM-dd"), "MM/dd");
            titles.add(beginDate + "-" + endtDate);
        }
        // Values and titles are built in the same loop, so entry i of each belongs to week i. Both
        // are set before refresh is called.
        stripeStaticsView.setValue(values);
        stripeStaticsView.setTitle(titles);
        stripeStaticsView.refresh();
    }


    /**
     * Fetches the weekly list. Without a network it shows a toast and returns before the dialog
     * appears, leaving any held list untouched.
     */
    private void loadData() {
        if (!NetworkManager.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_netework), Toast.LENGTH_SHORT).show();
            return;
        }

        String url = "https://sport.example/app/sleep/getStaticsSleepByWeek";

        RequestParams params = new RequestParams(url);

        // userId is sent only when a stored user exists. Otherwise the request carries just
        // phoneId and token.
        UserInfo userInfo = UserSP.getUserInfo(getContext());
        if (userInfo != null) {
            params.addQueryStringParameter("userId", String.valueOf(userInfo.getId()));
        }
        params.addQueryStringParameter("phoneId", PhoneUtil.getAndroidID(getContext()));
        // The token is computed from params after userId and phoneId are added, so moving those
        // additions below this line would change what it is computed from.
        params.addQueryStringParameter("token", StringUtil.getEncryptionContent(params));
        progress.show();

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                LogUtil.d(TAG, result);

                Gson gson = new Gson();
                // The raw response is logged above, then parsed into the result wrapper.
                StaticsSleepByWeekResult staticsSleepResult = gson.fromJson(result, StaticsSleepByWeekResult.class);
                // Only code zero replaces the list. Any other code keeps the previous list, which
                // may be null.
                if (staticsSleepResult.getCode() == 0) {
                    staticsSleeps = staticsSleepResult.getData();
                }
                // Runs on every successful response. With a nonzero code it redraws the old list
                // or returns early if none is held.
                loadView();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The application context from x.app() is used, so the toast does not depend on
                // this fragment still being attached.
                Toast.makeText(x.app(), x.app().getString(R.string.server_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), x.app().getString(R.string.server_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                // Dismisses the dialog shown before the post. The null check covers a dialog that
                // was never created.
                if (progress != null) {
                    progress.dismiss();
                }
            }

        });
    }

    /**
     * Taps on a bar are ignored here. Detail updates happen only through onSelectChanged.
     */
    @Override
    public void onItemClick(int index) {

    }

    /**
     * index is a bar position and is used directly on staticsSleeps, so it relies on the list
     * being loaded and in the same order as the bars.
     */
    @Override
    public void onSelectChanged(int index) {
        StaticsSleepByWeek staticsSleepByWeek = staticsSleeps.get(index);
        String latencyTime = staticsSleepByWeek.getLatencyTime();
        // The latency string is parsed as hours:minutes:seconds twice, once for each output. For
        // example, 23:45:10 gives "23" and "45".
        String hours = DateUtil.format(DateUtil.parse(latencyTime, "HH:mm:ss"), "HH");
        String mintues = DateUtil.format(DateUtil.parse(latencyTime, "HH:mm:ss"), "mm");
        tvAsleepHour.setText(hours);
        tvAsleepMinute.setText(mintues);

        // Wake-up time is handled like latency, using its hour and minute parts.
        String wakeUpTime = staticsSleepByWeek.getUpTime();
        String wakeUpHours = DateUtil.format(DateUtil.parse(wakeUpTime, "HH:mm:ss"), "HH");
        String wakeUpMintues = DateUtil.format(DateUtil.parse(wakeUpTime, "HH:mm:ss"), "mm");
        tvWakeHour.setText(wakeUpHours);
        tvWakeMinute.setText(wakeUpMintues);

        // Total, deep, light and sober durations each go through DateUtil.getHourByMinute and
        // getMinuteByMinute into a pair of labels.
        Integer totalTime = staticsSleepByWeek.getTotalTime();
        int totalHours = DateUtil.getHourByMinute(totalTime);
        int totalMintues = DateUtil.getMinuteByMinute(totalTime);
        tvTotalHour.setText(String.valueOf(totalHours));
        tvTotalMinute.setText(String.valueOf(totalMintues));

        Integer deepTime = staticsSleepByWeek.getDeepTime();
        int deepHours = DateUtil.getHourByMinute(deepTime);
        int deepMintues = DateUtil.getMinuteByMinute(deepTime);
        tvDeepSleepHour.setText(String.valueOf(deepHours));
        tvDeepSleepMinute.setText(String.valueOf(deepMintues));

        Integer lightTime = staticsSleepByWeek.getShallowTime();
        int lightHours = DateUtil.getHourByMinute(lightTime);
        int lightMintues = DateUtil.getMinuteByMinute(lightTime);
        tvLightSleepHour.setText(String.valueOf(lightHours));
        tvLightSleepMinute.setText(String.valueOf(lightMintues));

        Integer soberTime = staticsSleepByWeek.getReviveTime();
        int soberHours = DateUtil.getHourByMinute(soberTime);
        int soberMintues = DateUtil.getMinuteByMinute(soberTime);
        tvSoberHour.setText(String.valueOf(soberHours));
        tvSoberMinute.setText(String.valueOf(soberMintues));

        // The title uses DateUtil.parseDate with the resource format, unlike the bar labels with
        // their fixed pattern, and joins the two dates with a spaced hyphen.
        String beginDate = DateUtil.format(DateUtil.parseDate(staticsSleepByWeek.getBeginDate()), titleDateFormat);
        String endDate = DateUtil.format(DateUtil.parseDate(staticsSleepByWeek.getEndDate()), titleDateFormat);
        tvTitle.setText(beginDate + " - " + endDate);
    }
}
