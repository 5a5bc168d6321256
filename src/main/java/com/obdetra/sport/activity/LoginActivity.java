/*
 * Drives the login screen, acting as the view and auth callback for both presenters. Password
 * login hashes the password with MD5, adds phone and wearable ids, and signs the parameters into a
 * token. A zero result code stores the user JSON in UserSP and refreshes App before returning
 * RESULT_OK. WeChat and QQ login go through ThirdPartyPresenterImpl and finish in
 * LoginPresenterImpl; WeChat results are picked up in onResume and QQ results arrive through
 * onActivityResult. A successful registration started from here also closes this screen.
 */
package com.obdetra.sport.activity;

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
import com.obdetra.sport.bean.QQUserInfo;
import com.obdetra.sport.bean.WeChatUserInfo;
import com.obdetra.sport.bean.result.UserResult;
import com.obdetra.sport.ifs.AuthListener;
import com.obdetra.sport.presenter.LoginPresenter;
import com.obdetra.sport.presenter.LoginPresenterImpl;
import com.obdetra.sport.presenter.ThirdPartyPresenter;
import com.obdetra.sport.presenter.ThirdPartyPresenterImpl;
import com.obdetra.sport.sp.UserSP;
import com.obdetra.sport.ui.view.LoginView;
import com.obdetra.sport.ui.view.ThirdPartyView;
import com.obdetra.sport.utils.LogUtil;
import com.obdetra.sport.utils.MD5Util;
import com.obdetra.sport.utils.MobileUtil;
import com.obdetra.sport.utils.NetworkManager;
import com.obdetra.sport.utils.PhoneUtil;
import com.obdetra.sport.utils.StringUtil;
import com.google.gson.Gson;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.connect.UserInfo;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 登录界面
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends TitleActivity implements ThirdPartyView,AuthListener,LoginView{

    private String TAG = getClass().getName();
    /**
     * Request code for RegistActivity; onActivityResult matches it so that this screen closes
     * after a successful registration.
     */
    private final int REQUEST_CODE_REGISTER = 100;

    @ViewInject(R.id.et_account)
    private EditText etAccount;
    @ViewInject(R.id.et_code)
    private EditText etPassword;
    @ViewInject(R.id.btn_login)
    private Button btnLogin;

    @ViewInject(R.id.tv_forget_password)
    private TextView tvForgetPassword;
    @ViewInject(R.id.tv_user_agreement)
    private TextView tvUserAgreement;

    private ProgressDialog progress;

    private ThirdPartyPresenter thirdPartyPresenter;
    private LoginPresenter loginPresenter;
    private UserInfo mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this, R.string.title_login);
        tvUserAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        progress = new ProgressDialog(this);
        tvForgetPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvForgetPassword.getPaint().setAntiAlias(true);
        // Both presenters get this activity as context and as their view. The third-party
        // presenter also reports QQ auth outcomes back through this AuthListener.
        thirdPartyPresenter = new ThirdPartyPresenterImpl(this,this);
        thirdPartyPresenter.setAuthListener(this);
        loginPresenter = new LoginPresenterImpl(this,this);
    }

    @Event(value = R.id.btn_login)
    private void onLogin(View view){
        // The checks run in order: network first, then account format, then a non-empty password.
        // Each check stops with a toast or a field error before any request is built.
        if (!NetworkManager.isNetworkAvailable(this)) {
            Toast.makeText(this,getResources().getString(R.string.no_netework),Toast.LENGTH_SHORT).show();
            return;
        }
        String account = etAccount.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        // The account must pass either the email check or the mobile check; a plain user name
        // fails both and is rejected.
        if (!MobileUtil.isEmail(account)&&!MobileUtil.isMobile(account)) {
            etAccount.setError(getResources().getString(R.string.error_login_accoun));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            etPassword.setError(getResources().getString(R.string.error_login_password_is_empty));
            return;
        }
        RequestParams params = new RequestParams("https://sport.app.example/app/user/loginByAccount");
        params.addQueryStringParameter("account",account);
        // Only the MD5 digest of the trimmed password goes into the request, not the typed text.
        params.addQueryStringParameter("password", MD5Util.getMd5(password));
        params.addQueryStringParameter("phoneType","1");
        params.addQueryStringParameter("phoneId",PhoneUtil.getAndroidID(this));
        params.addQueryStringParameter("wearId",App.wearMac);
        // The token is computed over the parameters already added and appended afterwards, so it
        // covers account, hashed password and the ids but not itself. Any parameter added after
        // this line would sit outside the token.
        String token  = StringUtil.getEncryptionContent(params);
        params.addQueryStringParameter("token",token);
        progress.show();
        // The button stays disabled and the dialog stays shown until onFinished, which blocks a
        // second submit while this request is in flight.
        btnLogin.setEnabled(false);
        LogUtil.i(TAG,params.getUri());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(TAG,result);
                Gson gson = new Gson();
                UserResult bean = gson.fromJson(result, UserResult.class);
                // A code other than 0 is an error, shown as a long toast with the text StringUtil
                // maps from that code. The message is looked up before the check, even on success.
                String msg = StringUtil.getErrorMessage(LoginActivity.this, bean.getCode());
                if (bean.getCode() != 0){
                    Toast.makeText(x.app(),msg,Toast.LENGTH_LONG).show();
                }else {
                    // On success the returned user data is stored as JSON, App's cached user is
                    // reloaded from it, and RESULT_OK goes back to whichever screen started this
                    // one.
                    UserSP.setUserInfo(getBaseContext(), gson.toJson(bean.getData()));
                    App.refreshUserInfo(getBaseContext());
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(),ex.getMessage(),Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(),"cancelled",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (progress != null)
                    progress.dismiss();
                if (btnLogin != null)
                    btnLogin.setEnabled(true);
            }
        });
    }

    @Event(value = R.id.tv_register)
    private void onRegister(View view) {
        //回调requestCode
        startActivityForResult(new Intent(this,RegistActivity.class), REQUEST_CODE_REGISTER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ 登录回调
        if (requestCode == 11101) {
            // For this request code, the QQ SDK result is handed to App.mTencent together with the
            // presenter's QQ listener.
            App.mTencent.handleLoginData(data, thirdPartyPresenter.getQqUiListener());
        }
        super.onActivityResult(requestCode, resultCode, data);

        // A successful registration passes RESULT_OK up and closes login too, so the caller
        // receives the same result as after a password login.
        if (requestCode == REQUEST_CODE_REGISTER && resultCode == RESULT_OK){
            setResult(resultCode);
            finish();
        }
        // When a Weibo SSO handler exists, it gets the activity result so that its auth listener
        // can run, as the note on SelfWbAuthListener requires.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 忘记密码
     */
    @Event(value = R.id.tv_forget_password)
    private void onRetrievePassword(View view) {
        startActivity(new Intent(this,FindPasswordActivity.class));
    }
    /**
     * 用户协议
     * */
    @Event(value = R.id.tv_user_agreement)
    private void onUserAgreement(View view){
        // The agreement page language follows the device locale's country code; for example, a
        // device set to zh_CN sends CN.
        String countryCode = this.getResources().getConfiguration().locale.getCountry();
        String urlAgreement = "http://sport.app.example/web/user/userAgreementView" + "?lang=" + countryCode;
        Intent it = new Intent(this, WebActivity.class);
        it.putExtra("url", urlAgreement);
        // The title extra is passed as an int string-resource id rather than as text.
        it.putExtra("title", R.string.title_user_agreement);
        startActivity(it);
    }

    /**
     * 第三方登录
     */
    @Event(value = {R.id.iv_weixin,R.id.iv_qq,R.id.iv_weibo})
    private void onThreeAccountlogin(View view){
        // Only the WeChat and QQ icons start a login here. Any other id, including the Weibo icon,
        // falls to default and does nothing.
        switch (view.getId()){
            case R.id.iv_weixin:
                thirdPartyPresenter.weChatLogin();
                break;
            case R.id.iv_qq:
                thirdPartyPresenter.qqLogin();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // WeChat user info saved by ThirdPartyPresenterImpl is checked on each resume. It is
        // cleared before the server login so the same info does not start a second login on a
        // later resume.
        WeChatUserInfo info = ThirdPartyPresenterImpl.getChatUserInfo(getBaseContext());
        if (info != null){
            ThirdPartyPresenterImpl.clearUserInfo(LoginActivity.this);
            loginPresenter.loginForWeChat(info.getOpenid(), info.getNickname(),info.getHeadimgurl());
        }
    }

    @Override
    public void showUninstalledWeChatAlert() {
        Toast.makeText(LoginActivity.this,getText(R.string.alert_uninstalled_we_chat),Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showUninstalledQQAlert() {
        Toast.makeText(LoginActivity.this,getText(R.string.alert_uninstalled_qq),Toast.LENGTH_SHORT).show();
    }

    @Override
    public void qqAuthSuccess( String openId, QQUserInfo info) {
        // QQ auth supplies the open id plus the nickname and the figureurl_qq_2 picture, which are
        // passed on for the server login.
        loginPresenter.loginForQQ(openId,info.getNickname(),info.getFigureurl_qq_2());
    }

    @Override
    public void qqAuthCancel() {

    }

    @Override
    public void qqAuthFail() {

    }

    @Override
    public void loginSuccessAndFinishResult() {
        setResult(RESULT_OK);
        Toast.makeText(x.app(),getString(R.string.login_succee),Toast.LENGTH_LONG).show();
        startActivity(new Intent(LoginActivity.this,MainActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
    }

    private SsoHandler mSsoHandler;

    /** 微博认证授权回调类。SSO 授权时，需要在 {@link #onActivityResult} 中调用
     * {@link SsoHandler#authorizeCallBack} 后，该回调才会被执行。 */
    private class SelfWbAuthListener implements WbAuthListener {
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            LogUtil.i(TAG,"uid==="+token.getUid());
            // The Weibo token's access token and uid are used to fetch the user's profile from the
            // Weibo user API.
            RequestParams params = new RequestParams("https://api.weibo.com/2/users/show.json");
            params.addQueryStringParameter("access_token",token.getToken());
            params.addQueryStringParameter("uid",token.getUid());
            LogUtil.i(TAG,"微博params======="+params.getUri());
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.i(TAG,"微博response==="+result);
                    Gson gson = new Gson();
                    // The Weibo response is parsed as UserResult and judged by its code the same
                    // way as the password login. On success it also opens MainActivity.
                    UserResult resultBean = gson.fromJson(result, UserResult.class);
                    String msg = StringUtil.getErrorMessage(LoginActivity.this, resultBean.getCode());
                    if (resultBean.getCode() != 0){
                        Toast.makeText(x.app(),msg,Toast.LENGTH_LONG).show();
                    }else {
                        UserSP.setUserInfo(getBaseContext(), gson.toJson(resultBean.getData()));
                        App.refreshUserInfo(getBaseContext());
                        setResult(RESULT_OK);
                        Toast.makeText(x.app(),getString(R.string.login_succee),Toast.LENGTH_LONG).show();
                        Intent intent  = new Intent(LoginActivity.this,MainActivity.class);
                        startActivity(intent);
                        LoginActivity.this.finish();
                        overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(x.app(),ex.getMessage(),Toast.LENGTH_LONG).show();
                    if (progress != null)
                        progress.dismiss();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    Toast.makeText(x.app(),"cancelled",Toast.LENGTH_LONG).show();
                    if (progress != null)
                        progress.dismiss();
                }

                @Override
                public void onFinished() {
                    if (progress != null)
                        progress.dismiss();
                }
            });
        }
        @Override
        public void cancel() {
            Toast.makeText(LoginActivity.this, "取消授权", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            Toast.makeText(LoginActivity.this, errorMessage.getErrorMessage(), Toast.LENGTH_LONG).show();
        }
    }


}
