/*
 * Shows the user's account bindings and lets them bind the entries that are not yet bound.
 * onCreate sets up two presenters: one handles WeChat and QQ login, and the other loads the list
 * and sends each bind request. The list adapter is received through setContentAdapter. Tapping a
 * row acts on its type. Email and phone open a child screen for a result, and any RESULT_OK
 * reloads the list. A QQ login returns through onActivityResult to qqAuthSuccess. A WeChat login
 * is picked up from stored user info in onResume.
 */
package com.obdetra.sport.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.BindAccount;
import com.obdetra.sport.bean.QQUserInfo;
import com.obdetra.sport.bean.WeChatUserInfo;
import com.obdetra.sport.ifs.AuthListener;
import com.obdetra.sport.presenter.BindAccountPresenter;
import com.obdetra.sport.presenter.BindAccountPresenterImpl;
import com.obdetra.sport.presenter.ThirdPartyPresenter;
import com.obdetra.sport.presenter.ThirdPartyPresenterImpl;
import com.obdetra.sport.ui.view.BindAccountView;
import com.obdetra.sport.ui.view.ThirdPartyView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_bind_account)
public class BindAccountActivity extends TitleActivity implements ThirdPartyView, AuthListener, BindAccountView, AdapterView.OnItemClickListener {
    @ViewInject(R.id.lv_content)
    private ListView lvContent;
    private final String TAG = BindAccountActivity.class.getName();
    private ThirdPartyPresenter thirdPartyPresenter;
    private BindAccountPresenter bindAccountPresenter;

    /**
     * onActivityResult does not check these codes, so a RESULT_OK from either child screen reloads
     * the list in the same way.
     */
    final int REQUEST_CODE_BIND_EMAIL = 1;
    final int REQUEST_CODE_BIND_PHONE= 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this, R.string.title_setting_bind_account);
        thirdPartyPresenter = new ThirdPartyPresenterImpl(this, this);
        // Registering this activity as the listener is what routes a finished QQ login to
        // qqAuthSuccess.
        thirdPartyPresenter.setAuthListener(this);

        bindAccountPresenter = new BindAccountPresenterImpl(this, this);
        lvContent.setOnItemClickListener(this);
        // Fills the list the first time; onActivityResult calls it again after each successful
        // child screen so changes show up.
        bindAccountPresenter.loadView();
    }

    @Override
    public void showUninstalledWeChatAlert() {
        Toast.makeText(BindAccountActivity.this, getText(R.string.alert_uninstalled_we_chat), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showUninstalledQQAlert() {
        Toast.makeText(BindAccountActivity.this, getText(R.string.alert_uninstalled_qq), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ登录的请求码
        if (requestCode == 11101) {
            // Its data goes to the QQ listener before the result-code check, so cancelled or failed
            // QQ logins still reach that listener.
            thirdPartyPresenter.getmTencent().handleLoginData(data, thirdPartyPresenter.getQqUiListener());

        }
        // Any request code with RESULT_OK reloads the list, including the QQ request code;
        // cancelled and failed results leave it unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        bindAccountPresenter.loadView();
    }

    /**
     * QQ认证成功
     */
    @Override
    public void qqAuthSuccess(String jsonResponse, QQUserInfo qqUserInfo) {
        // The bind sends the raw login JSON together with the nickname and the figureurl_qq_2
        // image URL from the fetched profile.
        bindAccountPresenter.bindQQ(jsonResponse, qqUserInfo.getNickname(), qqUserInfo.getFigureurl_qq_2());
    }

    /**
     * QQ认证失败
     */
    @Override
    public void qqAuthFail() {

    }

    /**
     * QQ认证取消
     */
    @Override
    public void qqAuthCancel() {

    }

    @Override
    public void setContentAdapter(BaseAdapter adapter) {
        lvContent.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BindAccount bindAccount = bindAccountPresenter.getBindAccount(position);
        // Row 0 never reacts, and neither does a row with a non-empty description. For example, a
        // phone row whose description holds text is ignored, while one with an empty description
        // opens BindPhoneActivity.
        if (position == 0 || !TextUtils.isEmpty(bindAccount.getDesc())) {
            return;
        }
        // The type codes are 1 for email, 2 for phone, 3 for WeChat and 4 for QQ; any other type
        // does nothing.
        switch (bindAccount.getType()) {
            case 2:
                startActivityForResult(new Intent(this, BindPhoneActivity.class), REQUEST_CODE_BIND_PHONE);
                break;
            case 1:
                startActivityForResult(new Intent(this, BindEmailActivity.class), REQUEST_CODE_BIND_EMAIL);
                break;
            case 3:
                thirdPartyPresenter.weChatLogin();
                break;
            case 4:
                thirdPartyPresenter.qqLogin();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The WeChat result is read from storage whenever the screen returns. The stored info is
        // cleared before binding so a later onResume cannot bind the same account again.
        WeChatUserInfo bean = ThirdPartyPresenterImpl.getChatUserInfo(this.getBaseContext());
        if (bean != null) {
            ThirdPartyPresenterImpl.clearUserInfo(this);
            bindAccountPresenter.bindWeChat(bean.getOpenid(), bean.getNickname(), bean.getHeadimgurl());
        }
    }
}
