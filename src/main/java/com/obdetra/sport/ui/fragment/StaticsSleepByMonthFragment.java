/*
 * Shows a month-by-month sleep summary with a bar strip and hour and minute fields for the
 * selected month. onViewCreated either fetches the month list over HTTP through loadData or, when
 * the fragment already holds the list, redraws it straight away. loadView turns the list into bars
 * labelled by month. Selecting a bar runs onSelectChanged, which fills the fields and the title
 * from the matching entry.
 */
package com.obdetra.sport.ui.fragment;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.StaticsSleepByMonth;
import com.obdetra.sport.bean.UserInfo;
import com.obdetra.sport.bean.result.StaticsSleepByMonthResult;
import com.obdetra.sport.sp.UserSP;
import com.obdetra.sport.utils.DateUtil;
import com.obdetra.sport.utils.NetworkManager;
import com.obdetra.sport.utils.NumberUtil;
import com.obdetra.sport.utils.PhoneUtil;
import com.obdetra.sport.utils.StringUtil;
import com.obdetra.sport.view.StripeStaticsView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_statics_sleep_by_month)
public class StaticsSleepByMonthFragment extends BaseFragment implements StripeStaticsView.OnStripeStaticsListener {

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

    private String titleDateFormat;

    /**
     * This list outlives the view while the fragment instance is kept, which lets onViewCreated
     * reuse it instead of fetching again. Bar indexes refer to positions in this list.
     */
    private List<StaticsSleepByMonth> staticsSleeps;
    /**
     * Created in onViewCreated, shown just before the request and dismissed in onFinished, which
     * xUtils calls after success, error or cancellation alike.
     */
    private ProgressDialog progress;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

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

        stripeStaticsView.setOnStripeStaticsListener(this);

        titleDateFormat = getResources().getString(R.string.statics_step_title_date_month_format);

        tvTitle.setText("");
        // A null list means no successful fetch yet; otherwise the cached months are drawn without
        // a network call.
        if (staticsSleeps == null) {
            loadData();
        } else {
            loadView();
        }
    }


    private void loadData() {
        // Without a connection the method only shows a toast and returns, leaving the list null so
        // the next onViewCreated tries again.
        if (!NetworkManager.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_netework), Toast.LENGTH_SHORT).show();
            return;
        }
        String url = "https://sport.example/app/sleep/getStaticsSleepByMonth";
        RequestParams params = new RequestParams(url);

        // userId is added only when a stored user exists; the request still goes out without it.
        UserInfo userInfo = UserSP.getUserInfo(getContext());
        if (userInfo != null) {
            params.addQueryStringParameter("userId", String.valueOf(userInfo.getId()));
        }

        params.addQueryStringParameter("phoneId", PhoneUtil.getAndroidID(getContext()));
        // The token is computed from the parameters added so far. userId and phoneId must
        // therefore be added first, and any parameter added after this line is not covered by the
        // token.
        String encryptionContent = StringUtil.getEncryptionContent(params);
        params.addQueryStringParameter("token", encryptionContent);
        progress.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                // The list is replaced only when the response code equals RESULT_SUCCESS. On any
                // other code staticsSleeps keeps its earlier value, and loadView runs again if
                // that value is non-null.
                StaticsSleepByMonthResult staticsSleepResult = new Gson().fromJson(result, StaticsSleepByMonthResult.class);
                if (staticsSleepResult.getCode() == RESULT_SUCCESS) {
                    staticsSleeps = staticsSleepResult.getData();
                }
                if (staticsSleeps != null) {
                    loadView();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Error and cancellation both show the same server-failure toast, using the
                // application context from x.app().
                Toast.makeText(x.app(), x.app().getString(R.string.server_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), x.app().getString(R.string.server_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (progress != null) {
                    progress.dismiss();
                }
            }
        });
    }

    /**
     * Builds one bar per month. The height comes from NumberUtil.getPercentNumber with a
     * 480-minute reference (8 * 60) and the month's total minutes, and the label is the month
     * number, parsed from a yyyyMM date and formatted as MM.
     */
    private void loadView() {
        List<Integer> value = new ArrayList<>();
        List<String> title = new ArrayList<>();
        for (StaticsSleepByMonth staticsSleep : staticsSleeps) {
            value.add(NumberUtil.getPercentNumber(8 * 60, staticsSleep.getTotalTime()));
            Date date = DateUtil.parse(staticsSleep.getDate(), "yyyyMM");
            String dateString = DateUtil.format(date, "MM");
            title.add(dateString);
        }

        stripeStaticsView.setValue(value);
        stripeStaticsView.setTitle(title);
        stripeStaticsView.refresh();
    }

    @Override
    public void onItemClick(int index) {

    }

    @Override
    public void onSelectChanged(int index) {
        StaticsSleepByMonth staticsSleep = staticsSleeps.get(index);
        // Unlike the daily view, latency and up times here are bare HH:mm:ss strings. The hour and
        // minute are cut out and shown in the asleep and wake fields.
        String latencyTime = staticsSleep.getLatencyTime();
        String latencyHour = DateUtil.format(DateUtil.parse(latencyTime, "HH:mm:ss"), "HH");
        String latencyMinute = DateUtil.format(DateUtil.parse(latencyTime, "HH:mm:ss"), "mm");
        tvAsleepHour.setText(latencyHour);
        tvAsleepMinute.setText(latencyMinute);

        String upTime = staticsSleep.getUpTime();
        String upHour = DateUtil.format(DateUtil.parse(upTime, "HH:mm:ss"), "HH");
        String upMinute = DateUtil.format(DateUtil.parse(upTime, "HH:mm:ss"), "mm");
        tvWakeHour.setText(upHour);
        tvWakeMinute.setText(upMinute);

        // The total, deep, light and awake minutes are each split by DateUtil helpers into an hour
        // field and a minute field.
        Integer totalTime = staticsSleep.getTotalTime();
        int totalHour = DateUtil.getHourByMinute(totalTime);
        int totalMinute = DateUtil.getMinuteByMinute(totalTime);
        tvTotalHour.setText(String.valueOf(totalHour));
        tvTotalMinute.setText(String.valueOf(totalMinute));

        Integer deepSleep = staticsSleep.getDeepTime();
        tvDeepSleepHour.setText(String.valueOf(DateUtil.getHourByMinute(deepSleep)));
        tvDeepSleepMinute.setText(String.valueOf(DateUtil.getMinuteByMinute(deepSleep)));

        Integer lightSleep = staticsSleep.getShallowTime();
        tvLightSleepHour.setText(String.valueOf(DateUtil.getHourByMinute(lightSleep)));
        tvLightSleepMinute.setText(String.valueOf(DateUtil.getMinuteByMinute(lightSleep)));

        Integer wake = staticsSleep.getReviveTime();
        tvSoberHour.setText(String.valueOf(DateUtil.getHourByMinute(wake)));
        tvSoberMinute.setText(String.valueOf(DateUtil.getMinuteByMinute(wake)));

        // The title applies titleDateFormat, read from resources in onViewCreated, to the month
        // parsed from its yyyyMM date.
        Date date = DateUtil.parse(staticsSleep.getDate(), "yyyyMM");
        String dateString = DateUtil.format(date, titleDateFormat);
        tvTitle.setText(dateString);
    }

}
