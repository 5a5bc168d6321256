/*
 * Shared presenter base holding the context, the typed page view and a user profile read from
 * UserSP once at construction.
 */
package com.obdetra.sport.presenter;

import android.content.Context;

import com.obdetra.sport.bean.UserInfo;
import com.obdetra.sport.sp.UserSP;

public class BasePresenterImpl<T> implements BasePresenter {

    protected T pageView;

    protected Context context;

    protected UserInfo userInfo;

    public BasePresenterImpl(Context context, T pageView) {
        this.context = context;
        this.pageView = pageView;
        userInfo = UserSP.getUserInfo(context);
    }
}
