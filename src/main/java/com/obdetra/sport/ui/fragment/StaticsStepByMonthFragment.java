/*
 * Fetches per-month step statistics, draws one bar per month and shows the totals of whichever
 * month the chart selects. onViewCreated styles the figures and registers the listener, then
 * requests data with loadData unless a list from an earlier view is already held, in which case
 * loadView redraws from it. The success callback stores the months in staticsSteps and calls
 * loadView, whose chart then drives onSelectChanged. The pending request is kept in cancelable so
 * onDestroy can cancel it.
 */
package com.obdetra.sport.ui.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.StaticsStepByMonth;
import com.obdetra.sport.bean.UserInfo;
import com.obdetra.sport.bean.result.StaticsStepByMonthResult;
import com.obdetra.sport.sp.AppSP;
import com.obdetra.sport.sp.UserSP;
import com.obdetra.sport.utils.ContextUtil;
import com.obdetra.sport.utils.DateUtil;
import com.obdetra.sport.utils.NumberUtil;
import com.obdetra.sport.utils.PhoneUtil;
import com.obdetra.sport.utils.ProgressDialogUtil;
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
 * 以月为单位的运动统计
 */
@ContentView(R.layout.fragment_statics_step_by_month)
public class StaticsStepByMonthFragment extends BaseFragment implements StripeStaticsView.OnStripeStaticsListener {

    private final String TAG = StaticsStepByMonthFragment.class.getName();
    @ViewInject(R.id.stripeStaticsView)
    private StripeStaticsView stripeStaticsView;

    @ViewInject(R.id.tv_step)
    private TextView tvStep;

    @ViewInject(R.id.tv_time_hour)
    private TextView tvTimeHour;

    @ViewInject(R.id.tv_time_minute)
    private TextView tvTimeMinute;

    @ViewInject(R.id.tv_distance)
    private TextView tvDistance;

    /**
     * Shows the distance unit, switched between kilometres and miles in onSelectChanged.
     */
    @ViewInject(R.id.british_system_text)
    private TextView british_system_text;

    @ViewInject(R.id.tv_calorie)
    private TextView tvCalorie;

    @ViewInject(R.id.tv_title)
    private TextView tvTitle;

    /**
     * Resource pattern for the title, applied to the month parsed from yyyyMM.
     */
    private String titleDateFormat;
    /**
     * Months from the server in chart order; held by the fragment so a recreated view redraws
     * without a new request.
     */
    private List<StaticsStepByMonth> staticsSteps;

    /**
     * Handle of the request in flight, cancelled in onDestroy if it has not already been.
     */
    Callback.Cancelable cancelable;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/TT0248M_.ttf");
        tvStep.setTypeface(typeface);
        tvTimeHour.setTypeface(typeface);
        tvTimeMinute.setTypeface(typeface);
        tvDistance.setTypeface(typeface);
        tvCalorie.setTypeface(typeface);

        stripeStaticsView.setOnStripeStaticsListener(this);
        titleDateFormat = getResources().getString(R.string.statics_step_title_date_month_format);
        tvTitle.setText("");
        // A null list means no successful load yet, so only then is the server asked again.
        if (staticsSteps == null) {
            loadData();
        } else {
            loadView();
        }
    }

    //加载数据
    private void loadData() {
        RequestParams params = new RequestParams("https://api.example/app/step/getStaticsStepByMonth");
        UserInfo userInfo = UserSP.getUserInfo(getContext());
        if (userInfo != null)
            params.addQueryStringParameter("userId", String.valueOf(userInfo.getId()));
        params.addQueryStringParameter("phoneId", PhoneUtil.getAndroidID(getContext()));
        // The token is derived from params after userId and phoneId are added, so both are already
        // in params when it is computed.
        params.addQueryStringParameter("token", StringUtil.getEncryptionContent(params));

        // Shown before posting and dismissed in onFinished, which runs on success, error and
        // cancellation alike.
        ProgressDialogUtil.show(getContext(), R.string.loading);
        cancelable = x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                StaticsStepByMonthResult data = new Gson().fromJson(result, StaticsStepByMonthResult.class);
                // On any other code staticsSteps keeps its previous value and loadView still runs,
                // doing nothing if it is null.
                if (data.getCode() == RESULT_SUCCESS) { // 成功
                    staticsSteps = data.getData();
                }
                loadView();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ContextUtil.showNetRequestError(ex, getContext());
            }

            // A cancellation, such as the one onDestroy issues, ends with no message.
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                ProgressDialogUtil.dimiss();
            }
        });
    }

    private void loadView() {
        if (staticsSteps == null) {
            return;
        }
        List<Integer> values = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (StaticsStepByMonth staticsStep : staticsSteps) {
            // Bar height comes from NumberUtil.getPercentNumber with 8000 as the reference and the
            // month's step count.
            values.add(NumberUtil.getPercentNumber(8000, staticsStep.getStep()));
            // Dates arrive as yyyyMM, and the label keeps only the two-digit month.
            titles.add(DateUtil.format(DateUtil.parse(staticsStep.getDate(), "yyyyMM"), "MM"));
        }
        stripeStaticsView.setValue(values);
        stripeStaticsView.setTitle(titles);
        stripeStaticsView.refresh();
    }

    @Override
    public void onItemClick(int position) {
    }

    @Override
    public void onSelectChanged(int position) {
        // position comes from the chart built in loadView, so it indexes the same list.
        StaticsStepByMonth staticsStep = staticsSteps.get(position);
        tvStep.setText(StringUtil.formatInteger(staticsStep.getStep()));

        // Mileage is divided by 1000 for display as kilometres, so 152340 becomes 152.34, and two
        // decimals are kept; the unit follows the metric preference, which defaults to true.
        double kmMileage = staticsStep.getMileage() / 1000d;
        kmMileage = NumberUtil.save2Decimal(kmMileage);
        boolean unitLengthMetricSystem = AppSP.getBoolean(getContext(), "unitLengthMetricSystem", true);
        if (unitLengthMetricSystem) {
            tvDistance.setText(kmMileage + "");
            british_system_text.setText(getResources().getString(R.string.unit_kilometer));
        } else {
            tvDistance.setText(NumberUtil.kmToMile(kmMileage) + "");
            british_system_text.setText(getResources().getString(R.string.unit_mile));
        }

        // Calories go through StringUtil.formatInteger, the same formatter used for the step
        // count.
        tvCalorie.setText(StringUtil.formatInteger(staticsStep.getCalorie()));

        // Activity time is split by DateUtil into an hour part and a minute part, shown in
        // separate views.
        int activityTimeHour = DateUtil.getHourByMinute(staticsStep.getActivityTime());
        int activityTimeminute = DateUtil.getMinuteByMinute(staticsStep.getActivityTime());
        tvTimeMinute.setText(String.valueOf(activityTimeminute));
        tvTimeHour.setText(String.valueOf(activityTimeHour));

        // The title reuses the yyyyMM parse and re-formats it with the month title pattern.
        String beginDate = DateUtil.format(DateUtil.parse(staticsStep.getDate(), "yyyyMM"), titleDateFormat);
        tvTitle.setText(beginDate);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a request that exists and is not already cancelled is cancelled, so a pending load
        // is stopped once the fragment is destroyed.
        if (cancelable != null && !cancelable.isCancelled()) {
            cancelable.cancel();
        }
    }
}
