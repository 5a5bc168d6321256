/*
 * Resets a forgotten password using an email address and an image captcha. On creation, and
 * whenever the captcha image is tapped, it requests a new captcha and binds the returned image URL
 * into the ImageView. Submit validates the email and posts it with the typed code and a token. On
 * a success code it shows a dialog whose OK button closes the activity. The submit button and
 * progress dialog are locked while the request runs and restored in onFinished.
 */
package com.obdetra.sport.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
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

@ContentView(R.layout.activity_retrieve_password)
public class RetrievePasswordActivity extends TitleActivity {

    @ViewInject(R.id.imgv_code)
    private ImageView imgvCode;

    @ViewInject(R.id.et_email)
    private EditText etEmail;

    @ViewInject(R.id.et_auth_code)
    private EditText etAuthCode;

    @ViewInject(R.id.btn_submit)
    private Button btnSubmit;



    /**
     * Rounded 5 dp corners, with the launcher icon shown if the captcha image fails to load. It is
     * built once in onCreate and reused on every reload.
     */
    private ImageOptions imageOptions;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this, R.string.title_retrieve_password);

        imageOptions = new ImageOptions.Builder().setRadius(DensityUtil.dip2px(5)).setFailureDrawableId(R.mipmap.ic_launcher).build();
        progressDialog = new ProgressDialog(this);
        // Loads the first captcha at once, which depends on imageOptions being built just above.
        loadAuthImage();
    }

    //加载验证码
    private void loadAuthImage(){

        // When offline, a toast shows and any captcha already displayed stays as it is.
        if (!NetworkManager.isNetworkAvailable(this)){
            Toast.makeText(this,getResources().getString(R.string.no_netework),Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams("https://api.example/app/authImage/generateCode");
        // No progress dialog is shown here; both failure and cancellation show the server_failed
        // toast.
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                try {
                    // A JSON parse failure is only printed, so the captcha image simply does not
                    // change.
                    parseLoadAuthImageResult(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                Toast.makeText(x.app(),getResources().getString(R.string.server_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(),getResources().getString(R.string.server_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Reads code and data straight from the JSON instead of through Gson. getInt and getString
     * throw JSONException when a key is missing, and the caller catches it.
     */
    private void parseLoadAuthImageResult(String result) throws JSONException {

        JSONObject object = new JSONObject(result);
        Integer code = object.getInt("code");
        if(code != ResultIfs.RESULT_SUCCESS){
            Toast.makeText(x.app(),getResources().getString(R.string.error_unknown), Toast.LENGTH_LONG).show();
        } else {
            String url = object.getString("data");
            // data holds the image URL, which xUtils loads asynchronously into imgvCode.
            x.image().bind(imgvCode, url, imageOptions);
        }
    }

    /**
     * Tapping the image fetches a fresh captcha, for example when the current one cannot be read.
     */
    @Event(R.id.imgv_code)
    private void onClickCode(View view){
        loadAuthImage();
    }

    @Event(R.id.btn_submit)
    private void onSubmit(View view){
        if (!NetworkManager.isNetworkAvailable(this)){
            Toast.makeText(this,getResources().getString(R.string.no_netework),Toast.LENGTH_SHORT).show();
            return;
        }
        String email = etEmail.getText().toString().trim();
        String authCode = etAuthCode.getText().toString().trim();

        // An empty email gets its own message before the format check runs.
        if (email.length() == 0){
            etEmail.setError(getResources().getString(R.string.error_email_is_empty));
            return;
        }
        if (!ValidateUtil.email(email)){
            etEmail.setError(getResources().getString(R.string.error_login_email_invalid));
            return;
        }

        RequestParams params = new RequestParams("https://api.example/app/user/retrievePassword");
        params.addQueryStringParameter("email",email);
        // The auth code is not checked for emptiness; an empty code is sent as is.
        params.addQueryStringParameter("code", authCode);
        // Receives the two params already added, so this line stays after them.
        params.addQueryStringParameter("token", StringUtil.getEncryptionContent(params));

        btnSubmit.setEnabled(false);
        progressDialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                Gson gson = new Gson();
                BaseResult bean = gson.fromJson(result, BaseResult.class);
                // A non-success code shows a code-specific error; the captcha is not reloaded
                // here.
                if (bean.getCode() != ResultIfs.RESULT_SUCCESS){

                    ContextUtil.showNetRequestError(bean.getCode(), RetrievePasswordActivity.this);
                    return;
                }
                // The activity closes only after the user confirms this dialog.
                new AlertDialog.Builder(RetrievePasswordActivity.this)
                        .setMessage(getResources().getString(R.string.alert_retrieve_password_success))
                        .setNegativeButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .create()
                        .show();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ContextUtil.showNetRequestError(ex, RetrievePasswordActivity.this);
            }

            @Override
            public void onCancelled(CancelledException cex) {}

            @Override
            public void onFinished() {
                // Runs after success, error or cancellation, unlocking the button and hiding the
                // dialog.
                btnSubmit.setEnabled(true);
                progressDialog.dismiss();
            }
        });
    }

}
