/*
 * Registers an account by phone number in two steps. One button requests an SMS verification code
 * for the entered number. The other posts the number, password, code, device and wear identifiers
 * and a token to the register endpoint. onLogin reads the phone and password into fields before
 * either step, and both steps pass through mobileCheck first. Each request shows the shared
 * ProgressDialog and disables the done button until onFinished. A registration response with code
 * 0 saves the returned user data through UserSP and finishes the host activity with RESULT_OK;
 * other codes appear as toasts.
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
import com.obdetra.sport.application.App;
import com.obdetra.sport.bean.result.UserResult;
import com.obdetra.sport.sp.UserSP;
import com.obdetra.sport.utils.MD5Util;
import com.obdetra.sport.utils.MobileUtil;
import com.obdetra.sport.utils.NetworkManager;
import com.obdetra.sport.utils.PhoneUtil;
import com.obdetra.sport.utils.StringUtil;
import com.obdetra.sport.view.TimeCount;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_registphone)
public class RegistPhoneFragment extends BaseFragment {

    @ViewInject(R.id.et_phone)
    private EditText etPhone;
    @ViewInject(R.id.et_password)
    private EditText etPassword;
    @ViewInject(R.id.et_keypassword)
    private EditText etKeypassword;
    @ViewInject(R.id.btn_done)
    private Button btnDone;

    /**
     * Filled from the EditTexts at tap time and read by getVercode and RequsetNetwork instead of
     * the views; keypassword is only filled and read in RequsetNetwork.
     */
    private String phone, password, keypassword;
    private ProgressDialog progress;
    @ViewInject(R.id.btn_ver_code)
    private Button mBtnVerCode;
    /**
     * Replaced by a new TimeCount on each verification-code tap that passes mobileCheck.
     */
    private TimeCount mTimeCount;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progress = new ProgressDialog(getActivity());
    }

    /**
     * One handler serves both buttons; it captures the trimmed phone and password first, so each
     * branch works on the same values.
     */
    @Event(value = {R.id.btn_done,R.id.btn_ver_code})
    private void onLogin(View view) {
        phone = etPhone.getText().toString().trim();
        password = etPassword.getText().toString().trim();
        switch (view.getId()) {
            case R.id.btn_ver_code:
                if (!mobileCheck(phone)) {
                    return;
                }
                // The countdown is bound to mBtnVerCode and starts before getVercode runs its
                // network check and sends the request.
                mTimeCount = new TimeCount(60L, 1L, mBtnVerCode);
                mTimeCount.start();
                getVercode();
                break;
            case R.id.btn_done:
                if (!mobileCheck(phone)) {
                    return;
                }
                RequsetNetwork();
                break;
        }
    }

    /**
     * Posts only the phone number and its token; the outcome is reported by toast and no fragment
     * state changes.
     */
    private void getVercode() {
        if (!NetworkManager.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_netework), Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams("https://sport.vendor.example/app/sms/sendSMSCodeByRegister");
        params.addQueryStringParameter("phoneNumber", phone);
        params.addQueryStringParameter("token", StringUtil.getEncryptionContent(params));

        //展示进度条
        progress.show();
        // The done button is also disabled during the code request, so registration cannot start
        // until that request finishes.
        btnDone.setEnabled(false);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                UserResult userResult = gson.fromJson(result, UserResult.class);
                String msg = StringUtil.getErrorMessage(getActivity(), userResult.getCode());
                if (userResult.getCode() != 0) {
                    Toast.makeText(x.app(), msg, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(x.app(), getResources().getString(R.string.ver_code_succeed), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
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
     * 手机号验证
     *
     * @param phone
     * @return 验证通过返回true
     */
    private boolean mobileCheck(String phone) {
        // Checks stop at the first failure, each with its own toast. For example, a 10-character
        // entry passes the empty check and fails the length check, so it never reaches
        // MobileUtil.isMobile; only entries of 11 or more characters are passed to it.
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
     * Validates network, password, code presence and code length in that order, returning at the
     * first failure. The phone number is not checked here; it relies on onLogin having run
     * mobileCheck and filled the phone and password fields.
     */
    private void RequsetNetwork() {
        if (!NetworkManager.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_netework), Toast.LENGTH_SHORT).show();
            return;
        }
        // Read here rather than in onLogin because only registration uses it.
        keypassword = etKeypassword.getText().toString().trim();

        // 验证密码
        if (TextUtils.isEmpty(password)) {
            etPassword.setError(getResources().getString(R.string.error_login_password_is_empty));
            return;
        }

        if (TextUtils.isEmpty(keypassword)) {
            etKeypassword.setError(getResources().getString(R.string.error_login_keypassword_empty));
            return;
        }
        // A code of 1 to 3 characters gets a toast, while an empty one gets a field error above.
        if (keypassword.length() < 4) {
            Toast.makeText(x.app(), getResources().getString(R.string.error_login_keypassword), Toast.LENGTH_LONG).show();
            return;
        }

        RequestParams params = new RequestParams("https://sport.vendor.example/app/user/registerByPhone");
        params.addQueryStringParameter("phoneNumber", phone);
        params.addQueryStringParameter("password", MD5Util.getMd5(password));
        // The text typed into etKeypassword is sent as the code parameter.
        params.addQueryStringParameter("code", keypassword);
        params.addQueryStringParameter("phoneType", "1");
        params.addQueryStringParameter("phoneId", PhoneUtil.getAndroidID(getActivity()));
        params.addQueryStringParameter("wearId", App.wearMac);
        // Computed from the parameters added above, so it must remain the last one added.
        params.addQueryStringParameter("token", StringUtil.getEncryptionContent(params));

        //展示进度条
        progress.show();
        btnDone.setEnabled(false);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Guards the getActivity calls below in case the fragment was detached while the
                // request was running.
                if (getActivity() == null) return;
                Gson gson = new Gson();
                UserResult userResult = gson.fromJson(result, UserResult.class);
                String msg = StringUtil.getErrorMessage(getActivity(), userResult.getCode());
                if (userResult.getCode() != 0) {
                    Toast.makeText(x.app(), msg, Toast.LENGTH_LONG).show();
                } else {
                    // Saves only the data part of the response, re-serialised as JSON.
                    UserSP.setUserInfo(getActivity().getBaseContext(), gson.toJson(userResult.getData()));
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                // Restores the busy state set before the post, whatever the outcome.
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
