/*
 * Builds the account-binding list from the cached user profile and binds WeChat or QQ accounts
 * through the server. loadView turns the stored UserInfo into one BindAccount per account type and
 * hands the rows to the view's adapter. The registration account comes first, bound accounts next
 * and unbound ones last. bindWeChat and bindQQ post a bind request; on success the returned
 * profile replaces the cached one and loadView runs again, so the list shows the new binding.
 * getBindAccount reads from the list that loadView built, so loadView must run before it.
 */
package com.obdetra.sport.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.obdetra.sport.R;
import com.obdetra.sport.application.App;
import com.obdetra.sport.bean.BindAccount;
import com.obdetra.sport.bean.UserInfo;
import com.obdetra.sport.bean.result.UserResult;
import com.obdetra.sport.ifs.ResultIfs;
import com.obdetra.sport.sp.UserSP;
import com.obdetra.sport.ui.adapter.BindAccountAdapter;
import com.obdetra.sport.ui.view.BindAccountView;
import com.obdetra.sport.utils.ContextUtil;
import com.obdetra.sport.utils.ProgressDialogUtil;
import com.obdetra.sport.utils.StringUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BindAccountPresenterImpl extends BasePresenterImpl<BindAccountView> implements BindAccountPresenter{

    /**
     * The enabled icons, disabled icons and titles share one order, email, phone, WeChat, QQ, and
     * are read at position type - 1.
     */
    private int[] iconsEnable;

    private int[] iconsDisable;

    private int[] titles;

    /**
     * Hides the inherited userInfo; loadView re-reads it from UserSP, so binds made after a
     * refresh use the current profile.
     */
    private UserInfo userInfo;

    /**
     * Rows shown by the adapter, in display order; null until loadView runs.
     */
    private List<BindAccount> bindAccounts;

    public BindAccountPresenterImpl(Context context, BindAccountView pageView) {
        super(context, pageView);
        userInfo = UserSP.getUserInfo(context);
        this.iconsEnable = new int[] {R.mipmap.ic_bind_account_email_enable,
                R.mipmap.ic_bind_account_phone_enable,
                R.mipmap.ic_bind_account_wechat_enable,
                R.mipmap.ic_bind_account_qq_enable};
        this.iconsDisable = new int[] {R.mipmap.ic_bind_account_email_disable,
                R.mipmap.ic_bind_account_phone_disable,
                R.mipmap.ic_bind_account_wechat_disable,
                R.mipmap.ic_bind_account_qq_disable};
        this.titles = new int[] {R.string.bind_account_email,
                R.string.bind_account_phone,
                R.string.bind_account_wechat,
                R.string.bind_account_qq};
    }

    @Override
    public void bindWeChat(String id, String nickname, String headImg) {
        // The server type code for WeChat is 1 here, while the list rows use type 3 for WeChat.
        bindAccount(userInfo.getId(), 1, id, nickname, headImg);
    }

    @Override
    public void bindQQ(String id, String nickname, String headImg) {
        // The server type code for QQ is 2, while the list rows use type 4.
        bindAccount(userInfo.getId(), 2, id, nickname, headImg);
    }

    @Override
    public BindAccount getBindAccount(int position) {
        return bindAccounts.get(position);
    }

    @Override
    public void loadView() {
        bindAccounts = new ArrayList<>();
        userInfo = UserSP.getUserInfo(context);
        // The registration account is always added first, even though the loop below skips its
        // type.
        BindAccount bindAccount = setBindAccount(true, userInfo.getRegisterType());
        bindAccounts.add(bindAccount);
        // Loop index i maps to types 1 to 4 as i + 1; setBindAccount returns null for the
        // registration type, so that account is not listed twice.
        for (int i = 0; i < iconsEnable.length; i++){
            BindAccount account = setBindAccount(false, i + 1);
            if(account != null){
                bindAccounts.add(account);
            }
        }
        // bound accounts first, then unbound ones
        List<BindAccount> bindAccountList = new ArrayList<>();
        // Row 0 keeps its place, and a non-empty desc marks a bound account. For example, a user
        // registered by phone with only WeChat bound is built as phone, email, WeChat, QQ and
        // reordered to phone, WeChat, email, QQ.
        bindAccountList.add(bindAccounts.get(0));
        for (int i = 1; i < bindAccounts.size(); i++) {
            if (!TextUtils.isEmpty(bindAccounts.get(i).getDesc())) {
                bindAccountList.add(bindAccounts.get(i));
            }
        }
        // The second pass appends the unbound rows and keeps their relative order.
        for (int i = 1; i < bindAccounts.size(); i++) {
            if (TextUtils.isEmpty(bindAccounts.get(i).getDesc())) {
                bindAccountList.add(bindAccounts.get(i));
            }
        }
        bindAccounts = bindAccountList;
        // Group headers: the first row opens the registration group and the second row opens the
        // group of other accounts.
        bindAccounts.get(0).setGroupId(R.string.bind_account_register_account);
        bindAccounts.get(1).setGroupId(R.string.bind_account_else_account);
        pageView.setContentAdapter(new BindAccountAdapter(context, bindAccounts));
    }

    /**
     * Returns the row for type index, or null when index is the registration type and
     * registerAccount is false. A non-empty profile value for the type gives the enabled icon and
     * sets that value as desc. Otherwise the row gets the disabled icon and no desc.
     */
    private BindAccount setBindAccount(boolean registerAccount, int index){
        int type = userInfo.getRegisterType();
        if(index != type || registerAccount){
            BindAccount account = new BindAccount();
            account.setType(index);
            String result = null;
            switch (index){
                case 1:
                    result = userInfo.getEmail();
                    break;
                case 2:
                    result = userInfo.getPhone();
                    break;
                case 3:
                    result = userInfo.getWechatNickname();
                    break;
                case 4:
                    result = userInfo.getQqNickname();
                    break;
                case 5:
                    result = userInfo.getWeiboNickname();
                    break;
            }
            if(!TextUtils.isEmpty(result)) {
                // The icon and title arrays hold four entries, so index must be 1 to 4 when it
                // reaches here.
                account.setIcon(iconsEnable[index - 1]);
                account.setDesc(result);
            }else{
                account.setIcon(iconsDisable[index - 1]);
            }
            account.setTitle(titles[index - 1]);
            return account;
        }
        return null;
    }

    /**
     * Posts the bind request for the given server type code. The token is passed the params added
     * above and is appended after them.
     */
    private void bindAccount(long userId, int type, String id, String nickname, String headImg) {
        RequestParams requestParams = new RequestParams("https://sport.example/app/user/bindAccount");
        requestParams.addQueryStringParameter("userId", String.valueOf(userId));
        requestParams.addQueryStringParameter("type", String.valueOf(type));
        requestParams.addQueryStringParameter("id", id);
        requestParams.addQueryStringParameter("nickname", nickname);
        requestParams.addQueryStringParameter("headImg", headImg);
        requestParams.addQueryStringParameter("token", StringUtil.getEncryptionContent(requestParams));
        // The loading dialog opened here is closed in onFinished.
        ProgressDialogUtil.show(context, R.string.loading);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtil.i(s);
                Gson gson = new Gson();
                UserResult result = gson.fromJson(s, UserResult.class);
                // A non-zero code shows the server error and leaves both the cached profile and
                // the list unchanged.
                if(result.getCode() != ResultIfs.RESULT_SUCCESS){
                    ContextUtil.showNetRequestError(result.getCode(), context);
                }else{
                    // The returned profile is stored as JSON and App refreshes from it. loadView
                    // then re-reads UserSP and rebuilds the list.
                    UserSP.setUserInfo(context, gson.toJson(result.getData()));
                    App.refreshUserInfo(context);
                    loadView();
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
