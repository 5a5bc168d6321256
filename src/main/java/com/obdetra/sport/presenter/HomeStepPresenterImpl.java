/*
 * Uploads the current step, mileage and calorie totals in the background, together with phone,
 * bracelet and app version details. It needs a bracelet saved in BleBraceletSP; without one,
 * nothing is sent. No loading dialog is shown, a successful reply is only logged, and only network
 * errors reach the user.
 */
package com.obdetra.sport.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.obdetra.sport.bean.BleBracelet;
import com.obdetra.sport.bean.UserInfo;
import com.obdetra.sport.sp.BleBraceletSP;
import com.obdetra.sport.sp.UserSP;
import com.obdetra.sport.ui.view.HomeStepView;
import com.obdetra.sport.utils.ContextUtil;
import com.obdetra.sport.utils.PhoneUtil;
import com.obdetra.sport.utils.StringUtil;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HomeStepPresenterImpl extends BasePresenterImpl<HomeStepView> implements HomeStepPresenter{

    public HomeStepPresenterImpl(Context context, HomeStepView pageView) {
        super(context, pageView);
    }

    @Override
    public void uploadConstantlySport(int allSteps, int cumulateMileage, int cumulateCalories) {
        BleBracelet bleBracelet = BleBraceletSP.getBleBracelet(context);
        // With no saved bracelet the upload is skipped entirely.
        if(bleBracelet == null) return;
        RequestParams params = new RequestParams("https://sport.example/app/step/uploadConstantlySport");
        UserInfo userInfo = UserSP.getUserInfo(context);
        // userId is left out when no profile is cached; the phone id and bracelet address are
        // still sent.
        if(userInfo != null){
            params.addQueryStringParameter("userId", String.valueOf(userInfo.getId()));
        }
        params.addQueryStringParameter("phoneId", PhoneUtil.getAndroidID(context));
        params.addQueryStringParameter("wearId", bleBracelet.getAddress());
        params.addQueryStringParameter("step", String.valueOf(allSteps));
        // The token is passed the params added so far; calorie, mileage and the version fields are
        // appended after it.
        params.addQueryStringParameter("token", StringUtil.getEncryptionContent(params));
        params.addQueryStringParameter("calorie", String.valueOf(cumulateCalories));
        params.addQueryStringParameter("mileage", String.valueOf(cumulateMileage));
        // getVersionCode returns a boxed value, so the null check comes first; zero or negative
        // codes are not sent.
        if(bleBracelet.getVersionCode() != null && bleBracelet.getVersionCode() > 0) {
            params.addQueryStringParameter("wearVersionCode", String.valueOf(bleBracelet.getVersionCode()));
        }
        // Null or empty version names are left out.
        if(!TextUtils.isEmpty(bleBracelet.getVersionName())) {
            params.addQueryStringParameter("wearVersionName", bleBracelet.getVersionName());
        }
        params.addQueryStringParameter("appVersion", StringUtil.getVersionName(context));
        LogUtil.d(params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtil.d(s);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ContextUtil.showNetRequestError(throwable, context);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
