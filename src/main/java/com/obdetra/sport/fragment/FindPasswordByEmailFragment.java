/*
 * Lets a user reset a password by email. On view creation it fetches an image captcha into
 * imgvCode; the done button then checks the email and the typed captcha and posts them with a
 * computed token. Both requests go through x.http(), whose callbacks handle success, error, cancel
 * and finish. The options field and the progress dialog are built in onViewCreated, and they must
 * exist before the captcha is bound or a reset request is sent. A zero result code opens a dialog
 * whose OK button finishes the host activity.
 */
package com.obdetra.sport.fragment;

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
import com.obdetra.sport.utils.LogUtil;
import com.obdetra.sport.utils.NetworkManager;
import com.obdetra.sport.utils.StringUtil;
import com.obdetra.sport.utils.ValidateUtil;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_findpassword_byemail)
public class FindPasswordByEmailFragment extends BaseFragment {

    /**
     * Holds the fully qualified class name, used as the log tag for both responses.
     */
    private String TAG = getClass().getName();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built before loadAuthImage runs, because parseLoadAuthImageResult binds the captcha with
        // these options. The image gets 2dp rounded corners and falls back to the launcher icon if
        // loading fails.
        options = new ImageOptions.Builder()
                .setRadius(DensityUtil.dip2px(2))
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();
        loadAuthImage();
        progress = new ProgressDialog(getActivity());
    }

    @ViewInject(R.id.et_email)
    private EditText etEmail;

    @ViewInject(R.id.et_code)
    private EditText etCode;

    @ViewInject(R.id.img_vcode)
    private ImageView imgvCode;

    @ViewInject(R.id.btn_done)
    private Button btnDone;

    private ImageOptions options;
    private ProgressDialog progress;

    /**
     * Clicks on both views land here: tapping the captcha image fetches a fresh one, and the done
     * button starts the reset request.
     */
    @Event({R.id.btn_done, R.id.img_vcode})
    private void onLogin(View view) {
        switch (view.getId()) {
            case R.id.btn_done://完成
                RequsetNetwork();
                break;
            case R.id.img_vcode://图片验证码
                loadAuthImage();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order: network first, then the email format via ValidateUtil, then a non-empty
     * captcha. The first failure shows a toast or a field error and nothing is sent.
     */
    private void RequsetNetwork() {
        if (!NetworkManager.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_netework), Toast.LENGTH_SHORT).show();
            return;
        }

        final String email = etEmail.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        if (!ValidateUtil.email(email)) {
            etEmail.setError(getResources().getString(R.string.error_login_email_invalid));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            etCode.setError(getResources().getString(R.string.error_find_password_is_empty));
            return;
        }

        RequestParams params = new RequestParams("https://api.fitness.example/app/user/retrievePassword");
        params.addQueryStringParameter("email", email);
        params.addQueryStringParameter("code", code);
        // The token is computed once email and code are already in params, and it is appended
        // last.
        String datetoken = StringUtil.getEncryptionContent(params);
        params.addQueryStringParameter("token", datetoken);

        // Stays disabled until onFinished, so a second tap cannot post a duplicate request while
        // one is in flight.
        btnDone.setEnabled(false);
        progress.show();
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtil.d(TAG, result);
                BaseResult baseResult = new Gson().fromJson(result, BaseResult.class);
                // The message is looked up for every code but is shown only when the code is
                // non-zero.
                String checkResult = StringUtil.getErrorMessage(getActivity(), baseResult.getCode());
                if (baseResult.getCode() != 0) {
                    Toast.makeText(x.app(), checkResult, Toast.LENGTH_LONG).show();
                } else {
                    // Code 0 means the reset was accepted. The dialog's only button closes the
                    // whole host activity, not just this fragment.
                    new AlertDialog.Builder(getActivity()).
                            setMessage(getResources().getString(R.string.alert_retrieve_password_success)).
                            setNegativeButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().finish();
                                }
                            }).create().show();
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
                // onFinished follows success, error and cancellation alike, so the button and
                // dialog are restored in each case.
                btnDone.setEnabled(true);
                progress.dismiss();
            }
        });
    }

    /**
     * Requests a new captcha with no parameters. The response goes to parseLoadAuthImageResult,
     * and failures show a generic server toast.
     */
    private void loadAuthImage() {
        if (!NetworkManager.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_netework), Toast.LENGTH_SHORT).show();
            return;
        }

        RequestParams params = new RequestParams("https://api.fitness.example/app/authImage/generateCode");

        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtil.d(TAG, result);
                try {
                    parseLoadAuthImageResult(result);
                } catch (JSONException e) {
                    // A malformed response is only printed as a stack trace: no toast appears and
                    // the previous image stays in place.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), getResources().getString(R.string.server_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), getResources().getString(R.string.server_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Expects a JSON object with an integer code. When code is 0, the string data field is handed
     * to x.image() as the source shown in imgvCode; any other code shows a generic error toast.
     */
    private void parseLoadAuthImageResult(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        int code = jsonObject.getInt("code");
        if (code != 0) {
            Toast.makeText(x.app(), getResources().getString(R.string.error_unknown), Toast.LENGTH_LONG).show();
        } else {
            String data = jsonObject.getString("data");
            x.image().bind(imgvCode, data, options);
        }
    }
}
