/*
 * Sends the user's feedback text and an optional contact to the feedback service, and closes the
 * screen once the service reports success. onSubmit checks connectivity and non-empty content,
 * builds the query parameters, adds a token computed from them, and posts them with xUtils. The
 * progress dialog and the disabled submit button cover the request until onFinished restores them.
 */
package com.obdetra.sport.activity;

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
import com.obdetra.sport.utils.LogUtil;
import com.obdetra.sport.utils.NetworkManager;
import com.obdetra.sport.utils.PhoneUtil;
import com.obdetra.sport.utils.StringUtil;
import com.google.gson.Gson;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends TitleActivity {

    @ViewInject(R.id.et_content)
    private EditText etContent;

    @ViewInject(R.id.et_contact)
    private EditText etContact;

    @ViewInject(R.id.btn_submit)
    private Button btnSubmit;

    /**
     * Created once in onCreate and reused for each submission; onFinished dismisses it.
     */
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTitleBar(this, R.string.title_feedback);

        progress = new ProgressDialog(this);
    }

    @Event(R.id.btn_submit)
    private void onSubmit(View view) {

        // Nothing is sent while offline; a toast explains, and the form keeps its text.
        if(!NetworkManager.isNetworkAvailable(this)) {
            Toast.makeText(this,
                    this.getResources().getString(R.string.no_netework),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        String content = etContent.getText().toString();
        String contact = etContact.getText().toString();

        // Content is not trimmed, so this check rejects only a completely empty field. The contact
        // field may be empty.
        if(content.length() == 0) {
            etContent.setError(this.getResources().getString(
                    R.string.error_content_is_empty));
            return;
        }

        RequestParams params = new RequestParams(
                "https://api.example/app/feedback/submitFeedback");

        // userId is added only when a user is stored, so feedback can be sent without a login.
        UserInfo user = UserSP.getUserInfo(this);

        if(user != null) {
            params.addQueryStringParameter("userId", String.valueOf(user.getId()));
        }

        params.addQueryStringParameter("channelType", "1");
        params.addQueryStringParameter("appVersion",
                PhoneUtil.getAppVersionName(this));
        params.addQueryStringParameter("phoneId",
                PhoneUtil.getAndroidID(this));

        params.addQueryStringParameter("content", content);

        if(contact.length() > 0) {
            params.addQueryStringParameter("contact", contact);
        }

        // The token is computed from the parameters added so far, so it has to stay the last one
        // added; anything added later is not part of its input.
        params.addQueryStringParameter("token",
                StringUtil.getEncryptionContent(params));

        progress.show();
        // Disabling the button stops a second tap from posting another request while this one
        // runs.
        btnSubmit.setEnabled(false);

        x.http().post(params, new CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtil.d(FeedbackActivity.class.getSimpleName(), s);
                // The body is parsed as UserResult only for its code. The error text is looked up
                // before the code is checked but shown only on failure.
                UserResult result = new Gson().fromJson(s, UserResult.class);
                String error = StringUtil.getErrorMessage(FeedbackActivity.this, result.getCode());
                if(result.getCode() != ResultIfs.RESULT_SUCCESS) {
                    Toast.makeText(x.app(), error, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(x.app(),
                            FeedbackActivity.this.getResources().getString(
                                    R.string.alert_thank_you_your_feedback)
                            , Toast.LENGTH_LONG).show();
                    // The screen closes only on success; on a failure code it stays open for
                    // another try.
                    finish();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(x.app(),
                        FeedbackActivity.this.getResources().getString(R.string.error_unknown),
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // xUtils calls this after success, error or cancel, so the dialog and button are
                // restored in each case.
                progress.dismiss();
                btnSubmit.setEnabled(true);
            }
        });

    }
}
