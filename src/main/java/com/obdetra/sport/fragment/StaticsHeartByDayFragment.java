/*
 * Shows a per-day heart-rate chart. On first view it posts the stored user id (when one exists),
 * the device id and a token, keeps the returned list, and turns each entry into a bar value and a
 * label for the StripeStaticsView. The view reports selection through onSelectChanged, which fills
 * the average, days, highest, lowest and title fields from the entry at the same index. The list
 * field outlives the view, so a later onViewCreated redraws from it instead of loading again.
 */
package com.obdetra.sport.fragment;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.StatisticHeartRate;
import com.obdetra.sport.bean.UserInfo;
import com.obdetra.sport.bean.result.StaticsHeartRateDayResult;
import com.obdetra.sport.sp.UserSP;
import com.obdetra.sport.utils.DateUtil;
import com.obdetra.sport.utils.LogUtil;
import com.obdetra.sport.utils.NetworkManager;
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

@ContentView(R.layout.fragment_statics_heart_by_day)
public class StaticsHeartByDayFragment extends BaseFragment implements StripeStaticsView.OnStripeStaticsListener{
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

    private String TAG = getClass().getName();
    /**
     * Null until a response with code 0 arrives; entries keep server order, and the chart indices
     * map straight onto this list.
     */
    private List<StatisticHeartRate> statisticHeartRates;
    private String titleDateFormat;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The same font is applied to the four number fields; the title keeps its own.
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/TT0248M_.ttf");//本地字体记得放在assets下面fonts目录内
        tvAvg.setTypeface(type);
        tvDays.setTypeface(type);
        tvMax.setTypeface(type);
        tvMin.setTypeface(type);
        progress = new ProgressDialog(getContext());
        stripeStaticsView.setOnStripeStaticsListener(this);
        // Read once here so onSelectChanged can format titles from the cached pattern.
        titleDateFormat = getResources().getString(R.string.statics_step_title_date_format);
        // The fields show zero and an empty title until the chart reports a selection.
        tvAvg.setText("0");
        tvDays.setText("0");
        tvMax.setText("0");
        tvMin.setText("0");
        tvTitle.setText("");
        // A non-null list means this fragment instance already holds data, so only the chart is
        // rebuilt.
        if (statisticHeartRates == null) {
            loadData();
        } else {
            loadView();
        }
    }

    /**
     * Created in onViewCreated, which must run before loadData because loadData shows it.
     */
    private ProgressDialog progress;

    private void loadData() {
        if (!NetworkManager.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_netework), Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams("https://sport.vendor.example/app/heartRate/getStaticsByDay");
        UserInfo userInfo = UserSP.getUserInfo(getContext());
        // Without a stored user, the request goes out with no userId parameter.
        if (userInfo != null){
            params.addQueryStringParameter("userId",String.valueOf(userInfo.getId()));
        }
        params.addQueryStringParameter("phoneId", PhoneUtil.getAndroidID(getContext()));
        // The token is computed from userId (if present) and phoneId, so it must be added last.
        params.addQueryStringParameter("token", StringUtil.getEncryptionContent(params));
        progress.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(TAG,result);
                Gson gson = new Gson();
                StaticsHeartRateDayResult staticsDayResult = gson.fromJson(result,StaticsHeartRateDayResult.class);
                // A non-zero code leaves the list as it was, so loadView draws the earlier data or
                // nothing.
                if (staticsDayResult.getCode() == 0){
                    statisticHeartRates = staticsDayResult.getData();
                }
                // the labels need the fragment's resources, so only while it is attached
                if (getContext() != null) {
                    loadView();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Uses the application context, so the toast does not depend on the fragment still
                // being attached.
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
     * Builds two parallel lists, one value and one label per entry in the same order, then hands
     * both to the chart and refreshes it.
     */
    private void loadView() {
        // no data loaded yet (e.g. the server reported an error)
        if (statisticHeartRates == null) {
            return;
        }
        List<Integer> value = new ArrayList<>();
        List<String> title = new ArrayList<>();
        // Matching relies on getTime using the same string form as DateUtil.dateToString. An entry
        // equal to today's string gets date_today, one equal to yesterday's gets date_yesterday,
        // and any other is parsed as yyyy-MM-dd and shown as MM/dd, so month 3, day 5 becomes
        // 03/05.
        String today = DateUtil.dateToString(new Date());
        String yesterday = DateUtil.dateToString(DateUtil.getYesterdayDate());
        for (StatisticHeartRate t:statisticHeartRates) {
            value.add(t.getAverage());
            if (today.equals(t.getTime())){
                title.add(getResources().getString(R.string.date_today));
            }else if(yesterday.equals(t.getTime())) {
                title.add(getResources().getString(R.string.date_yesterday));
            }else {
                title.add(DateUtil.format(DateUtil.parse(t.getTime(), "yyyy-MM-dd"), "MM/dd"));
            }
        }
        stripeStaticsView.setValue(value);
        stripeStaticsView.setTitle(title);
        stripeStaticsView.refresh();
    }


    @Override
    public void onSelectChanged(int index) {
        // The index comes from the chart and lines up with statisticHeartRates because loadView
        // built the chart from it in order.
        StatisticHeartRate t = statisticHeartRates.get(index);
        tvAvg.setText(String.valueOf(t.getAverage()));
        // Each entry covers a single day, so the days field is fixed at 1.
        tvDays.setText(String.valueOf(1));
        tvMax.setText(String.valueOf(t.getHeight()));
        tvMin.setText(String.valueOf(t.getLowest()));
        // Parsed with DateUtil.parseDate and formatted with the pattern cached in onViewCreated.
        tvTitle.setText(DateUtil.format(DateUtil.parseDate(t.getTime()),titleDateFormat));
    }

    /**
     * Taps on chart items have no effect here.
     */
    @Override
    public void onItemClick(int index) {
    }
}
