/*
 * Robolectric tests of linking more sign-in accounts to one user, driving the real screens against
 * the BackendServer and WeChatApiServer that AccountTestSupport starts once per class. Each test
 * first makes a signed-in user, either by registering with an email or by signing in with QQ. It
 * then opens BindAccountActivity, taps the row of one account type, runs the screen that row
 * starts, and passes that screen's result back with returnResult. Replies are awaited with
 * idleUntil, which runs the main looper.
 */
package com.obdetra.sport.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.BindAccount;
import com.obdetra.sport.sp.UserSP;
import com.obdetra.sport.wxapi.WXEntryActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.signin.QQSignInActivity;
import stub.signin.SignInAccounts;

import static com.obdetra.sport.ui.activity.AccountTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BindAccountActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void start() throws Exception {
        startServers();
    }

    @AfterClass
    public static void stop() {
        stopServers();
    }

    @Before
    public void androidId() {
        setAndroidId();
    }

    /**
     * Registers a user through RegisterActivity and waits for that screen to finish; the tests
     * treat the new user as the one signed in from then on.
     */
    private void register(String email) throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View root = register.getWindow().getDecorView();
        type(root, R.id.et_email, email);
        type(root, R.id.et_code, "secret1");
        type(root, R.id.et_password_again, "secret1");
        click(root.findViewById(R.id.btn_done));
        idleUntil(register::isFinishing);
    }

    /** Taps the list row of the account type (1 email, 2 phone, 3 WeChat, 4 QQ). */
    private void tapRow(BindAccountActivity activity, int type) {
        ListView list = activity.findViewById(R.id.lv_content);
        // Matches rows by BindAccount type rather than position, and clicks every match with a
        // freshly built row view.
        for (int i = 0; i < list.getCount(); i++) {
            if (((BindAccount) list.getItemAtPosition(i)).getType() == type) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
    }

    @Test
    public void bindsAPhoneWeChatAndQQAndListsThemAsBound() throws Exception {
        register("cat@mail.example");
        ActivityController<BindAccountActivity> controller = Robolectric.buildActivity(BindAccountActivity.class).setup();
        BindAccountActivity bind = controller.get();

        tapRow(bind, 2);
        ShadowActivity.IntentForResult started = shadowOf(bind).getNextStartedActivityForResult();
        BindPhoneActivity phone = open(started, BindPhoneActivity.class);
        type(phone.getWindow().getDecorView(), R.id.et_phone, "13900139000");
        click(phone.findViewById(R.id.btn_get_code));
        // The server keeps the last SMS code per number; the test waits for one to exist, then
        // types it as a user would.
        idleUntil(() -> server.lastSmsCode("13900139000") != null);
        type(phone.getWindow().getDecorView(), R.id.et_code, server.lastSmsCode("13900139000"));
        click(phone.findViewById(R.id.btn_submit));
        idleUntil(phone::isFinishing);
        returnResult(bind, started, phone);

        tapRow(bind, 3);
        // The WeChat row starts its activity without asking for a result, so the intent is taken
        // from the application's started activities and opened as WXEntryActivity, the screen that
        // receives WeChat's answer.
        Intent reply = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The bind screen is paused while WXEntryActivity runs and resumed afterwards, as when
        // another app comes to the front and leaves.
        controller.pause();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, reply).setup().get();
        idleUntil(entry::isFinishing);
        controller.resume();

        // The WeChat binding counts as done once UserSP holds a WeChat nickname; only then is the
        // QQ row tapped.
        idleUntil(() -> UserSP.getUserInfo(app).getWechatNickname() != null);
        tapRow(bind, 4);
        started = shadowOf(bind).getNextStartedActivityForResult();
        returnResult(bind, started, open(started, QQSignInActivity.class));

        idleUntil(() -> UserSP.getUserInfo(app).getQqNickname() != null);
        ListView list = bind.findViewById(R.id.lv_content);
        // Rows run email, phone, WeChat, QQ; the WeChat and QQ rows show field 1 of the account
        // SignInAccounts gives for each.
        String[] expected = {"cat@mail.example", "13900139000", SignInAccounts.account("wechat")[1], SignInAccounts.account("qq")[1]};
        for (int i = 0; i < 4; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(expected[i], ((TextView) row.findViewById(R.id.tv_des)).getText().toString());
            // The email row is the one registered with, so its bound label is GONE (i == 0); the
            // three bound later show it.
            assertEquals(i == 0 ? View.GONE : View.VISIBLE, row.findViewById(R.id.tv_bound).getVisibility());
        }
    }

    @Test
    public void bindsAnEmailToAnAccountSignedInWithQQ() throws Exception {
        // Chooses the account the QQ sign-in screen returns; it is cleared in finally so other
        // tests do not see it.
        System.setProperty("stub.qq.account", "7E1D,Ada,http://qq.example/avatar/ada.png");
        try {
            signInWithQQ();
        } finally {
            System.clearProperty("stub.qq.account");
        }
        BindAccountActivity bind = Robolectric.buildActivity(BindAccountActivity.class).setup().get();
        tapRow(bind, 1);
        ShadowActivity.IntentForResult started = shadowOf(bind).getNextStartedActivityForResult();
        BindEmailActivity email = open(started, BindEmailActivity.class);
        type(email.getWindow().getDecorView(), R.id.et_email, "ada.lovelace@mail.example");
        click(email.findViewById(R.id.btn_submit));
        idleUntil(email::isFinishing);
        returnResult(bind, started, email);
        ListView list = bind.findViewById(R.id.lv_content);
        // Row 1 is expected to hold the newly bound email for this QQ-signed-in user.
        assertEquals("ada.lovelace@mail.example", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_des)).getText().toString());
    }

    @Test
    public void anEmptyOrWrongCodeOrAnEmailOfAnotherUserIsRefused() throws Exception {
        register("dan@mail.example");
        register("eve@mail.example");
        // Two users now exist and the latter is signed in, so binding the former's email must fail
        // below.
        BindPhoneActivity phone = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        type(phone.getWindow().getDecorView(), R.id.et_phone, "13700137000");
        // Kept so assertSame can show that submitting without a code opens no new dialog.
        Dialog shown = ShadowDialog.getLatestDialog();
        click(phone.findViewById(R.id.btn_submit));
        assertEquals(app.getString(R.string.valid_error_phone_code), ShadowToast.getTextOfLatestToast());
        assertSame(shown, ShadowDialog.getLatestDialog());
        // A code the server never issued must be refused, and the get-code button must be left
        // enabled for another try.
        type(phone.getWindow().getDecorView(), R.id.et_code, "123456");
        click(phone.findViewById(R.id.btn_submit));
        idleUntil(() -> app.getString(R.string.error_verification_code_error_or_expired).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(phone.findViewById(R.id.btn_get_code).isEnabled());

        BindEmailActivity email = Robolectric.buildActivity(BindEmailActivity.class).setup().get();
        type(email.getWindow().getDecorView(), R.id.et_email, "dan@mail.example");
        click(email.findViewById(R.id.btn_submit));
        idleUntil(() -> app.getString(R.string.email_has_already).equals(ShadowToast.getTextOfLatestToast()));
    }
}
