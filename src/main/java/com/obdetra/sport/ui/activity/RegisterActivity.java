/*
 * Registers an account by email and password. Input is validated in order, then the code posts the
 * email, an MD5 hash of the password, the device's Android ID and the saved bracelet address to
 * the register endpoint. Each check returns on failure, so only one error shows at a time. On a
 * success code the returned user data is saved and the activity finishes with RESULT_OK; any other
 * outcome shows an error and keeps the screen open. The progress dialog and the disabled button
 * stay until onFinished restores them.
 */
package com.obdetra.sport.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.BleBracelet;
import com.obdetra.sport.bean.result.UserResult;
import com.obdetra.sport.ifs.ResultIfs;
import com.obdetra.sport.sp.BleBraceletSP;
import com.obdetra.sport.sp.UserSP;
import com.obdetra.sport.utils.ContextUtil;
import com.obdetra.sport.utils.MD5Util;
import com.obdetra.sport.utils.NetworkManager;
import com.obdetra.sport.utils.PhoneUtil;
import com.obdetra.sport.utils.StringUtil;
import com.obdetra.sport.utils.ValidateUtil;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends TitleActivity {

    @ViewInject(R.id.et_email)
    private EditText etEmail;

    /**
     * Bound to the et_code view, but it holds the first password entry.
     */
    @ViewInject(R.id.et_code)
    private EditText etPassword;

    @ViewInject(R.id.et_password_again)
    private EditText etPasswordAgain;

    @ViewInject(R.id.btn_done)
    private Button btnDone;

    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this, R.string.title_register);
        progress = new ProgressDialog(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Runs on the done button and checks the network first, so no request is built while offline.
     */
    @Event(R.id.btn_done)
    private void onLogin(View view){

        if (!NetworkManager.isNetworkAvailable(this)){
            Toast.makeText(this,getResources().getString(R.string.no_netework),Toast.LENGTH_SHORT).show();
            return;
        }

        String email = etEmail.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        String passwordAgain = etPasswordAgain.getText().toString().trim();
        // Checks run in this order: email format, each password field non-empty, then equality.
        // For example, an invalid email with empty passwords flags only the email.
        if(!ValidateUtil.email(email)){
            etEmail.setError(getResources().getString(R.string.error_login_email_invalid));
            return;
        }
        if (TextUtils.isEmpty(password)){
            etPassword.setError(getResources().getString(R.string.error_login_password_is_empty));
            return;
        }
        if (TextUtils.isEmpty(passwordAgain)){
            etPasswordAgain.setError(getResources().getString(R.string.error_login_password_is_empty));
            return;
        }
        if (!password.equals(passwordAgain)){
            Toast.makeText(x.app(),getResources().getString(R.string.error_password_differ), Toast.LENGTH_LONG).show();
            return;
        }

        final RequestParams params = new RequestParams("https://api.example/app/user/register");
        params.addQueryStringParameter("email",email);
        // Only the MD5 of the trimmed password is sent.
        params.addQueryStringParameter("password", MD5Util.getMd5(password));
        String androidId = PhoneUtil.getAndroidID(this);
        params.addQueryStringParameter("phoneType", "1");
        params.addQueryStringParameter("phoneId", androidId);
        BleBracelet bleBracelet = BleBraceletSP.getBleBracelet(this);
        // With no saved bracelet, wearId is sent as an empty string rather than left out.
        params.addQueryStringParameter("wearId", bleBracelet != null ? bleBracelet.getAddress() : "");

        // Receives the params built so far, so this line stays after the other parameters.
        params.addQueryStringParameter("token",StringUtil.getEncryptionContent(params));

        progress.show();
        // Disabled until onFinished so a second tap cannot send another request while one is
        // running.
        btnDone.setEnabled(false);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                Gson gson = new Gson();
                UserResult bean = gson.fromJson(result, UserResult.class);
                // A non-success code shows a code-specific message and leaves the screen open;
                // onFinished still re-enables the button.
                if (bean.getCode() != ResultIfs.RESULT_SUCCESS){
                    ContextUtil.showNetRequestError(bean.getCode(), x.app());
                    return;
                }
                // Stores the user data from the response before reporting RESULT_OK to the caller.
                UserSP.setUserInfo(getBaseContext(), bean.getData());   // save user information
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                ContextUtil.showNetRequestError(ex, x.app());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancellation, so the dialog and button
                // are restored in every case.
                if (progress != null){
                    progress.dismiss();
                }
                if (btnDone != null){
                    btnDone.setEnabled(true);
                }
            }
        });

    }
}
