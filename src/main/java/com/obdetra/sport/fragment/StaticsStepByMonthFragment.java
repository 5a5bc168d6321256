/*
 * Shows monthly step bars and the figures for the selected month. onViewCreated either starts
 * loadData or redraws a list already held. loadData posts the request and, on a zero result code,
 * stores the rows in staticsSteps before loadView turns them into bars labelled by month digits.
 * onSelectChanged indexes the same list to fill the step, distance, calorie and time labels,
 * choosing kilometres or miles from the unit setting. Month strings are parsed with a
 * year-plus-month pattern in both the labels and the title.
 */
package com.obdetra.sport.fragment;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.StaticsStepByMonth;
import com.obdetra.sport.bean.UserInfo;
import com.obdetra.sport.bean.result.StaticsStepByMonthResult;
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

@ContentView(R.layout.fragment_statics_step_by_month)
public class StaticsStepByMonthFragment extends BaseFragment implements StripeStaticsView.OnStripeStaticsListener {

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
     * Holds monthly rows in server order and is null until a code-zero response. It is reused when
     * the view is recreated.
     */
    private List<StaticsStepByMonth> staticsSteps;

    /**
     * A fixed class-name tag, unlike the runtime-class tag used by the other fragments.
     */
    private final String TAG = StaticsStepByMonthFragment.class.getName();

    private String titleDateFormat;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/TT0248M_.ttf");
        tvStep.setTypeface(typeface);
        tvTimeHour.setTypeface(typeface);
        tvTimeMinute.setTypeface(typeface);
        tvDistance.setTypeface(typeface);
        tvCalorie.setTypeface(typeface);
        progress = new ProgressDialog(this.getContext());

        stripeStaticsView.setOnStripeStaticsListener(this);
        // Uses the month-specific title format rather than the day format.
        titleDateFormat = getResources().getString(R.string.statics_step_title_date_month_format);

        tvTitle.setText("");
        // A held list skips the network and is drawn directly.
        if (staticsSteps == null) {
            loadData();
        } else {
            loadView();
        }
    }


    private void loadData() {
        if (!NetworkManager.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_netework), Toast.LENGTH_SHORT).show();
            // Returns before the dialog is shown, so onFinished never runs for this path.
            return;
        }

        String url = "https://sport.example/app/step/getStaticsStepByMonth";

        RequestParams params = new RequestParams(url);

        UserInfo userInfo = UserSP.getUserInfo(getContext());
        if (userInfo != null) {
            params.addQueryStringParameter("userId", String.valueOf(userInfo.getId()));
        }
        params.addQueryStringParameter("phoneId", PhoneUtil.getAndroidID(getContext()));
        // The token is computed from params after the user and phone identifiers are added.
        params.addQueryStringParameter("token", StringUtil.getEncryptionContent(params));
        progress.show();


        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                LogUtil.d(TAG, result);

                Gson gson = new Gson();
                StaticsStepByMonthResult staticsStepResult = gson.fromJson(result, StaticsStepByMonthResult.class);
                if (staticsStepResult.getCode() == 0) {
                    // A nonzero code leaves the previous list, possibly null, in place.
                    staticsSteps = staticsStepResult.getData();
                }
                // No attachment check is needed here because loadView reads no resources.
                loadView();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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

    /**
     * Maps each month row to a bar value and label, returning early while no list is held.
     */
    private void loadView() {
        // no data loaded yet (e.g. the server reported an error)
        if (staticsSteps == null) {
            return;
        }
        List<Integer> values = new ArrayList<>();
        List<String> titles = new ArrayList<>();

        for (StaticsStepByMonth staticsStep : staticsSteps) {
            // The bar value uses NumberUtil.getPercentNumber with the fixed 8000 and the month's
            // step total.
            values.add(NumberUtil.getPercentNumber(8000, staticsStep.getStep()));
            // The year-plus-month string keeps only the two month digits, so the same month of
            // different years gets the same label.
            String date = DateUtil.format(DateUtil.parse(staticsStep.getDate(), "yyyyMM"), "MM");
            titles.add(date);
        }
        stripeStaticsView.setValue(values);
        stripeStaticsView.setTitle(titles);
        stripeStaticsView.refresh();
    }

    /**
     * Taps are ignored, and only selection updates the details.
     */
    @Override
    public void onItemClick(int index) {
    }

    @Override
    public void onSelectChanged(int index) {
        // index is applied directly to staticsSteps, so the list must be loaded and match the bar
        // order.
        StaticsStepByMonth staticsStep = staticsSteps.get(index);
        tvStep.setText(StringUtil.formatInteger(staticsStep.getStep()));

        // Mileage divided by 1000.0 gives kilometres. For example, 2500 becomes 2.5 before
        // save2Decimal.
        double kmMileage = staticsStep.getMileage() / 1000.0;
        double distance = NumberUtil.save2Decimal(kmMileage);
        // "0" from the unit setting keeps kilometres, and any other value converts to miles.
        if ("0".equals(NumberUtil.getBritishSystem(getActivity()))) {
            tvDistance.setText(String.valueOf(distance));
            british_system_text.setText(getResources().getString(R.string.unit_kilometre));
        } else {
            // kilometres to miles
            distance = NumberUtil.save2Decimal(distance * 0.621);
            // The converted figure, for example 2.5 times 0.621 giving 1.5525, is passed through
            // save2Decimal before display.
            tvDistance.setText(String.valueOf(distance));
            british_system_text.setText(getResources().getString(R.string.unit_mile));
        }

        tvCalorie.setText(StringUtil.formatInteger(staticsStep.getCalorie()));

        // Activity time is passed to the DateUtil hour and minute helpers for the two time labels.
        int hours = DateUtil.getHourByMinute(staticsStep.getActivityTime());
        int minutes = DateUtil.getMinuteByMinute(staticsStep.getActivityTime());
        tvTimeMinute.setText(String.valueOf(minutes));
        tvTimeHour.setText(String.valueOf(hours));

        // The title reparses the year-plus-month string and formats it with the month title
        // pattern from resources.
        tvTitle.setText(DateUtil.format(DateUtil.parse(staticsStep.getDate(), "yyyyMM"), titleDateFormat));
    }

}
