/*
 * Shows daily step bars and the figures for the selected day. onViewCreated fetches the list
 * through loadData or, when a list is already held, redraws it with loadView. A zero result code
 * stores the list in staticsSteps, and loadView then builds one bar and label per day, naming
 * today and yesterday specially. Selecting a bar calls onSelectChanged with an index into the same
 * list, which fills the step, distance, calorie and time labels and the title. Distance is shown
 * in kilometres or miles depending on the unit setting.
 */
package com.obdetra.sport.fragment;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetra.sport.R;
import com.obdetra.sport.application.App;
import com.obdetra.sport.bean.StaticsStep;
import com.obdetra.sport.bean.UserInfo;
import com.obdetra.sport.bean.result.StaticsStepResult;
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
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_statics_step_by_day)
public class StaticsStepByDayFragment extends BaseFragment implements StripeStaticsView.OnStripeStaticsListener {

    @ViewInject(R.id.stripeStaticsView)
    private StripeStaticsView stripeStaticsView;

    @ViewInject(R.id.tv_title)
    private TextView tvTitle;

    @ViewInject(R.id.tv_step)
    private TextView tvStep;

    @ViewInject(R.id.tv_time_hour)
    private TextView tvTimeHour;

    @ViewInject(R.id.tv_time_minute)
    private TextView tvTimeMinute;

    @ViewInject(R.id.tv_distance)
    private TextView tvDistance;

    @ViewInject(R.id.tv_calorie)
    private TextView tvCalorie;

    @ViewInject(R.id.british_system_text)
    private TextView british_system_text;


    private ProgressDialog progress;

    /**
     * Holds rows in server order, matching the bars, and stays null until a code-zero response. It
     * persists across view recreation while the fragment instance lives.
     */
    private List<StaticsStep> staticsSteps;

    private String TAG = this.getClass().getName();

    private String titleDateFormat;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the five number labels get the asset font. The title and unit label keep their
        // default face.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/TT0248M_.ttf");
        tvStep.setTypeface(typeface);
        tvTimeHour.setTypeface(typeface);
        tvTimeMinute.setTypeface(typeface);
        tvDistance.setTypeface(typeface);
        tvCalorie.setTypeface(typeface);

        progress = new ProgressDialog(this.getContext());

        stripeStaticsView.setOnStripeStaticsListener(this);
        // Uses the same title format resource as the weekly sleep fragment.
        titleDateFormat = getResources().getString(R.string.statics_step_title_date_format);

        tvTitle.setText("");
        // The request is made only when nothing is held yet. A recreated view reuses the stored
        // list.
        if (staticsSteps == null) {
            loadData();
        } else {
            loadView();
        }
    }

    private void loadData() {
        // With no network, a toast is shown and the method returns before the dialog is shown.
        if (!NetworkManager.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_netework), Toast.LENGTH_SHORT).show();
            return;
        }

        String url = "https://sport.example/app/step/getStaticsStepByDay";

        RequestParams params = new RequestParams(url);

        UserInfo userInfo = UserSP.getUserInfo(getContext());
        if (userInfo != null) {
            params.addQueryStringParameter("userId", String.valueOf(userInfo.getId()));
        }
        params.addQueryStringParameter("phoneId", PhoneUtil.getAndroidID(getContext()));
        // The token is computed from params once userId and phoneId are already present, so those
        // additions must come first.
        params.addQueryStringParameter("token", StringUtil.getEncryptionContent(params));
        progress.show();


        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                LogUtil.d(TAG, result);

                Gson gson = new Gson();
                StaticsStepResult staticsStepResult = gson.fromJson(result, StaticsStepResult.class);
                // Only a zero code replaces the list; loadView runs either way while the fragment
                // is attached, as its labels need its resources.
                if (staticsStepResult.getCode() == 0) {
                    staticsSteps = staticsStepResult.getData();
                }
                if (getContext() != null) {
                    loadView();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Shows the failure toast through the application toast context, independent of
                // this fragment's state.
                Toast.makeText(x.app(), App.getContextObject().getResources().getString(R.string.server_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), x.app().getString(R.string.server_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (progress != null) {
                    // Closes the dialog shown before the post, once the request has ended.
                    progress.dismiss();
                }
            }

        });

    }

    /**
     * Builds one bar value and one label per day. It returns early while staticsSteps is null,
     * leaving the chart unchanged.
     */
    private void loadView() {
        // no data loaded yet (e.g. the server reported an error)
        if (staticsSteps == null) {
            return;
        }
        List<Integer> values = new ArrayList<>();
        List<String> titles = new ArrayList<>();

        // Today's and yesterday's strings are computed once before the loop. A row matches only if
        // its date string equals DateUtil.dateToString output exactly.
        String today = DateUtil.dateToString(new Date());
        String yesterday = DateUtil.dateToString(DateUtil.getYesterdayDate());
        for (StaticsStep staticsStep : staticsSteps) {
            // The bar value comes from NumberUtil.getPercentNumber with the fixed 8000 and the
            // day's step count.
            values.add(NumberUtil.getPercentNumber(8000, staticsStep.getStep()));
            // Today is checked before yesterday, and any other date falls back to the month/day
            // label.
            if (today.equals(staticsStep.getDate())) {
                titles.add(getResources().getString(R.string.date_today));
            } else if (yesterday.equals(staticsStep.getDate())) {
                titles.add(getResources().getString(R.string.date_yesterday));
            } else {
                // A year-month-day date string is reformatted to month/day for the bar label.
                String date = DateUtil.format(DateUtil.parse(staticsStep.getDate(), "yyyy-MM-dd"), "MM/dd");
                titles.add(date);
            }

        }
        stripeStaticsView.setValue(values);
        stripeStaticsView.setTitle(titles);
        stripeStaticsView.refresh();
    }

    @Override
    public void onItemClick(int index) {
        // Taps are only logged. The detail labels change through onSelectChanged.
        LogUtil.d(TAG, "onItemClick:" + index);
    }


    @Override
    public void onSelectChanged(int index) {
        LogUtil.d(TAG, "onSelectChanged:" + index);
        // index is used directly on staticsSteps, so the list must be loaded and in bar order.
        StaticsStep staticsStep = staticsSteps.get(index);
        tvStep.setText(StringUtil.formatInteger(staticsStep.getStep()));

        // Mileage is divided by 1000.0 before formatting. For example, 12345 becomes 12.345 before
        // save2Decimal.
        double kmMileage = staticsStep.getMileage() / 1000.0;
        double distance = NumberUtil.save2Decimal(kmMileage);

        // The string "0" from the unit setting selects kilometres, and any other value selects
        // miles.
        if ("0".equals(NumberUtil.getBritishSystem(getActivity()))) {
            tvDistance.setText(String.valueOf(distance));
            british_system_text.setText(getResources().getString(R.string.unit_kilometre));
        } else {
            // kilometres to miles
            distance = NumberUtil.save2Decimal(distance * 0.621);
            // The mile figure is derived from the kilometre value after save2Decimal, then passed
            // through save2Decimal again. For example, 10.0 times 0.621 gives 6.21.
            tvDistance.setText(String.valueOf(distance));
            british_system_text.setText(getResources().getString(R.string.unit_mile));
        }

        tvCalorie.setText(StringUtil.formatInteger(staticsStep.getCalorie()));
        // Activity time is passed to DateUtil.getHourByMinute and getMinuteByMinute, which fill
        // the hour and minute labels.
        int hours = DateUtil.getHourByMinute(staticsStep.getActivityTime());
        int minutes = DateUtil.getMinuteByMinute(staticsStep.getActivityTime());
        tvTimeMinute.setText(String.valueOf(minutes));
        tvTimeHour.setText(String.valueOf(hours));

        // The title shows only the selected day, parsed by DateUtil.parseDate and formatted with
        // the resource pattern.
        tvTitle.setText(DateUtil.format(DateUtil.parseDate(staticsStep.getDate()), titleDateFormat));
    }
}
