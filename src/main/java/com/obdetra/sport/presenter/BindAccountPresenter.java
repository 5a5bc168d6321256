/*
 * Contract for the bound-accounts screen: bind WeChat or QQ, fetch a row, build the list.
 */
package com.obdetra.sport.presenter;

import com.obdetra.sport.bean.BindAccount;

public interface BindAccountPresenter extends BasePresenter{

    void bindWeChat(String id, String nickname, String headImg);

    void bindQQ(String id, String nickname, String headImg);

    BindAccount getBindAccount(int position);

    void loadView();
}
