/*
 * Registers an account by email. Tapping the done button checks the network, the email and the
 * password, then posts them with device and wear identifiers and a token. Before the request, the
 * shared ProgressDialog is shown and the done button is disabled; onFinished restores both
 * whatever the outcome. A response code of 0 stores the returned user data through UserSP and
 * finishes the host activity with RESULT_OK, and any other code is shown as a toast.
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
import com.obdetra.sport.utils.NetworkManager;
import com.obdetra.sport.utils.PhoneUtil;
import com.obdetra.sport.utils.StringUtil;
import com.obdetra.sport.utils.ValidateUtil;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout and the three view fields are bound by xUtils injection, so they can be used from
 * onViewCreated on.
 */
@ContentView(R.layout.fragment_registemail)
public class RegistEmailFragment extends BaseFragment {

    @ViewInject(R.id.et_email)
    private EditText etEmail;
    @ViewInject(R.id.et_password)
    private EditText etPassword;
    @ViewInject(R.id.btn_done)
    private Button btnDone;

    private ProgressDialog progress;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created once per view; RequsetNetwork shows it, so it must exist before the first tap.
        progress = new ProgressDialog(getActivity());
    }

    @Event(value ={R.id.btn_done})
    private void onLogin(View view) {
        switch (view.getId()){
            case R.id.btn_done:
                RequsetNetwork();
                break;
        }
    }

    /**
     * Checks run in the order network, email, password, and the first failure returns before any
     * request is built. A network failure shows a toast, and a field failure shows an error on
     * that EditText.
     */
    private void RequsetNetwork() {
        if (!NetworkManager.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_netework), Toast.LENGTH_SHORT).show();
            return;
        }
        String email = etEmail.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        // 验证邮箱
        if (!ValidateUtil.email(email)) {
            etEmail.setError(getResources().getString(R.string.error_login_email_invalid));
            return;
        }
        // 验证密码
        if (TextUtils.isEmpty(password)) {
            etPassword.setError(getResources().getString(R.string.error_login_password_is_empty));
            return;
        }

        RequestParams params = new RequestParams("https://sport.vendor.example/app/user/register");
        params.addQueryStringParameter("email", email);
        // The typed password is not sent as entered; only the value returned by MD5Util.getMd5
        // goes into the request.
        params.addQueryStringParameter("password", MD5Util.getMd5(password));
        params.addQueryStringParameter("phoneType", "1");
        params.addQueryStringParameter("phoneId", PhoneUtil.getAndroidID(getActivity()));
        params.addQueryStringParameter("wearId", App.wearMac);
        // The token is computed from params as filled so far, so a parameter added after this line
        // would not be reflected in it.
        params.addQueryStringParameter("token", StringUtil.getEncryptionContent(params));

        //展示进度条
        progress.show();
        // Disabling the button stops a second tap from sending a duplicate registration while this
        // one is in flight.
        btnDone.setEnabled(false);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The response can arrive after the fragment has left its activity, and the
                // getActivity calls below need it attached.
                if (getActivity() == null) return;
                Gson gson = new Gson();
                UserResult userResult = gson.fromJson(result, UserResult.class);
                // The message is looked up before the branch but only shown when the code is not
                // 0.
                String msg = StringUtil.getErrorMessage(getActivity(), userResult.getCode());
                if (userResult.getCode() != 0) {
                    Toast.makeText(x.app(), msg, Toast.LENGTH_LONG).show();
                } else {
                    // Stores the data part re-serialised as JSON, not the raw response body.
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
                // Restores the busy state set before the post, whichever callback came first.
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
