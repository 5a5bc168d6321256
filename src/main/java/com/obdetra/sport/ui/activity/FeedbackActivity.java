/*
 * Sends user feedback to a server. After checking for a network connection and non-empty content,
 * it builds a POST request whose query parameters carry the user id when known, app and device
 * details, the content, an optional contact and a token computed from those parameters. While the
 * request runs, a progress dialog is shown and the submit button is disabled. A success code
 * thanks the user and closes the screen, and any other code or error shows a message.
 */
package com.obdetra.sport.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.UserInfo;
import com.obdetra.sport.bean.result.UserResult;
import com.obdetra.sport.ifs.ResultIfs;
import com.obdetra.sport.sp.UserSP;
import com.obdetra.sport.utils.ContextUtil;
import com.obdetra.sport.utils.NetworkManager;
import com.obdetra.sport.utils.PhoneUtil;
import com.obdetra.sport.utils.StringUtil;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 反馈意见
 */
@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends TitleActivity {

    @ViewInject(R.id.et_content)
    private EditText etContent;
    @ViewInject(R.id.et_contact)
    private EditText etContact;
    @ViewInject(R.id.btn_submit)
    private Button btnSubmit;

    /**
     * Created once in onCreate and reused for every submission.
     */
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this,R.string.title_feedback);
        progress = new ProgressDialog(this);
    }



    @Event(value = R.id.btn_submit)
    private void onSubmit(View v) {
        if (!NetworkManager.isNetworkAvailable(this)) {
            Toast.makeText(FeedbackActivity.this, this.getResources().getString(R.string.no_netework), Toast.LENGTH_SHORT).show();
            return;
        }
        //提交意见
        String content = etContent.getText().toString();
        String contact = etContact.getText().toString();
        // Only the content is required, and it is not trimmed, so text made only of spaces passes
        // this check.
        if (content.length() == 0) {
            etContent.setError(this.getResources().getString(R.string.error_content_is_empty));
            return;
        }

        RequestParams params = new RequestParams("https://api.example/app/feedback/submitFeedback");
        UserInfo userInfo = UserSP.getUserInfo(this);
        // Without stored user info the request is sent with no userId.
        if (userInfo != null) {
            params.addQueryStringParameter("userId", String.valueOf(userInfo.getId()));
        }

        params.addQueryStringParameter("channelType", "1");
        params.addQueryStringParameter("appVersion", PhoneUtil.getAppVersionName(this));
        params.addQueryStringParameter("phoneId", PhoneUtil.getAndroidID(this));
        params.addQueryStringParameter("content", content);
        if (contact.length() > 0) {
            params.addQueryStringParameter("contact", contact);
        }
        //加密token
        params.addQueryStringParameter("token", StringUtil.getEncryptionContent(params));
        progress.show();
        // Disabling the button stops a second submission while the request is in flight.
        btnSubmit.setEnabled(false);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtil.d(s);
                // The reply is read as a UserResult, and only its code is used.
                UserResult result = new Gson().fromJson(s, UserResult.class);
                if (result.getCode() == ResultIfs.RESULT_SUCCESS) {
                    ContextUtil.showToastLong(FeedbackActivity.this, R.string.alert_thank_you_your_feedback);
                    // Closing here still lets onFinished dismiss the progress dialog.
                    FeedbackActivity.this.finish();
                } else {
                    ContextUtil.showNetRequestError(result.getCode(), FeedbackActivity.this);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(x.app(), FeedbackActivity.this.getResources().getString(R.string.error_unknown), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            // xUtils calls onFinished after success, error or cancellation, so this is the single
            // place the dialog and button are restored.
            @Override
            public void onFinished() {
                progress.dismiss();
                btnSubmit.setEnabled(true);
            }
        });
    }
}
