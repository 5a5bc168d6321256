/*
 * Shows daily heart-rate statistics through a presenter: a header holding a bar chart of daily
 * averages, summary numbers, a heart-rate curve and a zone breakdown sits above a list of one
 * day's readings. onViewCreated binds the header views, then asks the presenter for the daily
 * list; loadHeartRateSuccess stores it, and loadView turns it into chart values and labels.
 * Selecting a bar reaches onSelectChanged, which fills the summary and requests that day's detail.
 * loadHeartRateDetailSuccess then spreads the detail into the list rows, the curve and the five
 * zones, while the chart index and statisticHeartRates keep one shared order throughout.
 */
package com.obdetra.sport.ui.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.HeartRateDetailModel;
import com.obdetra.sport.bean.StatisticHeartRate;
import com.obdetra.sport.presenter.StaticsHeartRatePresenter;
import com.obdetra.sport.presenter.StaticsHeartRatePresenterImpl;
import com.obdetra.sport.ui.adapter.HeartRateDetailAdapter;
import com.obdetra.sport.ui.view.StaticsHeartRateByDayView;
import com.obdetra.sport.utils.DateUtil;
import com.obdetra.sport.view.HeartRateView;
import com.obdetra.sport.view.HeartRateZoneView;
import com.obdetra.sport.view.StripeStaticsView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_statics_heart_by_day)
public class StaticsHeartByDayFragment extends BaseFragment implements StripeStaticsView.OnStripeStaticsListener, StaticsHeartRateByDayView, View.OnClickListener {
    private StripeStaticsView stripeStaticsView;
    private TextView tvAvg;
    private TextView tvDays;
    private TextView tvMax;
    private TextView tvMin;
    private TextView tvTitle;
    private HeartRateView hrHot;
    private HeartRateZoneView hrzHeartRate;
    private TextView tvHeartRateDescribe;
    private TextView tvDetailDate;
    @ViewInject(R.id.lv_record)
    private ListView lvRecord;
    /**
     * Daily records from the presenter, null until loadHeartRateSuccess runs; the chart's bar
     * index is used directly as an index into this list.
     */
    private List<StatisticHeartRate> statisticHeartRates;
    /**
     * Backing list for the detail rows, refilled in place by loadHeartRateDetailSuccess because
     * the adapter was built around this same object.
     */
    private List<HeartRateDetailModel.HeartRatesBean> heartRatesBeans;
    private HeartRateDetailAdapter heartRateDetailAdapter;
    private StaticsHeartRatePresenter staticsHeartRatePresenter;
    /**
     * Date pattern read from a string resource and applied to the selected day's title.
     */
    private String titleDateFormat;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The charts and summary numbers live in a separately inflated header, so they scroll
        // together with the detail rows of lvRecord.
        View viewHead = LayoutInflater.from(getContext()).inflate(R.layout.view_statics_heart_rate_day_header, null, false);
        stripeStaticsView = (StripeStaticsView) viewHead.findViewById(R.id.stripeStaticsView);
        tvAvg = (TextView) viewHead.findViewById(R.id.tv_avg);
        tvDays = (TextView) viewHead.findViewById(R.id.tv_days);
        tvMax = (TextView) viewHead.findViewById(R.id.tv_max);
        tvTitle = (TextView) viewHead.findViewById(R.id.tv_title);
        tvMin = (TextView) viewHead.findViewById(R.id.tv_min);
        tvDetailDate = (TextView) viewHead.findViewById(R.id.tv_detail_date);
        hrzHeartRate = (HeartRateZoneView) viewHead.findViewById(R.id.hrz_hear_rate);
        hrHot = (HeartRateView) viewHead.findViewById(R.id.hr_hot);
        tvHeartRateDescribe = (TextView) viewHead.findViewById(R.id.tv_heart_rate_describe);
        tvHeartRateDescribe.setOnClickListener(this);
        // The header is added before setAdapter, which is called at the end of this method; older
        // platform versions only accept list headers added before an adapter is set.
        lvRecord.addHeaderView(viewHead);
        stripeStaticsView.setParentViewGroup(lvRecord);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/TT0248M_.ttf");
        tvAvg.setTypeface(tf);
        tvDays.setTypeface(tf);
        tvMax.setTypeface(tf);
        tvMin.setTypeface(tf);
        stripeStaticsView.setOnStripeStaticsListener(this);
        titleDateFormat = getResources().getString(R.string.statics_step_title_date_format);
        // The summary shows zeros and an empty title until a bar is selected.
        tvAvg.setText("0");
        tvDays.setText("0");
        tvMax.setText("0");
        tvMin.setText("0");
        tvTitle.setText("");
        staticsHeartRatePresenter = new StaticsHeartRatePresenterImpl(getActivity(), this);
        // Starts the chain: the presenter answers through loadHeartRateSuccess, and selecting a
        // bar then leads to onSelectChanged.
        staticsHeartRatePresenter.loadHeartRate();
        // The same guide values are used for every day's curve and are set only once, here.
        hrHot.setGuidesValues(new int[]{40, 80, 120, 160});
        heartRatesBeans = new ArrayList<>();
        heartRateDetailAdapter = new HeartRateDetailAdapter(getActivity(), heartRatesBeans);
        lvRecord.setAdapter(heartRateDetailAdapter);
    }

    /**
     * Builds two parallel lists in the order of statisticHeartRates, with one average and one
     * label per record, so chart index i maps back to record i.
     */
    private void loadView() {
        List<Integer> value = new ArrayList<>();
        List<String> title = new ArrayList<>();
        String sToday = DateUtil.dateToString(new Date());
        String sYesterday = DateUtil.dateToString(DateUtil.getYesterdayDate());
        for (StatisticHeartRate statisticHeartRate : statisticHeartRates) {
            value.add(statisticHeartRate.getAverage());
            // Today and yesterday are matched by exact string equality, so those labels appear
            // only when DateUtil.dateToString yields the same text as getTime(); any other record
            // is parsed as yyyy-MM-dd and shown as MM/dd.
            if (sToday.equals(statisticHeartRate.getTime())) {
                title.add(getResources().getString(R.string.date_today));
            } else if (sYesterday.equals(statisticHeartRate.getTime())) {
                title.add(getResources().getString(R.string.date_yesterday));
            } else {
                title.add(DateUtil.format(DateUtil.parse(statisticHeartRate.getTime(), "yyyy-MM-dd"), "MM/dd"));
            }
        }
        stripeStaticsView.setValue(value);
        stripeStaticsView.setTitle(title);
        stripeStaticsView.refresh();
    }

    @Override
    public void onItemClick(int position) {

    }

    @Override
    public void onSelectChanged(int index) {
        LogUtil.d("onSelectChanged");
        // The index comes from the chart and is used directly, relying on the parallel order built
        // in loadView.
        StatisticHeartRate statisticHeartRate = statisticHeartRates.get(index);
        tvAvg.setText(String.valueOf(statisticHeartRate.getAverage()));
        tvDays.setText(String.valueOf(statisticHeartRate.getTestDays()));
        // getHeight supplies the maximum shown in tvMax.
        tvMax.setText(String.valueOf(statisticHeartRate.getHeight()));
        tvMin.setText(String.valueOf(statisticHeartRate.getLowest()));
        String title = DateUtil.format(DateUtil.parseDate(statisticHeartRate.getTime()), titleDateFormat);
        tvTitle.setText(title);
        // The detail header repeats the same date as month/day in parentheses.
        tvDetailDate.setText(DateUtil.format(DateUtil.parseDate(statisticHeartRate.getTime()), "(MM/dd)"));
        // Requests that day's readings by its time string; the answer arrives in
        // loadHeartRateDetailSuccess.
        staticsHeartRatePresenter.loadHeartRateDetail(statisticHeartRate.getTime());
    }

    @Override
    public void loadHeartRateSuccess(List<StatisticHeartRate> statisticHeartRates) {
        this.statisticHeartRates = statisticHeartRates;
        loadView();
    }

    @Override
    public void loadHeartRateDetailSuccess(HeartRateDetailModel model) {
        // The list is cleared and refilled rather than reassigned, so the adapter keeps reading
        // the list it was given; it is then told to redraw.
        heartRatesBeans.clear();
        heartRatesBeans.addAll(model.getHeartRates());
        heartRateDetailAdapter.notifyDataSetChanged();
        List<Integer> values = new ArrayList<>();
        // Curve values come from the same readings as the rows, in the same order.
        for (HeartRateDetailModel.HeartRatesBean heartRatesBean : model.getHeartRates()) {
            values.add(heartRatesBean.getHearRate());
        }
        hrHot.setValues(values);
        HeartRateDetailModel.SportPercentBean sportPercentBean = model.getSportPercent();
        // Five zones in a fixed order (normal, fat loss, aerobics, anaerobic exercise, extreme),
        // each with a label, its percentage from SportPercentBean and a color resource.
        List<HeartRateZoneView.Content> contents = new ArrayList<HeartRateZoneView.Content>();
        // Content is an inner class of HeartRateZoneView, so each instance is created through the
        // hrzHeartRate object.
        HeartRateZoneView.Content content = hrzHeartRate.new Content();
        content.setText(getString(R.string.heart_rate_type_normal));
        content.setPercent(sportPercentBean.getNormal());
        content.setColor(getResources().getColor(R.color.heart_rate_zone_normal));
        contents.add(content);
        content = hrzHeartRate.new Content();
        content.setText(getString(R.string.heart_rate_type_fat_loss));
        content.setPercent(sportPercentBean.getFatLoss());
        content.setColor(getResources().getColor(R.color.heart_rate_zone_fat_loss));
        contents.add(content);
        content = hrzHeartRate.new Content();
        content.setText(getString(R.string.heart_rate_type_aerobics));
        content.setPercent(sportPercentBean.getAerobics());
        content.setColor(getResources().getColor(R.color.heart_rate_zone_aerobics));
        contents.add(content);
        content = hrzHeartRate.new Content();
        content.setText(getString(R.string.heart_rate_type_anaerobic_exercise));
        content.setPercent(sportPercentBean.getAnaerobicExercise());
        content.setColor(getResources().getColor(R.color.heart_rate_zone_anaerobic_exercise));
        contents.add(content);
        content = hrzHeartRate.new Content();
        content.setText(getString(R.string.heart_rate_type_extreme));
        content.setPercent(sportPercentBean.getExtreme());
        content.setColor(getResources().getColor(R.color.heart_rate_zone_extreme));
        contents.add(content);
        hrzHeartRate.setContent(contents);
    }

    @Override
    public void onClick(View v) {
        // Only tvHeartRateDescribe registers this listener; the presenter handles what follows the
        // tap.
        switch (v.getId()){
            case R.id.tv_heart_rate_describe:
                staticsHeartRatePresenter.toHeartRateDescribe();
                break;
        }
    }
}
