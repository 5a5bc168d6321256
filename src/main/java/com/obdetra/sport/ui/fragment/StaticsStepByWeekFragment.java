/*
 * Shows a week-by-week step summary. On first display it posts a request for weekly step
 * statistics, parses the JSON reply into a list kept in a field, and feeds each week's average
 * steps and date span into a stripe chart. The chart reports a selected index back through
 * onSelectChanged, and the fragment then fills the text views with that week's average steps,
 * distance in kilometres or miles, calories, activity time and title dates. Because the list lives
 * in a field, a recreated view redraws from it without a new request, and onDestroy cancels a
 * request still running.
 */
package com.obdetra.sport.ui.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.StaticsStepByWeek;
import com.obdetra.sport.bean.UserInfo;
import com.obdetra.sport.bean.result.StaticsStepByWeekResult;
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

@ContentView(R.layout.fragment_statics_step_by_week)
public class StaticsStepByWeekFragment extends BaseFragment implements StripeStaticsView.OnStripeStaticsListener {
    private final String TAG = StaticsStepByWeekFragment.class.getName();
    @ViewInject(R.id.tv_title)
    private TextView tvTitle;
    @ViewInject(R.id.tv_step)
    private TextView tvStep;
    @ViewInject(R.id.stripeStaticsView)
    private StripeStaticsView stripeStaticsView;
    @ViewInject(R.id.tv_time_hour)
    private TextView tvTimeHour;
    @ViewInject(R.id.tv_time_minute)
    private TextView tvTimeMinute;
    @ViewInject(R.id.tv_calorie)
    private TextView tvCalorie;
    @ViewInject(R.id.tv_distance)
    private TextView tvDistance;
    @ViewInject(R.id.british_system_text)
    private TextView british_system_text;
    /**
     * Weekly records from the server, in the same order the chart draws them; null until a
     * successful reply arrives, and the chart's selected index maps straight into this list.
     */
    private List<StaticsStepByWeek> staticsSteps;
    /**
     * Handle of the pending request, kept so onDestroy can cancel it.
     */
    private Callback.Cancelable cancelable;
    /**
     * Date pattern read from string resources in onViewCreated and applied to the title in
     * onSelectChanged.
     */
    private String titleDateFormat;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //改变默认的字体
        Typeface fontType = Typeface.createFromAsset(getActivity().getAssets(), "fonts/TT0248M_.ttf");
        tvStep.setTypeface(fontType);
        tvTimeHour.setTypeface(fontType);
        tvTimeMinute.setTypeface(fontType);
        tvDistance.setTypeface(fontType);
        tvCalorie.setTypeface(fontType);
        //获取标题时间的格式
        titleDateFormat = getResources().getString(R.string.statics_step_title_date_format);

        stripeStaticsView.setOnStripeStaticsListener(this);
        // The title stays blank until a week is selected.
        tvTitle.setText("");
        // Data already held from an earlier load is redrawn directly; otherwise it is fetched
        // first.
        if (staticsSteps == null) {
            loadData();
        } else {
            loadView();
        }
    }

    private void loadData() {
        RequestParams requestParams =
                new RequestParams("https://api.fitness.example/app/step/getStaticsStepByWeek");
        UserInfo userInfo = UserSP.getUserInfo(getContext());
        if (userInfo != null) {
            // Without stored user info the request goes out with no userId, only the device id and
            // the token.
            requestParams.addQueryStringParameter("userId", String.valueOf(userInfo.getId()));
        }
        requestParams.addQueryStringParameter("phoneId",
                PhoneUtil.getAndroidID(getContext()));
        // The token is derived from the request parameters, so it is added after userId and
        // phoneId have been set.
        requestParams.addQueryStringParameter("token",
                StringUtil.getEncryptionContent(requestParams));
        // The dialog shown here is closed in onFinished below.
        ProgressDialogUtil.show(getContext(), R.string.loading);
        cancelable = x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtil.d(s);
                StaticsStepByWeekResult result = new Gson().fromJson(s, StaticsStepByWeekResult.class);
                // On a non-success code the list keeps its previous value, so loadView returns
                // early when nothing was loaded before.
                if (result.getCode() == RESULT_SUCCESS) {
                    staticsSteps = result.getData();
                }
                loadView();
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // An error only shows a toast; the list stays as it was and nothing new is drawn.
                ContextUtil.showNetRequestError(throwable, getContext());
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                ProgressDialogUtil.dimiss();
            }
        });
    }

    private void loadView() {
        // 请求失败时没有数据
        if (staticsSteps == null) {
            return;
        }
        List<Integer> step = new ArrayList<>();
        List<String> title = new ArrayList<>();
        for (StaticsStepByWeek staticsStep : staticsSteps) {
            //以8000步为标准
            step.add(NumberUtil.getPercentNumber(8000, staticsStep.getAvgStep()));
            // Labels turn the server's yyyy-MM-dd begin and end dates into "MM/dd-MM/dd".
            title.add(DateUtil.format(DateUtil.parse(staticsStep.getBeginDate(), "yyyy-MM-dd"), "MM/dd")
                    + "-" + DateUtil.format(DateUtil.parse(staticsStep.getEndDate(), "yyyy-MM-dd"), "MM/dd"));
        }
        // Values and titles are parallel lists with one entry per week; refresh then redraws the
        // chart with both.
        stripeStaticsView.setValue(step);
        stripeStaticsView.setTitle(title);
        stripeStaticsView.refresh();
    }

    @Override
    public void onItemClick(int select) {

    }

    @Override
    public void onSelectChanged(int select) {
        // A selection can arrive while the fragment has no context; resources and preferences
        // can't be read then, so the update is skipped.
        if (getContext() == null) {
            return;
        }
        // select indexes staticsSteps in the same order used to build the chart in loadView.
        StaticsStepByWeek staticsStepByWeek = staticsSteps.get(select);
        tvStep.setText(StringUtil.formatInteger(staticsStepByWeek.getAvgStep()));
        // totalMileage is divided by 1000.0 and rounded to two decimals for kilometres, e.g. 12340
        // becomes 12.34.
        double kilometer = NumberUtil.save2Decimal(staticsStepByWeek
                .getTotalMileage() / 1000.0);

        //公制
        if (AppSP.getBoolean(getContext(), "unitLengthMetricSystem", true)) {
            tvDistance.setText(String.valueOf(kilometer));
            british_system_text.setText(getResources().getString(R.string.unit_kilometer));
        } else {  //英制
            // Miles are converted from the already rounded kilometre value, not from the raw
            // mileage.
            double mile = NumberUtil.kmToMile(kilometer);
            tvDistance.setText(String.valueOf(mile));
            british_system_text.setText(getResources().getString(R.string.unit_mile));
        }

        tvCalorie.setText(StringUtil.formatInteger(staticsStepByWeek.getTotalCalorie()));
        int hour = DateUtil.getHourByMinute(staticsStepByWeek.getAvgActivityTime());
        int minute = DateUtil.getMinuteByMinute(staticsStepByWeek.getAvgActivityTime());
        tvTimeMinute.setText(String.valueOf(minute));
        tvTimeHour.setText(String.valueOf(hour));
        // The title parses dates with DateUtil.parseDate, unlike loadView's explicit yyyy-MM-dd
        // pattern, and formats them with the localized titleDateFormat.
        tvTitle.setText(DateUtil.format(DateUtil.parseDate(staticsStepByWeek.getBeginDate()),
                titleDateFormat) + " - " + DateUtil.format(DateUtil.parseDate(staticsStepByWeek.getEndDate()),
                titleDateFormat));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a request still in flight so its callbacks don't try to draw into a destroyed
        // fragment.
        if (cancelable != null && !cancelable.isCancelled()) {
            cancelable.cancel();
        }
    }
}
