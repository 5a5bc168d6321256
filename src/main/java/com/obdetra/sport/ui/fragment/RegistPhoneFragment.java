/*
 * Registers a new account by phone number with an SMS verification code. Both buttons share one
 * click handler. The code button validates the number, disables itself, and requests an SMS. On
 * success it hands itself to a TimeCount; on any failure it re-enables itself. The done button
 * runs submit: it validates the number, password, code and nickname in order, then posts the
 * registration. On success it stores the returned user and finishes the hosting activity with
 * RESULT_OK.
 */
package com.obdetra.sport.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.calrotra.walle.ble.utils.BleUtil;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.result.UserResult;
import com.obdetra.sport.ifs.ResultIfs;
import com.obdetra.sport.sp.UserSP;
import com.obdetra.sport.utils.ContextUtil;
import com.obdetra.sport.utils.MD5Util;
import com.obdetra.sport.utils.MobileUtil;
import com.obdetra.sport.utils.NetworkManager;
import com.obdetra.sport.utils.PhoneUtil;
import com.obdetra.sport.utils.StringUtil;
import com.obdetra.sport.view.TimeCount;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @description 手机注册
 */

@ContentView(R.layout.fragment_registphone)
public class RegistPhoneFragment extends BaseFragment {

    /**
     * etKeypassword holds the SMS verification code that submit reads into verificationCode.
     */
    @ViewInject(R.id.et_phone)
    private EditText etPhone;
    @ViewInject(R.id.et_keypassword)
    private EditText etKeypassword;
    @ViewInject(R.id.et_password)
    private EditText etPassword;
    @ViewInject(R.id.et_nickname)
    private EditText etNickname;
    @ViewInject(R.id.btn_done)
    private Button btnDone;
    @ViewInject(R.id.btn_ver_code)
    private Button mBtnVerCode;
    /**
     * Created in onViewCreated without a message; shown during both the code request and the
     * registration request.
     */
    private ProgressDialog progress;
    /**
     * Replaced by a new instance after each successful code request.
     */
    private TimeCount mTimeCount;
    /**
     * Written only in submit and sent as the code parameter.
     */
    private String verificationCode;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progress = new ProgressDialog(getActivity());
    }

    /**
     * The phone text is read and trimmed once, then the handler dispatches by the clicked button's
     * id.
     */
    @Event({R.id.btn_done, R.id.btn_ver_code})
    private void onLogin(View view) {
        String phone = etPhone.getText().toString().trim();
        switch (view.getId()) {
            case R.id.btn_done://完成注册
                submit(phone);
                break;
            case R.id.btn_ver_code://获取验证码
                // Validating before disabling means an invalid number leaves the code button
                // enabled.
                if (!mobileCheck(phone)) {
                    return;
                }
                // Disabled before the request. getVercode re-enables it on the offline, error,
                // cancel and non-success paths.
                mBtnVerCode.setEnabled(false);
                getVercode(phone);
                break;
        }
    }

    /**
     * 获取验证码
     * @param phone 手机号
     */
    private void getVercode(String phone) {
        // When offline, the button is re-enabled here, because the caller has already disabled it.
        if (!NetworkManager.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_netework), Toast.LENGTH_SHORT).show();
            mBtnVerCode.setEnabled(true);
            return;
        }
        RequestParams params = new RequestParams("https://sport.example/app/sms/sendSMSCodeByRegister");
        params.addQueryStringParameter("phoneNumber", phone);
        // This token is computed over phoneNumber only.
        params.addQueryStringParameter("token", StringUtil.getEncryptionContent(params));

        progress.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                Gson gson = new Gson();
                UserResult userResult = gson.fromJson(result, UserResult.class);
                // On success the button stays disabled and is passed to the new TimeCount along
                // with the values shown; nothing else here re-enables it.
                if (userResult.getCode() == ResultIfs.RESULT_SUCCESS) {
                    Toast.makeText(x.app(), getResources().getString(R.string.ver_code_succeed), Toast.LENGTH_LONG).show();
                    mTimeCount = new TimeCount(60L, 1L, mBtnVerCode);
                    mTimeCount.start();
                } else {
                    // A non-success server code shows the error and re-enables the button so the
                    // user can request again.
                    ContextUtil.showNetRequestError(userResult.getCode(), getContext());
                    mBtnVerCode.setEnabled(true);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ContextUtil.showNetRequestError(ex,getContext());
                mBtnVerCode.setEnabled(true);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // Cancellation re-enables the button without showing a message.
                mBtnVerCode.setEnabled(true);
            }

            @Override
            public void onFinished() {
                // Runs for every outcome, so the progress dialog never stays open.
                if (progress != null)
                    progress.dismiss();
            }
        });
    }

    /**
     * Checks run in order, and the first failure shows its toast. For example, "1380013" has 7
     * characters, fails the length rule (7 < 11), and never reaches MobileUtil.isMobile. Only
     * input of 11 or more characters is passed to isMobile.
     */
    private boolean mobileCheck(String phone) {
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(x.app(), getResources().getString(R.string.please_phoneNumber), Toast.LENGTH_LONG).show();
            return false;
        } else if (phone.length() < 11) {
            Toast.makeText(x.app(), getResources().getString(R.string.please_phoneNumberlength), Toast.LENGTH_LONG).show();
            return false;
        } else if (!MobileUtil.isMobile(phone)) {
            Toast.makeText(x.app(), getResources().getString(R.string.please_turephoneNumber), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }


    /**
     * 提交注册
     * @param phone 手机号
     */
    private void submit(String phone) {
        // The number is checked again because it may have been edited after the code was
        // requested, or no code was requested at all.
        if (!mobileCheck(phone)) {
            return;
        }
        // Checks run in this order: empty password, empty code, short password, empty nickname.
        // With both password and code empty, only the password error is shown.
        verificationCode = etKeypassword.getText().toString().trim();
        String pwd = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            etPassword.setError(getResources().getString(R.string.error_login_password_is_empty));
            return;
        }
        if (TextUtils.isEmpty(verificationCode)) {
            etKeypassword.setError(getResources().getString(R.string.error_login_keypassword_empty));
            return;
        }
        if (pwd.length() < 6) {
            etPassword.setError(getString(R.string.error_password_length_too_short));
            return;
        }
        String nickname = etNickname.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            etNickname.setError(getResources().getString(R.string.error_nickname_is_empty));
            return;
        }
        RequestParams params = new RequestParams("https://sport.example/app/user/registerByPhone");
        params.addQueryStringParameter("phoneNumber", phone);
        // The password is sent as an MD5 hash of the trimmed text; the code is sent as trimmed
        // text.
        params.addQueryStringParameter("password", MD5Util.getMd5(pwd));
        params.addQueryStringParameter("code", verificationCode);
        params.addQueryStringParameter("phoneType", "1");//'手机号(0:ios,1:android)',
        params.addQueryStringParameter("phoneId", PhoneUtil.getAndroidID(getActivity()));
        params.addQueryStringParameter("wearId", BleUtil.getConnectStatus(getContext()) == BluetoothProfile.STATE_CONNECTED ? BleUtil.bleAddress : "");
        // nickname is added after the token, so getEncryptionContent does not receive it.
        params.addQueryStringParameter("token", StringUtil.getEncryptionContent(params));
        params.addQueryStringParameter("nickname", nickname);

        progress.show();
        // Blocks repeat submissions until onFinished re-enables the button.
        btnDone.setEnabled(false);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ContextUtil.showNetRequestError(ex,getContext());
            }

            @Override
            public void onFinished() {
                // onFinished runs after every outcome, so the dialog and button are always
                // restored.
                if (progress != null)
                    progress.dismiss();
                if (btnDone != null)
                    btnDone.setEnabled(true);
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                // Returns if the fragment has been detached before the response, since storing and
                // finishing need the activity.
                if (getActivity() == null) return;
                Gson gson = new Gson();
                UserResult userResult = gson.fromJson(result, UserResult.class);
                // On success, the user is stored and RESULT_OK is returned to the launcher.
                // Otherwise the error for that code is shown and the form stays open.
                if (userResult.getCode() == ResultIfs.RESULT_SUCCESS) {
                    UserSP.setUserInfo(getActivity().getBaseContext(), userResult.getData());
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    ContextUtil.showNetRequestError(userResult.getCode(), getContext());
                }
            }
        });
    }
}
