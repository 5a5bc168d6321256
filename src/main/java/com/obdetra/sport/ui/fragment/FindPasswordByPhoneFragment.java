/*
 * Lets a user reset a forgotten password with a phone number and an SMS code. Both buttons go
 * through onLogin, which reads the phone and password fields and validates the phone with
 * mobileCheck before doing anything else. The code button starts a TimeCount on itself and posts
 * the phone number to the SMS endpoint. The done button validates the password and code, then
 * posts the phone, the code and the hashed password to the reset endpoint. Both requests show the
 * shared progress dialog and disable the done button until the xUtils callback's onFinished runs.
 */
package com.obdetra.sport.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.result.UserResult;
import com.obdetra.sport.ifs.ResultIfs;
import com.obdetra.sport.sp.UserSP;
import com.obdetra.sport.utils.ContextUtil;
import com.obdetra.sport.utils.MD5Util;
import com.obdetra.sport.utils.MobileUtil;
import com.obdetra.sport.utils.NetworkManager;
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

@ContentView(R.layout.fragment_findpassword_byphone)
public class FindPasswordByPhoneFragment extends BaseFragment {

    @ViewInject(R.id.et_phone)
    private EditText etPhone;

    @ViewInject(R.id.et_password)
    private EditText etPassword;

    /**
     * Its text is read into verificationCode and must have at least 4 characters.
     */
    @ViewInject(R.id.et_keypassword)
    private EditText etKeypassword;

    @ViewInject(R.id.btn_ver_code)
    private Button mBtnVerCode;

    @ViewInject(R.id.btn_done)
    private Button btnDone;

    /**
     * Created in onViewCreated and shared by both requests; it is shown before each post and
     * dismissed in onFinished.
     */
    private ProgressDialog progress;

    /**
     * phone and password are refreshed from the fields on every button tap; verificationCode is
     * read only when the done button is tapped.
     */
    private String password;
    private String phone;
    private String verificationCode;

    private TimeCount mTimeCount;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must exist before either button is tapped, because both request paths call
        // progress.show().
        progress = new ProgressDialog(getActivity());
    }

    /**
     * Both actions need the phone number, so it is read and checked first; an invalid number stops
     * either action with a toast from mobileCheck.
     */
    @Event({R.id.btn_done, R.id.btn_ver_code})
    private void onLogin(View v) {
        phone = etPhone.getText().toString().trim();
        password = etPassword.getText().toString().trim();
        switch (v.getId()) {
            case R.id.btn_done:
                if (!mobileCheck(phone)) {
                    break;
                }
                RequsetNetwork();
                break;
            case R.id.btn_ver_code:
                if (!mobileCheck(phone)) {
                    break;
                }
                // A new TimeCount is made on every accepted tap and bound to the code button. It
                // is started before getVercode runs its own network check.
                mTimeCount = new TimeCount(60L, 1L, mBtnVerCode);
                mTimeCount.start();
                getVercode();
                break;
        }
    }

    private void getVercode() {
        // When offline this shows a toast and returns without posting or touching the buttons.
        if (!NetworkManager.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_netework), Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams("https://api.example/app/sms/sendSMSCodeByResetPassword");
        params.addQueryStringParameter("phoneNumber", phone);
        // The token is added last, so it is computed from params that already hold the phone
        // number.
        params.addQueryStringParameter("token", StringUtil.getEncryptionContent(params));
        progress.show();
        // Disabling the done button keeps a reset request from overlapping this one; onFinished
        // re-enables it after success, error or cancel.
        btnDone.setEnabled(false);
        LogUtil.d(params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                UserResult userResult = new Gson().fromJson(result, UserResult.class);
                // A success code only confirms the SMS step; any other code is passed to
                // showNetRequestError for its message.
                if (userResult.getCode() == ResultIfs.RESULT_SUCCESS) {
                    ContextUtil.showToastLong(getContext(), R.string.ver_code_succeed);
                } else {
                    ContextUtil.showNetRequestError(userResult.getCode(), getContext());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ContextUtil.showNetRequestError(ex, getContext());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                if (progress != null) {
                    progress.dismiss();
                }
                if (btnDone != null) {
                    btnDone.setEnabled(true);
                }
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure: empty, then fewer than 11 characters,
     * then MobileUtil.isMobile. For example, a 7-character entry gets the length toast and never
     * reaches isMobile. Toasts use the application context from x.app().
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

    private void RequsetNetwork() {
        if (!NetworkManager.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_netework), Toast.LENGTH_SHORT).show();
            return;
        }
        // The code is read here, after the network check, so it reflects the field at the moment
        // of the tap.
        verificationCode = etKeypassword.getText().toString().trim();
        // An empty password shows an inline error on the field, and fewer than 6 characters shows
        // a toast. For example, "12345" (length 5) is rejected and nothing is posted.
        if (TextUtils.isEmpty(password)) {
            etPassword.setError(getResources().getString(R.string.error_login_password_is_empty));
            return;
        } else if (password.length() < 6) {
            ContextUtil.showToastLong(getContext(), R.string.error_password_length_too_short);
            return;
        }
        // Then the code is checked: empty gives an inline error and fewer than 4 characters gives
        // a toast. The request is built only after all four checks pass.
        if (TextUtils.isEmpty(verificationCode)) {
            etKeypassword.setError(getResources().getString(R.string.error_login_keypassword_empty));
            return;
        } else if (verificationCode.length() < 4) {
            Toast.makeText(x.app(), getResources().getString(R.string.error_login_keypassword), Toast.LENGTH_LONG).show();
            return;
        }
        RequestParams params = new RequestParams("https://api.example/app/user/resetPasswordByPhone");
        params.addQueryStringParameter("phoneNumber", phone);
        params.addQueryStringParameter("code", verificationCode);
        // The password goes into the request only as the result of MD5Util.getMd5, not as the
        // entered text.
        params.addQueryStringParameter("password", MD5Util.getMd5(password));
        // Added after phone, code and password, so the token is computed from params that already
        // hold all three.
        params.addQueryStringParameter("token", StringUtil.getEncryptionContent(params));
        progress.show();
        btnDone.setEnabled(false);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                // The response can arrive after the fragment has left its activity; with no
                // activity there is nothing to store into or finish, so the result is dropped.
                if (getActivity() == null) return;
                UserResult userResult = new Gson().fromJson(result, UserResult.class);
                if (userResult.getCode() == ResultIfs.RESULT_SUCCESS) {
                    // On success the returned user data is stored through UserSP, and the host
                    // activity gets RESULT_OK so its caller can tell the reset succeeded. The
                    // activity then closes.
                    UserSP.setUserInfo(getActivity().getBaseContext(), userResult.getData());
                    getActivity().setResult(Activity.RESULT_OK);
                    ContextUtil.showToastLong(getContext(), R.string.fingpassword_succes);
                    getActivity().finish();
                } else {
                    ContextUtil.showNetRequestError(userResult.getCode(), getContext());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ContextUtil.showNetRequestError(ex, getContext());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                if (progress != null) {
                    progress.dismiss();
                }
                if (btnDone != null) {
                    btnDone.setEnabled(true);
                }
            }
        });
    }
}
