/*
 * Logs a user in by account and password, or through QQ or WeChat, and closes with RESULT_OK once
 * signed in. The account path posts to the server directly. On success it stores the returned user
 * data, refreshes the app's user info and clears the local heart-rate, sleep and sport stores. QQ
 * and WeChat use ThirdPartyPresenter for authorization and LoginPresenter for the server login,
 * which ends in the loginSuccessAndFinishResult view callback. That path, like a successful
 * registration, marks local records as not uploaded instead of clearing them. WeChat results are
 * picked up in onResume from info ThirdPartyPresenterImpl keeps.
 */
package com.obdetra.sport.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetra.sport.R;
import com.obdetra.sport.application.App;
import com.obdetra.sport.bean.BleBracelet;
import com.obdetra.sport.bean.QQUserInfo;
import com.obdetra.sport.bean.WeChatUserInfo;
import com.obdetra.sport.bean.result.UserResult;
import com.obdetra.sport.db.service.HeartRateDBService;
import com.obdetra.sport.db.service.SleepDBService;
import com.obdetra.sport.db.service.SportDBService;
import com.obdetra.sport.ifs.AuthListener;
import com.obdetra.sport.ifs.ResultIfs;
import com.obdetra.sport.presenter.LoginPresenter;
import com.obdetra.sport.presenter.LoginPresenterImpl;
import com.obdetra.sport.presenter.ThirdPartyPresenter;
import com.obdetra.sport.presenter.ThirdPartyPresenterImpl;
import com.obdetra.sport.sp.BleBraceletSP;
import com.obdetra.sport.sp.UserSP;
import com.obdetra.sport.ui.view.LoginView;
import com.obdetra.sport.ui.view.ThirdPartyView;
import com.obdetra.sport.utils.ContextUtil;
import com.obdetra.sport.utils.MD5Util;
import com.obdetra.sport.utils.MobileUtil;
import com.obdetra.sport.utils.NetworkManager;
import com.obdetra.sport.utils.PhoneUtil;
import com.obdetra.sport.utils.StringUtil;
import com.google.gson.Gson;
import com.tencent.connect.UserInfo;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 登录
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends TitleActivity implements ThirdPartyView, AuthListener, LoginView {
    /**
     * 注册界面请求码
     */
    private final int REQUEST_CODE_REGISTER = 100;
    //账号
    @ViewInject(R.id.et_account)
    private EditText etAccount;
    //密码
    @ViewInject(R.id.et_code)
    private EditText etPassword;
    //忘记密码
    @ViewInject(R.id.tv_forget_password)
    private TextView tvForgetPassword;
    //登录按钮
    @ViewInject(R.id.btn_login)
    private Button btnLogin;
    //用户条款
    @ViewInject(R.id.tv_user_agreement)
    private TextView tvUserAgreement;
    //请求服务页面
    private ProgressDialog progress;

    //qq的userInfo
    private UserInfo mUserInfo;
    //第三方处理
    private ThirdPartyPresenter thirdPartyPresenter;
    //登录的presenter层
    private LoginPresenter loginPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this, R.string.title_login);

        // 给用户条款加上下划线
        tvUserAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        progress = new ProgressDialog(this);
        tvForgetPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
        tvForgetPassword.getPaint().setAntiAlias(true);//抗锯齿

        // The activity serves as the view for both presenters, and as the auth listener so that
        // qqAuthSuccess receives QQ results.
        thirdPartyPresenter = new ThirdPartyPresenterImpl(this, this);
        thirdPartyPresenter.setAuthListener(this);
        loginPresenter = new LoginPresenterImpl(this, this);
    }

    /**
     * 登录按钮
     *
     * @param view
     */
    @Event(R.id.btn_login)
    private void onLogin(View view) {
        // Checks run in order: network, then account format, then a non-empty password. The first
        // failure shows its message and nothing is sent.
        if(!NetworkManager.isNetworkAvailable(this)){
            Toast.makeText(this,getResources().getString(R.string.no_netework),Toast.LENGTH_SHORT).show();
            return;
        }
        String account = etAccount.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        // An account passes if MobileUtil accepts it as either an email or a mobile number. The
        // error is set on the field rather than shown as a toast.
        if (!MobileUtil.isEmail(account) && !MobileUtil.isMobile(account)) {//判断手机和邮箱是否合法
            etAccount.setError(getResources().getString(R.string.error_login_accoun));
            return;
        }
        if (TextUtils.isEmpty(password)) {//判断密码是否已填写
            etPassword.setError(getResources().getString(R.string.error_login_password_is_empty));
            return;
        }

        String url = "https://service.example/app/user/loginByAccount";

        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("account", account);
        // The password is sent not as typed but as the value MD5Util.getMd5 returns. wearId is the
        // saved bracelet's address, or empty when none is saved.
        params.addQueryStringParameter("password", MD5Util.getMd5(password));
        params.addQueryStringParameter("phoneType", "1");
        params.addQueryStringParameter("phoneId", PhoneUtil.getAndroidID(this));
        BleBracelet bleBracelet = BleBraceletSP.getBleBracelet(this);
        params.addQueryStringParameter("wearId", bleBracelet != null ? bleBracelet.getAddress() : "");
        // The token is computed from the parameters added so far and is added last, so it is not
        // part of its own input. Any parameter added after this line would be outside that input.
        String paramsToken = StringUtil.getEncryptionContent(params);
        params.addQueryStringParameter("token", paramsToken);

        progress.show();
        // The login button stays disabled while the request runs so it cannot be sent twice.
        // onFinished re-enables it and hides the dialog after success or error alike.
        btnLogin.setEnabled(false);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ContextUtil.showNetRequestError(ex, LoginActivity.this);
            }

            @Override
            public void onFinished() {
                if (progress != null) {
                    progress.dismiss();
                }
                if (btnLogin != null) {
                    btnLogin.setEnabled(true);
                }
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                Gson gson = new Gson();
                UserResult userResult = gson.fromJson(result, UserResult.class);
                // Only a code equal to ResultIfs.RESULT_SUCCESS counts as logged in. Any other
                // code is passed to ContextUtil to show its error, and the screen stays open.
                if (userResult.getCode() == ResultIfs.RESULT_SUCCESS) {//请求成功
                    // The user data is saved as JSON in UserSP, and App.refreshUserInfo is called
                    // after that save. Then each of the three stores' clear() runs before
                    // RESULT_OK is set and the screen closes.
                    UserSP.setUserInfo(getBaseContext(), gson.toJson(userResult.getData()));
                    App.refreshUserInfo(getBaseContext());
                    HeartRateDBService heartRateDBService = new HeartRateDBService();
                    heartRateDBService.clear();

                    SleepDBService sleepDBService = new SleepDBService();
                    sleepDBService.clear();

                    SportDBService sportDBService = new SportDBService();
                    sportDBService.clear();

                    setResult(RESULT_OK);
                    finish();
                } else {
                    ContextUtil.showNetRequestError(userResult.getCode(), LoginActivity.this);
                }
            }

        });
    }

    /**
     * 忘记密码按钮
     *
     * @param view
     */
    @Event(R.id.tv_forget_password)
    private void onRetrievePassword(View view) {
        //创建Intent意图
        Intent intent = new Intent();
        //设置Intent的开启路线
        intent.setClass(LoginActivity.this, FindPasswordActivity.class);
        //开启Activity
        startActivity(intent);
    }

    /**
     * 用户条款
     *
     * @param view
     */
    @Event(R.id.tv_user_agreement)
    private void onUserAgreement(View view) {
        // The user agreement page is chosen by the country code of the device locale, appended as
        // lang. The title is passed as a string resource id, not as text.
        String url = "http://service.example/web/user/userAgreementView?lang=" + getResources().getConfiguration().locale.getCountry();
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", R.string.title_user_agreement);
        startActivity(intent);
    }

    /**
     * 注册按钮
     *
     * @param view
     */
    @Event(R.id.tv_register)
    private void onRegister(View view) {
        Intent intent = new Intent(this, RegistActivity.class);
        // Registration runs for a result so that onActivityResult can close this screen too when
        // it returns RESULT_OK.
        startActivityForResult(intent, REQUEST_CODE_REGISTER);
    }

    /**
     * 三方登录
     *
     * @param view
     */
    @Event({R.id.iv_qq, R.id.iv_weixin})
    private void onThreeAccountlogin(View view) {
        switch (view.getId()) {
            case R.id.iv_qq:
                thirdPartyPresenter.qqLogin();
                break;
            case R.id.iv_weixin:
                thirdPartyPresenter.weChatLogin();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with this request code is first handed to the object from getmTencent(),
        // together with the presenter's QQ listener, before the normal result handling.
        if (requestCode == 11101) {// QQ登录请求码
            thirdPartyPresenter.getmTencent().handleLoginData(data, thirdPartyPresenter.getQqUiListener());
        }
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful registration each store's setAllUploadFalse() runs instead of
        // clear(). RESULT_OK is then passed on, so the caller sees the same result as for a login.
        if (requestCode == REQUEST_CODE_REGISTER && resultCode == RESULT_OK) { // 注册要刷新，加载通过后，自动登录
            HeartRateDBService heartRateDBService = new HeartRateDBService();
            heartRateDBService.setAllUploadFalse();

            SleepDBService sleepDBService = new SleepDBService();
            sleepDBService.setAllUploadFalse();

            SportDBService sportDBService = new SportDBService();
            sportDBService.setAllUploadFalse();

            setResult(resultCode);
            finish();
        }
    }

    @Override
    public void qqAuthSuccess(String json, QQUserInfo qqUserInfo) {
        // QQ login passes the JSON from authorization, the nickname and the figureurl_qq_2 image
        // to LoginPresenter.
        loginPresenter.loginForQQ(json, qqUserInfo.getNickname(), qqUserInfo.getFigureurl_qq_2());
    }

    @Override
    public void qqAuthCancel() {
    }

    @Override
    public void qqAuthFail() {
    }

    /**
     * LoginView callback for a successful login: local records are marked as not uploaded instead
     * of being cleared as the account login does, then the screen closes with RESULT_OK. The toast
     * uses x.app() rather than this activity, since the activity finishes right after.
     */
    @Override
    public void loginSuccessAndFinishResult() {
        HeartRateDBService heartRateDBService = new HeartRateDBService();
        heartRateDBService.setAllUploadFalse();

        SleepDBService sleepDBService = new SleepDBService();
        sleepDBService.setAllUploadFalse();

        SportDBService sportDBService = new SportDBService();
        sportDBService.setAllUploadFalse();

        setResult(RESULT_OK);
        Toast.makeText(x.app(), getString(R.string.login_succee), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void showUninstalledWeChatAlert() {
        Toast.makeText(this, getText(R.string.alert_uninstalled_we_chat), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showUninstalledQQAlert() {
        Toast.makeText(this, getText(R.string.alert_uninstalled_qq), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Saved WeChat user info is read on each resume. It is cleared before the login call so
        // that a later resume does not start the same login again.
        WeChatUserInfo weChatUserInfo = ThirdPartyPresenterImpl.getChatUserInfo(getBaseContext());
        if (weChatUserInfo != null) {
            ThirdPartyPresenterImpl.clearUserInfo(LoginActivity.this);
            loginPresenter.loginForWeChat(weChatUserInfo.getOpenid(), weChatUserInfo.getNickname(), weChatUserInfo.getHeadimgurl());
        }
    }
}
