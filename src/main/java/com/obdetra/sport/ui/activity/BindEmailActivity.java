/*
 * Collects an email address, rejects it if blank or invalid, and otherwise hands it to the
 * presenter to bind. When the presenter reports success through showBindEmailSuccess, the screen
 * returns RESULT_OK, which makes BindAccountActivity reload its list.
 */
package com.obdetra.sport.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obdetra.sport.R;
import com.obdetra.sport.presenter.BindEmailPresenter;
import com.obdetra.sport.presenter.BindEmailPresenterImpl;
import com.obdetra.sport.ui.view.BindEmailView;
import com.obdetra.sport.utils.ContextUtil;
import com.obdetra.sport.utils.ValidateUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_bind_email)
public class BindEmailActivity extends TitleActivity implements BindEmailView {
    @ViewInject(R.id.et_email)
    private EditText etEmail;
    private BindEmailPresenter bindEmailPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this, R.string.title_bind_email);
        bindEmailPresenter = new BindEmailPresenterImpl(this, this);
    }

    @Event(R.id.btn_submit)
    private void onBind(View view) {
        // The input is trimmed first, so text of only spaces counts as empty. Empty input gets the
        // hint toast and invalid input gets the error toast; only an address that passes both
        // checks is sent.
        String email = etEmail.getText().toString().trim();
        if (email.length() == 0) {
            Toast.makeText(BindEmailActivity.this, getResources().getString(R.string.alert_login_email_hint), Toast.LENGTH_SHORT).show();
            return;
        } else if (!ValidateUtil.email(email)) {
            ContextUtil.showToastShort(this, R.string.error_login_email_invalid);
            return;
        } else {
            bindEmailPresenter.bind(email);
        }
    }

    @Override
    public void showBindEmailSuccess() {
        Toast.makeText(BindEmailActivity.this, getResources().getString(R.string.alert_bind_email_success), Toast.LENGTH_SHORT).show();
        // Returns the launching intent as the result data. RESULT_OK is what matters to the
        // caller.
        setResult(RESULT_OK, getIntent());
        finish();
    }
}
