/*
 * Registers a new account by email. A tap on the done button checks the network, validates the
 * three fields in order, builds a signed request with the hashed password and device identifiers,
 * then posts it. While the request runs, a progress dialog is shown and the button is disabled;
 * both are restored when the request ends. On success, the returned user is stored and the hosting
 * activity finishes with RESULT_OK.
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

/**
 * @description 邮箱注册
 */

@ContentView(R.layout.fragment_registemail)
public class RegistEmailFragment extends BaseFragment {

    /**
     * xUtils-injected inputs; btnDone is also disabled while the request is in flight.
     */
    @ViewInject(R.id.et_email)
    private EditText etEmail;
    @ViewInject(R.id.et_password)
    private EditText etPassword;
    @ViewInject(R.id.et_nickname)
    private EditText etNickname;
    @ViewInject(R.id.btn_done)
    private Button btnDone;

    /**
     * Created with the loading message in onViewCreated, so onLogin must not run before the view
     * exists.
     */
    private ProgressDialog progress;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progress = new ProgressDialog(getActivity());
        progress.setMessage(getResources().getText(R.string.loading));
    }

    /**
     * Despite its name, this handler performs registration.
     */
    @Event(R.id.btn_done)
    private void onLogin(View view) {

        if (!NetworkManager.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_netework), Toast.LENGTH_SHORT).show();
            return;
        }
        // All three inputs are trimmed. The checks run in order and stop at the first failure,
        // which is marked on that field. For example, a valid email with password "abc" fails the
        // length check (3 < 6), and the nickname is never checked.
        String email = etEmail.getText().toString().trim();
        String pwd = etPassword.getText().toString().trim();
        String nickname = etNickname.getText().toString().trim();
        if (!ValidateUtil.email(email)) {
            etEmail.setError(getResources().getString(R.string.error_login_email_invalid));
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            etPassword.setError(getResources().getString(R.string.error_login_password_is_empty));
            return;
        }
        // An empty password is caught by the previous check with its own message, so this one only
        // sees lengths 1 to 5.
        if (pwd.length() < 6) {
            etPassword.setError(getResources().getString(R.string.error_password_length_too_short));
            return;
        }
        if (TextUtils.isEmpty(nickname)) {
            etNickname.setError(getResources().getString(R.string.error_nickname_is_empty));
            return;
        }
        RequestParams params = new RequestParams("https://sport.example/app/user/register");
        params.addQueryStringParameter("email", email);
        // The password is sent as MD5Util.getMd5 of the trimmed text, not as typed.
        params.addQueryStringParameter("password", MD5Util.getMd5(pwd));
        params.addQueryStringParameter("phoneType", "1");//'手机号(0:ios,1:android)',
        params.addQueryStringParameter("phoneId", PhoneUtil.getAndroidID(getActivity()));
        // wearId carries BleUtil.bleAddress only when BleUtil reports STATE_CONNECTED, and is an
        // empty string otherwise.
        params.addQueryStringParameter("wearId", BleUtil.getConnectStatus(getContext()) == BluetoothProfile.STATE_CONNECTED ? BleUtil.bleAddress : "");
        // The token is computed before nickname is added, so nickname is not among the parameters
        // getEncryptionContent receives.
        params.addQueryStringParameter("token", StringUtil.getEncryptionContent(params));
        params.addQueryStringParameter("nickname", nickname);

        // Disabling the button blocks repeat submissions while the dialog is up; onFinished
        // re-enables it.
        progress.show();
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
                // onFinished runs after success, error and cancellation alike, so the dialog and
                // button are restored on every outcome.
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
                // On failure the screen stays open with the inputs intact, so the user can retry.
                if (userResult.getCode()!=ResultIfs.RESULT_SUCCESS){
                    ContextUtil.showNetRequestError(userResult.getCode(),getActivity());
                    return;
                }
                // RESULT_OK tells whichever activity launched this one that registration
                // succeeded; finish() closes the registration screen.
                UserSP.setUserInfo(getActivity().getBaseContext(), userResult.getData());
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
    }
}
