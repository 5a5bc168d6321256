/*
 * Fetches today's step ranking from the server and passes the result data to the view. The user id
 * comes from the profile snapshot taken in the base constructor, so a profile saved after this
 * presenter was built is not seen. A loading dialog covers the request. Error codes and network
 * failures show a message, and the view gets no callback.
 */
package com.obdetra.sport.presenter;

import android.content.Context;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.result.SportRankingResult;
import com.obdetra.sport.ifs.ResultIfs;
import com.obdetra.sport.ui.view.SportRankingView;
import com.obdetra.sport.utils.ContextUtil;
import com.obdetra.sport.utils.ProgressDialogUtil;
import com.obdetra.sport.utils.StringUtil;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SportRankingPresenterImpl extends BasePresenterImpl<SportRankingView> implements SportRankingPresenter{

    public SportRankingPresenterImpl(Context context, SportRankingView pageView) {
        super(context, pageView);
    }

    @Override
    public void loadRanking() {
        RequestParams requestParams = new RequestParams("https://sport.example/app/step/getRankingOfToday");
        // Without a cached profile, the ranking is requested with no userId.
        if(userInfo != null){
            requestParams.addQueryStringParameter("userId", String.valueOf(userInfo.getId()));
        }
        requestParams.addQueryStringParameter("token", StringUtil.getEncryptionContent(requestParams));
        ProgressDialogUtil.show(context, R.string.loading);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtil.d(s);
                SportRankingResult result = new Gson().fromJson(s, SportRankingResult.class);
                if(result.getCode() != ResultIfs.RESULT_SUCCESS){
                    ContextUtil.showNetRequestError(result.getCode(), context);
                }else{
                    // result.getData() is handed to the view as parsed, with no further checks.
                    pageView.loadRankingSuccess(result.getData());
                }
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
                ProgressDialogUtil.dimiss();
            }
        });
    }
}
