/*
 * Binds a phone number in two steps: request a code for the number, then submit the number
 * together with that code. The presenter reports each outcome through the four callbacks. A
 * successful code send starts a TimeCount on the get-code button. Failures re-enable that button,
 * and a successful bind returns RESULT_OK to the caller.
 */
package com.obdetra.sport.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obdetra.sport.R;
import com.obdetra.sport.presenter.BindPhonePresenter;
import com.obdetra.sport.presenter.BindPhonePresenterImpl;
import com.obdetra.sport.ui.view.BindPhoneView;
import com.obdetra.sport.utils.ValidToastUtil;
import com.obdetra.sport.view.TimeCount;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_bind_phone)
public class BindPhoneActivity extends TitleActivity implements BindPhoneView {
    @ViewInject(R.id.btn_get_code)
    private Button btnGetCode;
    @ViewInject(R.id.et_phone)
    private EditText etPhone;
    @ViewInject(R.id.et_code)
    private EditText etCode;
    private BindPhonePresenter bindPhonePresenter;
    private TimeCount mTimeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this, R.string.title_bind_phone);
        bindPhonePresenter = new BindPhonePresenterImpl(this, this);
    }

    // 发送验证码
    @Event(R.id.btn_get_code)
    private void getPhoneCode(View view) {
        // Returns early when ValidToastUtil.phone rejects the number, so no code request is sent.
        String mobile = etPhone.getText().toString().trim();
        if (!ValidToastUtil.phone(this, mobile)) { return; }
        bindPhonePresenter.sendPhoneCode(mobile);
    }

    @Event(R.id.btn_submit)
    private void bind(View view) {
        // The number is read and validated again at submit, because the field may have been edited
        // after the code was sent.
        String mobile = etPhone.getText().toString().trim();
        if (!ValidToastUtil.phone(this, mobile)) { return; }

        String code = etCode.getText().toString().trim();
        if (!ValidToastUtil.phoneCode(this, code)) { return; }

        // The get-code button is turned off once a bind is submitted, and back on if the bind fails.
        btnGetCode.setEnabled(false);
        bindPhonePresenter.bind(mobile, code);
    }

    @Override
    public void sendPhoneCodeSuccess() {
        Toast.makeText(BindPhoneActivity.this, getText(R.string.ver_code_succeed), Toast.LENGTH_LONG).show();
        // Each successful send creates a fresh TimeCount bound to the get-code button and starts
        // it.
        mTimeCount = new TimeCount(60, 1, btnGetCode);
        mTimeCount.start();
    }

    @Override
    public void sendPhoneCodeFail() {
        // Lets the user ask for another code after a failed send.
        btnGetCode.setEnabled(true);
    }

    @Override
    public void bindSuccess() {
        // RESULT_OK tells BindAccountActivity to reload its list.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void bindFail() {
        // Undoes the disabling done in bind so a new code can be requested.
        btnGetCode.setEnabled(true);
    }
}
