/*
 * Resets a password by phone in two steps. The verification-code button checks the number, starts
 * a countdown on itself and asks the server to send an SMS code. The done button checks the
 * number, new password and received code, then posts them with the password hashed by MD5Util and
 * a computed token. onLogin copies the phone and password fields into shared fields on every
 * click, and both request methods read them from there. On success the returned user data is saved
 * through UserSP, and the host activity gets RESULT_OK and closes.
 */
package com.obdetra.sport.fragment;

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
import com.obdetra.sport.sp.UserSP;
import com.obdetra.sport.utils.MD5Util;
import com.obdetra.sport.utils.MobileUtil;
import com.obdetra.sport.utils.NetworkManager;
import com.obdetra.sport.utils.StringUtil;
import com.obdetra.sport.view.TimeCount;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_findpassword_byphone)
public class FindPasswordByPhoneFragment extends BaseFragment {
    private String TAG = "FindPasswordByPhoneFragment";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progress = new ProgressDialog(getActivity());
    }

    @ViewInject(R.id.et_phone)
    private EditText etPhone;
    @ViewInject(R.id.btn_ver_code)
    private Button mBtnVerCode;
    @ViewInject(R.id.et_keypassword)
    private EditText etKeypassword;
    @ViewInject(R.id.et_password)
    private EditText etPassword;
    @ViewInject(R.id.btn_done)
    private Button btnDone;
    //自定义倒计时类
    private TimeCount mTimeCount;
    private ProgressDialog progress;
    /**
     * Filled by onLogin before each branch runs. keypassword holds the typed SMS code and is read
     * only inside RequsetNetwork.
     */
    private String phone, password, keypassword;

    @Event({R.id.btn_done, R.id.btn_ver_code})
    private void onLogin(View view) {
        // Read on every click so that getVercode and RequsetNetwork see the current text. password
        // is read here even for the code button, which does not use it.
        phone = etPhone.getText().toString().trim();
        password = etPassword.getText().toString().trim();
        switch (view.getId()) {
            case R.id.btn_done://重置密码
                if (!mobileCheck(phone)) {
                    return;
                }
                RequsetNetwork();
                break;
            case R.id.btn_ver_code:
                if (!mobileCheck(phone)) {
                    return;
                }
                //启动倒计时并获取验证码
                mTimeCount = new TimeCount(60L, 1L, mBtnVerCode);
                // A new TimeCount is created on each tap to drive mBtnVerCode. It starts before
                // getVercode is called, so it runs even when getVercode returns early for lack of
                // network.
                mTimeCount.start();
                getVercode();
                break;
            default:
                break;
        }
    }

    /**
     * Posts only the phone number plus the token. The progress dialog and the disabled done button
     * keep a reset request from being sent until this one finishes.
     */
    private void getVercode() {
        if (!NetworkManager.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_netework), Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams("https://api.fitness.example/app/sms/sendSMSCodeByResetPassword");
        params.addQueryStringParameter("phoneNumber", phone);
        String datetoken = StringUtil.getEncryptionContent(params);
        params.addQueryStringParameter("token", datetoken);
        progress.show();
        btnDone.setEnabled(false);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // Parsed as UserResult only to read the code; a zero code confirms the SMS was
                // sent.
                UserResult userResult = new Gson().fromJson(result, UserResult.class);
                String checkResult = StringUtil.getErrorMessage(getActivity(), userResult.getCode());
                if (userResult.getCode() != 0) {
                    Toast.makeText(x.app(), checkResult, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(x.app(), getResources().getString(R.string.ver_code_succeed), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                // Restores the dialog and button after success, error or cancellation alike.
                if (progress != null)
                    progress.dismiss();
                if (btnDone != null)
                    btnDone.setEnabled(true);
            }
        });
    }

    /**
     * Checks in order: empty, shorter than 11 characters, then MobileUtil.isMobile. Each failure
     * shows its own toast and returns false. For example, "1380013800" (10 digits) stops at the
     * length check and never reaches isMobile.
     */
    private boolean mobileCheck(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(x.app(), getResources().getString(R.string.please_phoneNumber), Toast.LENGTH_LONG).show();
            return false;
        }
        if (phoneNumber.length() < 11) {
            Toast.makeText(x.app(), getResources().getString(R.string.please_phoneNumberlength), Toast.LENGTH_LONG).show();
            return false;
        }
        if (!MobileUtil.isMobile(phoneNumber)) {
            Toast.makeText(x.app(), getResources().getString(R.string.please_turephoneNumber), Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Relies on onLogin having stored phone and password and on mobileCheck having passed. It adds
     * checks that the password is non-empty and that the code is non-empty and at least 4
     * characters long.
     */
    private void RequsetNetwork() {
        if (!NetworkManager.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_netework), Toast.LENGTH_SHORT).show();
            return;
        }
        keypassword = etKeypassword.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            etPassword.setError(getResources().getString(R.string.error_login_password_is_empty));
            return;
        }
        if (TextUtils.isEmpty(keypassword)) {
            etKeypassword.setError(getResources().getString(R.string.error_login_keypassword_empty));
            return;
        }
        // A 3-character code such as "123" is rejected here with a toast rather than a field
        // error.
        if(keypassword.length()<4){
            Toast.makeText(x.app(), getResources().getString(R.string.error_login_keypassword), Toast.LENGTH_LONG).show();
            return;
        }
        RequestParams params = new RequestParams("https://api.fitness.example/app/user/resetPasswordByPhone");
        params.addQueryStringParameter("phoneNumber", phone);
        params.addQueryStringParameter("code", keypassword);
        // Only the MD5 hash of the new password goes into params; the plain text is not added.
        params.addQueryStringParameter("password", MD5Util.getMd5(password));
        String datetoken = StringUtil.getEncryptionContent(params);
        params.addQueryStringParameter("token", datetoken);
        progress.show();
        btnDone.setEnabled(false);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // Returns early when the fragment is no longer attached, since every branch below
                // uses the activity or its resources.
                if (getActivity() == null) return;
                Gson gson = new Gson();
                UserResult userResult = gson.fromJson(result, UserResult.class);
                String checkResult = StringUtil.getErrorMessage(getActivity(), userResult.getCode());
                if (userResult.getCode() != 0) {
                    Toast.makeText(x.app(), checkResult, Toast.LENGTH_LONG).show();
                } else {
                    // The server's user data is serialized back to JSON and stored, then the
                    // caller receives RESULT_OK before the activity finishes.
                    UserSP.setUserInfo(getActivity().getBaseContext(), gson.toJson(userResult.getData()));
                    getActivity().setResult(Activity.RESULT_OK);
                    Toast.makeText(x.app(), getResources().getString(R.string.fingpassword_succes), Toast.LENGTH_LONG).show();
                    getActivity().finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (progress != null)
                    progress.dismiss();
                if (btnDone != null)
                    btnDone.setEnabled(true);
            }
        });
    }
}
