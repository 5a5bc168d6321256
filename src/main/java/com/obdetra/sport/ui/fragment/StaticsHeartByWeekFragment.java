/*
 * Shows weekly heart-rate statistics with the same fetch-and-draw flow as the monthly view: an
 * xUtils POST, Gson parsing into a week result, then a bar chart of weekly averages labeled with
 * each week's start and end. onViewCreated fetches only when no list is held. loadView turns the
 * list into bar values and range labels, and onSelectChanged fills the summary and a range title
 * for the selected week.
 */
package com.obdetra.sport.ui.fragment;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.StatisticHeartRateWeek;
import com.obdetra.sport.bean.UserInfo;
import com.obdetra.sport.bean.result.StaticsHeartRateWeekResult;
import com.obdetra.sport.sp.UserSP;
import com.obdetra.sport.utils.DateUtil;
import com.obdetra.sport.utils.NetworkManager;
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

@ContentView(R.layout.fragment_statics_heart_by_week)
public class StaticsHeartByWeekFragment extends BaseFragment implements StripeStaticsView.OnStripeStaticsListener {
    @ViewInject(R.id.stripeStaticsView)
    private StripeStaticsView stripeStaticsView;
    @ViewInject(R.id.tv_avg)
    private TextView tvAvg;
    @ViewInject(R.id.tv_days)
    private TextView tvDays;
    @ViewInject(R.id.tv_max)
    private TextView tvMax;
    @ViewInject(R.id.tv_min)
    private TextView tvMin;
    @ViewInject(R.id.tv_title)
    private TextView tvTitle;
    /**
     * Weekly records, each with a begin and an end time; null until a successful response, and
     * kept across view recreation so that onViewCreated can redraw without a new request.
     */
    private List<StatisticHeartRateWeek> statisticHeartRateWeeks;
    private String titleDateFormat;
    private ProgressDialog progress;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/TT0248M_.ttf");
        tvAvg.setTypeface(tf);
        tvDays.setTypeface(tf);
        tvMax.setTypeface(tf);
        tvMin.setTypeface(tf);
        progress = new ProgressDialog(getContext());
        stripeStaticsView.setOnStripeStaticsListener(this);
        // Uses the day title pattern, since each week title is built from two day dates.
        titleDateFormat = getResources().getString(R.string.statics_step_title_date_format);
        tvAvg.setText("0");
        tvDays.setText("0");
        tvMax.setText("0");
        tvMin.setText("0");
        tvTitle.setText("");
        // Fetches only when nothing is held; a recreated view of the same fragment instance
        // redraws from the stored list.
        if (statisticHeartRateWeeks == null) {
            loadData();
        } else {
            loadView();
        }
    }

    private void loadData() {
        // Without a network the request is skipped after a short toast, and the chart stays empty.
        if (!NetworkManager.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_netework), Toast.LENGTH_SHORT).show();
            return;
        }
        String url = "https://api.example/app/heartRate/getStaticsByWeek";
        RequestParams requestParams = new RequestParams(url);
        UserInfo userInfo = UserSP.getUserInfo(getContext());
        // userId is sent only when a user is stored; phoneId is sent in every case.
        if (userInfo != null) {
            requestParams.addQueryStringParameter("userId", String.valueOf(userInfo.getId()));
        }
        requestParams.addQueryStringParameter("phoneId", PhoneUtil.getAndroidID(getContext()));
        // The token is derived from the request parameters, so it is added after userId and
        // phoneId.
        requestParams.addQueryStringParameter("token", StringUtil.getEncryptionContent(requestParams));
        // Shown before the post; onFinished dismisses it, and xUtils calls onFinished after
        // success, error or cancellation alike.
        progress.show();
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                Gson gson = new Gson();
                StaticsHeartRateWeekResult staticsWeekResult = gson.fromJson(result, StaticsHeartRateWeekResult.class);
                // On a non-success code the previous list is kept, so loadView either redraws that
                // data or returns at its null check.
                if (staticsWeekResult.getCode() == RESULT_SUCCESS) {
                    statisticHeartRateWeeks = staticsWeekResult.getData();
                }
                loadView();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Uses the application context from x.app(), which does not depend on this
                // fragment still being attached.
                Toast.makeText(x.app(), x.app().getString(R.string.server_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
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

    private void loadView() {
        // Nothing loaded yet, e.g. the server answered with an error code
        if (statisticHeartRateWeeks == null) {
            return;
        }
        List<Integer> value = new ArrayList<>();
        List<String> title = new ArrayList<>();
        for (StatisticHeartRateWeek statisticHeartRateWeek : statisticHeartRateWeeks) {
            value.add(statisticHeartRateWeek.getAverage());
            // Both ends are read as yyyy-MM-dd and joined as MM/dd-MM/dd with no spaces, keeping
            // the bar label short.
            title.add(DateUtil.format(DateUtil.parse(statisticHeartRateWeek.getBeginTime(), "yyyy-MM-dd"), "MM/dd")+"-"+DateUtil.format(DateUtil.parse(statisticHeartRateWeek.getEndTime(), "yyyy-MM-dd"), "MM/dd"));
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
        // The chart index maps straight to the list order built in loadView.
        StatisticHeartRateWeek statisticHeartRateWeek = statisticHeartRateWeeks.get(index);
        tvAvg.setText(String.valueOf(statisticHeartRateWeek.getAverage()));
        tvDays.setText(String.valueOf(statisticHeartRateWeek.getTestDays()));
        tvMax.setText(String.valueOf(statisticHeartRateWeek.getHeight()));
        tvMin.setText(String.valueOf(statisticHeartRateWeek.getLowest()));
        // The title formats both ends with the day pattern and joins them with a spaced hyphen,
        // unlike the compact bar label.
        String title = DateUtil.format(DateUtil.parseDate(statisticHeartRateWeek.getBeginTime()), titleDateFormat) + " - " + DateUtil.format(DateUtil.parseDate(statisticHeartRateWeek.getEndTime()), titleDateFormat);
        tvTitle.setText(title);
    }
}
