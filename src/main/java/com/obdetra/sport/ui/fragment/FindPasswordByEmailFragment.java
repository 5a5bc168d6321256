/*
 * Recovers a password by email, guarded by an image captcha. The captcha loads when the view is
 * created and reloads when the image is tapped. The done button validates the email and code, then
 * posts them with a token. The button stays disabled and a progress dialog shows until the request
 * finishes. On success, a dialog closes the host activity; a failure code or network error is
 * shown through ContextUtil.
 */
package com.obdetra.sport.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.result.BaseResult;
import com.obdetra.sport.ifs.ResultIfs;
import com.obdetra.sport.utils.ContextUtil;
import com.obdetra.sport.utils.NetworkManager;
import com.obdetra.sport.utils.StringUtil;
import com.obdetra.sport.utils.ValidateUtil;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_findpassword_byemail)
public class FindPasswordByEmailFragment extends BaseFragment {
    @ViewInject(R.id.et_email)
    private EditText etEmail;
    @ViewInject(R.id.et_code)
    private EditText etCode;
    @ViewInject(R.id.btn_done)
    private Button btnDone;
    @ViewInject(R.id.img_vcode)
    private ImageView imgvCode;

    private ImageOptions imageOptions;
    private ProgressDialog progress;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The image has corners rounded by 3dp and shows the launcher icon on failure. It is built
        // before loadAuthImage so the options exist when the response binds the image.
        imageOptions = new ImageOptions.Builder()
                .setRadius(DensityUtil.dip2px(3))
                .setFailureDrawableId(R.mipmap.ic_launcher).build();
        loadAuthImage();
        // Used only by RequsetNetwork, so it can be created after the captcha request has started.
        progress = new ProgressDialog(getActivity());
    }

    @Event(value = {R.id.btn_done, R.id.img_vcode})
    private void onLogin(View view) {
        switch (view.getId()) {
            case R.id.btn_done:
                RequsetNetwork();
                break;
            case R.id.img_vcode:
                loadAuthImage();
                break;
        }
    }

    private void RequsetNetwork() {

        // Checks run in order: network, email format, then a non-empty code. The first failure
        // shows a toast or field error and no request is sent.
        if (!NetworkManager.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_netework), Toast.LENGTH_SHORT).show();
            return;
        }
        String email = etEmail.getText().toString().trim();
        String code = etCode.getText().toString().trim();

        if (!ValidateUtil.email(email)) {
            etEmail.setError(getResources().getString(R.string.error_login_email_invalid));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            etCode.setError(getResources().getString(R.string.error_find_password_is_empty));
            return;
        }


        RequestParams params = new RequestParams("https://api.example/app/user/retrievePassword");
        params.addQueryStringParameter("email", email);
        params.addQueryStringParameter("code", code);
        // Added last and computed from the params as they stand, with email and code already in
        // them.
        params.addQueryStringParameter("token", StringUtil.getEncryptionContent(params));

        // Re-enabled in onFinished, which xUtils calls after success, error or cancellation, so
        // the button cannot stay disabled.
        btnDone.setEnabled(false);
        progress.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                BaseResult baseResult = new Gson().fromJson(result, BaseResult.class);
                // A non-success code shows an error and leaves the user on this screen to correct
                // the input.
                if (baseResult.getCode() != ResultIfs.RESULT_SUCCESS) {
                    ContextUtil.showNetRequestError(baseResult.getCode(), x.app());
                    return;
                } else {
                    new AlertDialog.Builder(FindPasswordByEmailFragment.this.getActivity())
                            .setMessage(getResources().getString(R.string.alert_retrieve_password_success))
                            .setNegativeButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming closes the whole host activity, not just this
                                    // fragment.
                                    getActivity().finish();
                                }
                            }).create().show();
                }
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
                btnDone.setEnabled(true);
                progress.dismiss();
            }
        });
    }

    /**
     * 载入验证码
     */
    private void loadAuthImage() {
        if (!NetworkManager.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_netework), Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams("https://api.example/app/authImage/generateCode");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                try {
                    parseLoadAuthImageResult(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // An error and a cancellation show the same server-failure toast, and the old
                // captcha image stays in place.
                Toast.makeText(x.app(), getResources().getString(R.string.server_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), getResources().getString(R.string.server_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Expects JSON with an int "code" and, on success, a "data" string that is passed straight to
     * xUtils as the image location. A missing field throws JSONException, which the caller only
     * prints.
     */
    private void parseLoadAuthImageResult(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        int code = json.getInt("code");
        if (code != ResultIfs.RESULT_SUCCESS) {
            Toast.makeText(x.app(), getResources().getString(R.string.error_unknown), Toast.LENGTH_LONG).show();
        } else {
            String data = json.getString("data");
            x.image().bind(imgvCode, data, imageOptions);
        }
    }
}
