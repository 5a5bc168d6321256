/*
 * Shows a day-by-day sleep summary made of a bar strip with one bar per day, header fields for the
 * selected day, a sleep-stage chart and a list of that day's sleep segments. The presenter
 * delivers the day list to loadSleepSuccess, which builds the bars. Selecting a bar runs
 * onSelectChanged, which fills the header and asks the presenter for that day's segments. Those
 * arrive in loadSleepDetailSuccess, which refills the sleepDetails list shared by the list adapter
 * and the chart. Picking a chart segment then shows its minutes, time range and stage.
 */
package com.obdetra.sport.ui.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.SleepDetail;
import com.obdetra.sport.bean.StaticsSleep;
import com.obdetra.sport.presenter.StaticsSleepByDayPresenter;
import com.obdetra.sport.presenter.StaticsSleepByDayPresenterImpl;
import com.obdetra.sport.ui.adapter.SleepDetailAdapter;
import com.obdetra.sport.ui.view.StaticsSleepByDayView;
import com.obdetra.sport.utils.DateUtil;
import com.obdetra.sport.utils.NumberUtil;
import com.obdetra.sport.view.SleepCartogramView;
import com.obdetra.sport.view.StripeStaticsView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_statics_sleep_by_day)
public class StaticsSleepByDayFragment extends BaseFragment implements StripeStaticsView.OnStripeStaticsListener, StaticsSleepByDayView {
    @ViewInject(R.id.lv_record)
    private ListView lvRecord;

    /**
     * These fields are filled from the header layout inflated in onViewCreated, not by injection,
     * because that header is added to lvRecord rather than being part of the fragment's own
     * layout.
     */
    private StripeStaticsView stripeStaticsView;
    private TextView tvYesterdayHour;
    private TextView tvYesterdayMinute;
    private TextView tvTodayHour;
    private TextView tvTodayMinute;
    private TextView tvTotalHour;
    private TextView tvTotalMinute;

    private TextView tvDeepSleepHour;
    private TextView tvDeepSleepMinute;
    private TextView tvLightSleepHour;
    private TextView tvLightSleepMinute;
    private TextView tvSoberHour;
    private TextView tvSoberMinute;

    private TextView tvTitle;
    private TextView tvDetailDate;
    private TextView tvChooseMinute;
    private TextView tvChooseTime;
    private TextView tvChooseType;

    /**
     * Pattern read from string resources and applied to the selected day's date for tvTitle.
     */
    private String titleDateFormat;
    private StaticsSleepByDayPresenter staticsSleepByDayPresenter;
    /**
     * Segments of the selected day. The adapter and the chart listener both read this one list
     * instance, so it is refilled in place and never reassigned after onViewCreated.
     */
    private List<SleepDetail> sleepDetails;
    private SleepDetailAdapter sleepDetailAdapter;

    /**
     * Day summaries in the order the bars are drawn, so a bar index from the strip is also an
     * index into this list.
     */
    private List<StaticsSleep> staticsSleeps;
    private SleepCartogramView scStatis;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header is inflated with no parent and attached with addHeaderView, so it scrolls
        // together with the segment list.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.view_statics_sleep_day_header, null, false);
        stripeStaticsView = header.findViewById(R.id.stripeStaticsView);
        tvYesterdayHour = header.findViewById(R.id.tv_yesterday_hour);
        tvYesterdayMinute = header.findViewById(R.id.tv_yesterday_minute);
        tvTodayHour = header.findViewById(R.id.tv_today_hour);
        tvTodayMinute = header.findViewById(R.id.tv_today_minute);
        tvTotalHour = header.findViewById(R.id.tv_total_hour);
        tvTotalMinute = header.findViewById(R.id.tv_total_minute);
        tvDeepSleepHour = header.findViewById(R.id.tv_deep_sleep_hour);
        tvDeepSleepMinute = header.findViewById(R.id.tv_deep_sleep_minute);
        tvLightSleepHour = header.findViewById(R.id.tv_light_sleep_hour);
        tvLightSleepMinute = header.findViewById(R.id.tv_light_sleep_minute);
        tvSoberHour = header.findViewById(R.id.tv_sober_hour);
        tvSoberMinute = header.findViewById(R.id.tv_sober_minute);
        tvTitle = header.findViewById(R.id.tv_title);
        tvDetailDate = header.findViewById(R.id.tv_detail_date);
        tvChooseMinute = header.findViewById(R.id.tv_choose_minute);
        tvChooseTime = header.findViewById(R.id.tv_choose_time);
        tvChooseType = header.findViewById(R.id.tv_choose_type);
        scStatis = (SleepCartogramView) header.findViewById(R.id.sc_statis);
        // The header is added before setAdapter at the end of this method; older Android ListViews
        // reject header views added after an adapter is set.
        lvRecord.addHeaderView(header);

        // One typeface is loaded from the app assets and applied to all twelve hour and minute
        // number fields.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/TT0248M_.ttf");
        tvYesterdayHour.setTypeface(typeface);
        tvYesterdayMinute.setTypeface(typeface);
        tvTodayHour.setTypeface(typeface);
        tvTodayMinute.setTypeface(typeface);
        tvTotalHour.setTypeface(typeface);
        tvTotalMinute.setTypeface(typeface);
        tvDeepSleepHour.setTypeface(typeface);
        tvDeepSleepMinute.setTypeface(typeface);
        tvLightSleepHour.setTypeface(typeface);
        tvLightSleepMinute.setTypeface(typeface);
        tvSoberHour.setTypeface(typeface);
        tvSoberMinute.setTypeface(typeface);


        stripeStaticsView.setOnStripeStaticsListener(this);
        titleDateFormat = getResources().getString(R.string.statics_step_title_date_format);

        // The title stays blank until a bar is selected and onSelectChanged formats the date.
        tvTitle.setText("");

        staticsSleepByDayPresenter = new StaticsSleepByDayPresenterImpl(getActivity(), this);
        // Starts loading the day summaries; the results come back through loadSleepSuccess.
        staticsSleepByDayPresenter.loadSleep();

        scStatis.setOnSelectedChanaged(new SleepCartogramView.OnSelectedChanaged() {
            @Override
            public void onChanaged(int index) {
                // The chart index matches a position in sleepDetails because
                // loadSleepDetailSuccess builds the chart values from that list in the same order.
                SleepDetail sleepDetail = sleepDetails.get(index);
                tvChooseMinute.setText(String.valueOf(sleepDetail.getTime()));
                String begin = DateUtil.format(DateUtil.parseDateTime(sleepDetail.getBeginTime()), "HH:mm");
                String end = DateUtil.format(DateUtil.parseDateTime(sleepDetail.getEndTime()), "HH:mm");
                tvChooseTime.setText(begin + "-" + end);
                // Type codes 1, 2 and 3 map to the shallow, deep and sober labels; any other code
                // leaves tvChooseType showing the previous segment's label.
                Integer typeResId = null;
                switch (sleepDetail.getType()) {
                    case 1:
                        typeResId = R.string.shallow_sleep;
                        break;
                    case 2:
                        typeResId = R.string.deep_sleep;
                        break;
                    case 3:
                        typeResId = R.string.sober_sleep;
                        break;
                }
                if (typeResId != null) {
                    tvChooseType.setText(typeResId);
                }
            }
        });

        scStatis.setParentViewGroup(lvRecord);
        stripeStaticsView.setParentViewGroup(lvRecord);

        // loadSleepDetailSuccess and the chart listener read this list, so both rely on this
        // assignment having run even though loadSleep() was started earlier in this method.
        sleepDetails = new ArrayList<>();
        sleepDetailAdapter = new SleepDetailAdapter(getActivity(), sleepDetails);
        lvRecord.setAdapter(sleepDetailAdapter);
    }

    /**
     * Builds one bar per day summary. The height comes from NumberUtil.getPercentNumber with a
     * 480-minute reference (8 * 60) and the day's total minutes, and the label is today, yesterday
     * or the date as MM/dd.
     */
    private void loadView() {
        List<Integer> value = new ArrayList<>();
        List<String> title = new ArrayList<>();

        // Label matching compares strings, so DateUtil.dateToString must produce the same text
        // form as StaticsSleep.getDate() for the today and yesterday labels to appear. Other dates
        // are parsed as yyyy-MM-dd.
        String cDate = DateUtil.dateToString(new Date());
        String yDate = DateUtil.dateToString(DateUtil.getYesterdayDate());
        for (StaticsSleep staticsSleep : staticsSleeps) {
            value.add(NumberUtil.getPercentNumber(8 * 60, staticsSleep.getTotalTime()));
            if (cDate.equals(staticsSleep.getDate())) {
                title.add(getResources().getString(R.string.date_today));
            } else if (yDate.equals(staticsSleep.getDate())) {
                title.add(getResources().getString(R.string.date_yesterday));
            } else {
                Date date = DateUtil.parse(staticsSleep.getDate(), "yyyy-MM-dd");
                String dateString = DateUtil.format(date, "MM/dd");
                title.add(dateString);
            }
        }

        stripeStaticsView.setValue(value);
        stripeStaticsView.setTitle(title);
        stripeStaticsView.refresh();
    }

    /**
     * Required by OnStripeStaticsListener. Bar clicks do nothing here; selection is handled in
     * onSelectChanged.
     */
    @Override
    public void onItemClick(int index) {

    }

    /**
     * Fills the header for the day at index in order: latency and up clock times, then the total,
     * deep, light and awake durations, then two date labels, and finally requests that day's
     * segments.
     */
    @Override
    public void onSelectChanged(int index) {
        StaticsSleep staticsSleep = staticsSleeps.get(index);
        String latencyTime = staticsSleep.getLatencyTime();
        // Latency and up times arrive as full yyyy-MM-dd HH:mm:ss strings. Only the hour and
        // minute are shown, in the yesterday and today fields.
        String latencyHour = DateUtil.format(DateUtil.parse(latencyTime, "yyyy-MM-dd HH:mm:ss"), "HH");
        String latencyMinute = DateUtil.format(DateUtil.parse(latencyTime, "yyyy-MM-dd HH:mm:ss"), "mm");
        tvYesterdayHour.setText(latencyHour);
        tvYesterdayMinute.setText(latencyMinute);

        String upTime = staticsSleep.getUpTime();
        String upHour = DateUtil.format(DateUtil.parse(upTime, "yyyy-MM-dd HH:mm:ss"), "HH");
        String upMinute = DateUtil.format(DateUtil.parse(upTime, "yyyy-MM-dd HH:mm:ss"), "mm");
        tvTodayHour.setText(upHour);
        tvTodayMinute.setText(upMinute);

        Integer totalTime = staticsSleep.getTotalTime();
        // Each duration in minutes is split by DateUtil helpers into separate hour and minute
        // fields.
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

        Date date = DateUtil.parseDate(staticsSleep.getDate());
        String dateString = DateUtil.format(date, titleDateFormat);
        tvTitle.setText(dateString);

        date = DateUtil.parseDate(staticsSleep.getDate());
        dateString = DateUtil.format(date, "(MM/dd)");
        tvDetailDate.setText(dateString);
        // Segment results arrive in loadSleepDetailSuccess; until then the chart and list keep the
        // previously selected day's segments.
        staticsSleepByDayPresenter.loadSleepDetail(staticsSleep.getDate());
    }

    @Override
    public void loadSleepSuccess(List<StaticsSleep> staticsSleeps) {
        // The presenter's list is kept by reference, and onSelectChanged indexes it by bar
        // position.
        this.staticsSleeps = staticsSleeps;
        loadView();
    }

    @Override
    public void loadSleepDetailSuccess(List<SleepDetail> sleepDetails) {
        // The list is cleared and refilled in place because sleepDetailAdapter holds this same
        // list object; notifyDataSetChanged below then redraws it.
        this.sleepDetails.clear();
        this.sleepDetails.addAll(sleepDetails);

        List<Long[]> sleepCartogramViewValues = new ArrayList<>();
        if (sleepDetails != null && sleepDetails.size() > 1) {
            for (SleepDetail sleepDetail : sleepDetails) {
                // Each chart entry holds the begin and end times in epoch milliseconds plus the
                // stage color. The color int is widened to long, so opaque colors, which are
                // negative ints, stay negative.
                Long[] values = new Long[3];
                values[0] = DateUtil.parseDateTime(sleepDetail.getBeginTime()).getTime();
                values[1] = DateUtil.parseDateTime(sleepDetail.getEndTime()).getTime();
                switch (sleepDetail.getType()) {
                    case 1:
                        values[2] = (long) getActivity().getResources().getColor(R.color.sleep_type_shallow_sleep);
                        break;
                    case 2:
                        values[2] = (long) getActivity().getResources().getColor(R.color.sleep_type_deep_sleep);
                        break;
                    case 3:
                        values[2] = (long) getActivity().getResources().getColor(R.color.sleep_type_wake_up);
                        break;
                }
                sleepCartogramViewValues.add(values);
            }
        }

        scStatis.setValues(sleepCartogramViewValues);
        // With no chart values, the selection fields are reset so they do not keep showing a
        // segment from the previous day.
        if (sleepCartogramViewValues.isEmpty()) {
            tvChooseMinute.setText("0");
            tvChooseTime.setText("");
            tvChooseType.setText("");
        }
        sleepDetailAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("onDestroy");
    }
}
