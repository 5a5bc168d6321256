/*
 * Shows daily step statistics: a bar chart of days, totals for the selected day, and an hourly
 * chart with a list of detail records underneath. The chart and summary views live in a header
 * inflated in onViewCreated and attached to the list view, so they scroll with the records.
 * Loading goes through StaticsStepByDayPresenter, which reports back through
 * loadStaticsSportSuccess and loadSportDetailSuccess; the first stores the days and draws the
 * chart, the chart's selection calls onSelectChanged, and that asks the presenter for the selected
 * day's records. The days list and the adapter's detail list are the state these callbacks share.
 */
package com.obdetra.sport.ui.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.SportDetail;
import com.obdetra.sport.bean.StaticsStep;
import com.obdetra.sport.presenter.StaticsStepByDayPresenter;
import com.obdetra.sport.presenter.StaticsStepByDayPresenterImpl;
import com.obdetra.sport.sp.AppSP;
import com.obdetra.sport.ui.adapter.SportDetailAdapter;
import com.obdetra.sport.ui.view.StaticsStepByDayView;
import com.obdetra.sport.utils.DateUtil;
import com.obdetra.sport.utils.NumberUtil;
import com.obdetra.sport.utils.StringUtil;
import com.obdetra.sport.view.StripeStaticsView;
import com.obdetra.sport.view.TimeBarCartogramView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 以天为单位的运动统计
 */
@ContentView(R.layout.fragment_statics_step_by_day)
public class StaticsStepByDayFragment extends BaseFragment implements StripeStaticsView.OnStripeStaticsListener, StaticsStepByDayView {

    /**
     * Holds the detail records; the header with the chart and summary is added as its first row.
     */
    @ViewInject(R.id.lv_record)
    private ListView lvRecord;

    /**
     * These views are looked up in the inflated header rather than injected, since they are not
     * part of the fragment's own layout.
     */
    private StripeStaticsView stripeStaticsView;
    private TextView tvStep;
    private TextView tvTimeHour;
    private TextView tvDistance;
    private TextView tvUnitDistance;
    private TextView tvCalorie;
    private TimeBarCartogramView tbcStatis;
    private TextView tvTitle;
    private TextView tvDetailDate;

    private String titleDateFormat;
    /**
     * Days from the presenter, in chart order; chart positions index into this list.
     */
    private List<StaticsStep> staticsSteps;
    private SportDetailAdapter sportDetailAdapter;

    private StaticsStepByDayPresenter staticsStepByDayPresenter;
    /**
     * Backing list handed to SportDetailAdapter; it is refilled in place so the adapter keeps
     * reading the same list object.
     */
    private List<SportDetail> sportDetails;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Inflated with a null parent because ListView.addHeaderView attaches it.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.view_statics_step_day_header, null, false);
        stripeStaticsView = (StripeStaticsView) headerView.findViewById(R.id.stripeStaticsView);
        tvStep = (TextView) headerView.findViewById(R.id.tv_step);
        tvTimeHour = (TextView) headerView.findViewById(R.id.tv_time_hour);
        tvDistance = (TextView) headerView.findViewById(R.id.tv_distance);
        tvCalorie = (TextView) headerView.findViewById(R.id.tv_calorie);
        tvTitle = (TextView) headerView.findViewById(R.id.tv_title);
        tvUnitDistance = (TextView) headerView.findViewById(R.id.tv_unit_distance);
        tbcStatis = (TimeBarCartogramView) headerView.findViewById(R.id.tbc_statis);
        tvDetailDate = (TextView) headerView.findViewById(R.id.tv_detail_date);
        lvRecord.addHeaderView(headerView);
        stripeStaticsView.setParentViewGroup(lvRecord);

        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/TT0248M_.ttf");
        tvStep.setTypeface(typeface);
        tvTimeHour.setTypeface(typeface);
        tvDistance.setTypeface(typeface);
        tvCalorie.setTypeface(typeface);

        stripeStaticsView.setOnStripeStaticsListener(this);
        titleDateFormat = getResources().getString(R.string.statics_step_title_date_format);
        tvTitle.setText("");
        staticsStepByDayPresenter = new StaticsStepByDayPresenterImpl(getActivity(), this);
        // Starts the request; the days arrive later through loadStaticsSportSuccess.
        staticsStepByDayPresenter.loadStaticsSport();

        sportDetails = new ArrayList<>();
        sportDetailAdapter = new SportDetailAdapter(getActivity(), sportDetails);
        lvRecord.setAdapter(sportDetailAdapter);
    }

    private void loadView() {
        List<Integer> values = new ArrayList<>();
        List<String> titles = new ArrayList<>();

        // Today and yesterday are turned into strings by DateUtil.dateToString and compared with
        // each day's date string, so they only match when both use the same text form.
        String todayDate = DateUtil.dateToString(new Date());
        String yesterDayDate = DateUtil.dateToString(DateUtil.getYesterdayDate());

        for (StaticsStep step : staticsSteps) {
            // Bar height comes from NumberUtil.getPercentNumber with 8000 as the reference and the
            // day's step count.
            values.add(NumberUtil.getPercentNumber(8000, step.getStep()));
            if (todayDate.equals(step.getDate())) {
                titles.add(getResources().getString(R.string.date_today));
            } else if (yesterDayDate.equals(step.getDate())) {
                titles.add(getResources().getString(R.string.date_yesterday));
            } else {
                // Any other day shows its yyyy-MM-dd date re-formatted as MM/dd.
                titles.add(DateUtil.format(DateUtil.parse(step.getDate(), "yyyy-MM-dd"), "MM/dd"));
            }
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
        // The selection can arrive after the fragment is detached; without a context the resource
        // and AppSP calls below cannot run.
        if (getContext() == null) {
            return;
        }
        StaticsStep step = staticsSteps.get(position);
        tvStep.setText(StringUtil.formatInteger(step.getStep()));

        // Mileage is divided by 1000 for display as kilometres, so 5234 becomes 5.234, and
        // NumberUtil.save2Decimal then keeps two decimals.
        double kmMileage = step.getMileage() / 1000d;
        kmMileage = NumberUtil.save2Decimal(kmMileage);
        // Metric is the default when the preference has never been set; otherwise the kilometre
        // value is converted to miles.
        boolean unitLengthMetricSystem = AppSP.getBoolean(getContext(), "unitLengthMetricSystem", true);
        if (unitLengthMetricSystem) {
            tvDistance.setText(kmMileage + "");
            tvUnitDistance.setText(getResources().getString(R.string.unit_kilometer));
        } else {
            tvDistance.setText(NumberUtil.kmToMile(kmMileage) + "");
            tvUnitDistance.setText(getResources().getString(R.string.unit_mile));
        }

        tvCalorie.setText(String.valueOf(step.getCalorie().intValue()));

        // Activity minutes are shown as decimal hours with two places, so 95 minutes gives 1.5833
        // and shows as 1.58.
        int minute = step.getActivityTime();
        double time = minute / 60.0;
        DecimalFormat df = new DecimalFormat("0.00");
        String activityTime = df.format(time);
        tvTimeHour.setText(activityTime);

        String beginDate = DateUtil.format(DateUtil.parseDate(step.getDate()), titleDateFormat);
        tvTitle.setText(beginDate);

        String detailDate = DateUtil.format(DateUtil.parseDate(step.getDate()), "(MM/dd)");
        tvDetailDate.setText(detailDate);

        if (getContext() == null) {
            return;
        }
        // Fetches the selected day's records; the result comes back through
        // loadSportDetailSuccess.
        staticsStepByDayPresenter.loadSportDetail(step.getDate());
    }

    @Override
    public void loadStaticsSportSuccess(List<StaticsStep> staticsSteps) {
        this.staticsSteps = staticsSteps;
        // The list is stored even when detached so a later call has it; drawing is skipped without
        // a context because loadView reads resources.
        if (getContext() == null) {
            return;
        }
        loadView();
    }

    @Override
    public void loadSportDetailSuccess(List<SportDetail> sportDetails) {
        // clear and addAll keep the list object the adapter was built with; assigning a new list
        // would leave the adapter showing the old one.
        this.sportDetails.clear();
        this.sportDetails.addAll(sportDetails);
        List<Integer> values = new ArrayList<>();
        List<String> times = new ArrayList<>();

        // With no records the hourly chart is not updated and keeps the previous day's bars, while
        // the adapter is still refreshed to show the empty list.
        if (this.sportDetails != null && this.sportDetails.size() > 0) {
            int maxStep = 0;
            for (SportDetail sportDetail : this.sportDetails) {
                // Records with zero or negative steps stay in the list but are left out of the
                // chart, keeping values and times paired; for steps 0, 120 and 300 the chart gets
                // 120 and 300 with a maximum of 300.
                if (sportDetail.getStep() <= 0) {
                    continue;
                }
                if (sportDetail.getStep() > maxStep) {
                    maxStep = sportDetail.getStep();
                }
                values.add(sportDetail.getStep());
                // Each record's time is parsed as a date and time and reduced to its hour for the
                // bar label.
                times.add(DateUtil.format(DateUtil.parseDateTime(sportDetail.getTime()), "HH"));
            }
            tbcStatis.setMaxValue(maxStep);
            tbcStatis.setTime(times);
            tbcStatis.setValues(values);
        }
        sportDetailAdapter.notifyDataSetChanged();
    }
}
