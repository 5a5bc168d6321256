/*
 * Runs the account screens end to end against the backend that startServers() starts once for the
 * class. Codes, captchas and sent mail are read back from its server object. Activities started
 * for a result are opened by hand with open(), and their result is handed back with
 * returnResult(); the caller is then checked for finishing and for the user that UserSP keeps.
 * Backend replies arrive asynchronously, so each step waits with idleUntil() on a visible effect
 * such as a finishing activity, a toast or a larger outbox. Tests log out through UserSP before
 * each new sign-in, so the stored user reflects only the step being checked.
 */
package com.obdetra.sport.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.UserInfo;
import com.obdetra.sport.sp.UserSP;
import com.obdetra.sport.ui.fragment.FindPasswordByEmailFragment;
import com.obdetra.sport.ui.fragment.FindPasswordByPhoneFragment;
import com.obdetra.sport.ui.fragment.RegistEmailFragment;
import com.obdetra.sport.ui.fragment.RegistPhoneFragment;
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

import stub.backend.BackendServer;
import stub.signin.SignInAccounts;

import static com.obdetra.sport.ui.activity.AccountTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void start() throws Exception {
        // One backend serves every test in the class; the test that stops it restarts it in a
        // finally block.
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

    private LoginActivity login(String account, String password) throws Exception {
        // Types into et_account and et_code, the password box, and clicks login without waiting,
        // so callers choose what to wait for.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login.getWindow().getDecorView(), R.id.et_account, account);
        type(login.getWindow().getDecorView(), R.id.et_code, password);
        click(login.findViewById(R.id.btn_login));
        return login;
    }

    @Test
    public void registersByEmailLogsInAndRetrievesThePasswordByEmail() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.tv_register));
        // Registration is started for a result; open() builds RegistActivity from that intent.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        RegistActivity regist = open(started, RegistActivity.class);
        View page = page(regist, RegistEmailFragment.class);
        type(page, R.id.et_email, "ann@mail.example");
        type(page, R.id.et_password, "secret1");
        type(page, R.id.et_nickname, "Ann");
        click(page.findViewById(R.id.btn_done));
        idleUntil(regist::isFinishing);
        // Hands RegistActivity's result back to the login screen, which then finishes with the new
        // user stored.
        returnResult(login, started, regist);
        assertTrue(login.isFinishing());
        UserInfo user = UserSP.getUserInfo(app);
        assertEquals("ann@mail.example", user.getEmail());
        assertEquals(1, user.getRegisterType());

        // Logs out so the failed login below can be checked by UserSP returning null.
        UserSP.logout(app);
        LoginActivity wrong = login("ann@mail.example", "secret2");
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.email_or_password_error), ShadowToast.getTextOfLatestToast());
        assertEquals(null, UserSP.getUserInfo(app));

        LoginActivity right = login("ann@mail.example", "secret1");
        idleUntil(right::isFinishing);
        // A login that succeeds finishes with RESULT_OK and restores the same user id that
        // registration stored.
        assertEquals(Activity.RESULT_OK, shadowOf(right).getResultCode());
        assertEquals(user.getId(), UserSP.getUserInfo(app).getId());

        UserSP.logout(app);
        // Built directly rather than reached from a login click.
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        page = page(find, FindPasswordByEmailFragment.class);
        ImageView captcha = page.findViewById(R.id.img_vcode);
        // the captcha drawn (120 x 44), not the failure image
        idleUntil(() -> captcha.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) captcha.getDrawable()).getBitmap().getWidth() == 120);
        type(page, R.id.et_email, "ann@mail.example");
        // The captcha typed is the one the server last drew, so it matches.
        type(page, R.id.et_code, server.lastCaptcha());
        // The outbox size is taken before the click, so the wait below ends only on a new mail.
        int sent = server.outbox().size();
        click(page.findViewById(R.id.btn_done));
        idleUntil(() -> server.outbox().size() > sent);
        // The mail starts with "mail" and the address; its last space-separated word is used as
        // the password, so a successful login shows the mailed password works.
        String mail = server.outbox().get(server.outbox().size() - 1);
        assertTrue(mail, mail.startsWith("mail ann@mail.example "));
        right = login("ann@mail.example", mail.substring(mail.lastIndexOf(' ') + 1));
        idleUntil(right::isFinishing);
    }

    @Test
    public void registersByPhoneThenResetsThePasswordByPhone() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.tv_register));
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        RegistActivity regist = open(started, RegistActivity.class);
        View page = page(regist, RegistPhoneFragment.class);
        type(page, R.id.et_phone, "13800138000");
        click(page.findViewById(R.id.btn_ver_code));
        // The SMS code is read from the server once it has recorded one for this number.
        idleUntil(() -> server.lastSmsCode("13800138000") != null);
        type(page, R.id.et_keypassword, server.lastSmsCode("13800138000"));
        type(page, R.id.et_password, "secret1");
        type(page, R.id.et_nickname, "Bob");
        click(page.findViewById(R.id.btn_done));
        idleUntil(regist::isFinishing);
        returnResult(login, started, regist);
        assertEquals("13800138000", UserSP.getUserInfo(app).getPhone());

        UserSP.logout(app);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.tv_forget_password));
        // Unlike the email case, the reset screen is built from the intent the forget-password
        // link started.
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        page = page(find, FindPasswordByPhoneFragment.class);
        type(page, R.id.et_phone, "13800138000");
        // Counted before the click so the wait ends only on a new SMS.
        int sent = server.outbox().size();
        click(page.findViewById(R.id.btn_ver_code));
        idleUntil(() -> server.outbox().size() > sent);
        type(page, R.id.et_keypassword, server.lastSmsCode("13800138000"));
        type(page, R.id.et_password, "newpass");
        click(page.findViewById(R.id.btn_done));
        idleUntil(find::isFinishing);
        UserSP.logout(app);

        // Logging in with the new password and finding the nickname Bob shows the reset reached
        // the account registered above.
        LoginActivity again = login("13800138000", "newpass");
        idleUntil(again::isFinishing);
        assertEquals("Bob", UserSP.getUserInfo(app).getNickname());
    }

    @Test
    public void theCodeButtonStaysUsableWhenNoCodeCouldBeAsked() throws Exception {
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        View page = page(regist, RegistPhoneFragment.class);
        View button = page.findViewById(R.id.btn_ver_code);
        type(page, R.id.et_phone, "13600136000");
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the click must fail before any request, and the button stays
        // enabled.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(button);
        assertTrue(button.isEnabled());

        // The network is back but the backend is stopped: the request fails, the dialog closes,
        // and the button must still be enabled.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        server.stop();
        try {
            click(button);
            idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertTrue(button.isEnabled());
        } finally {
            // Restarts into the shared server field, so later tests in the class still have a
            // backend and stopServers() has one to stop.
            server = BackendServer.start();
        }
    }

    @Test
    public void anEmptyOrMalformedFieldShowsItsErrorAndSendsNothing() throws Exception {
        LoginActivity login = login("not-an-account", "secret1");
        // Each error is set on its own EditText.
        assertEquals(login.getString(R.string.error_login_accoun), ((EditText) login.findViewById(R.id.et_account)).getError());
        login = login("ann@mail.example", "");
        assertEquals(login.getString(R.string.error_login_password_is_empty), ((EditText) login.findViewById(R.id.et_code)).getError());
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        View page = page(regist, RegistEmailFragment.class);
        type(page, R.id.et_email, "ann@");
        click(page.findViewById(R.id.btn_done));
        assertEquals(regist.getString(R.string.error_login_email_invalid), ((EditText) page.findViewById(R.id.et_email)).getError());
        // No dialog appeared for any of the three attempts.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void signsInWithQQAndWithWeChat() throws Exception {
        // signInWithQQ() returns the request the QQ login was started with.
        assertEquals(11101, signInWithQQ().requestCode);
        UserInfo user = UserSP.getUserInfo(app);
        assertEquals(SignInAccounts.account("qq")[1], user.getQqNickname());
        assertEquals(4, user.getRegisterType());

        UserSP.logout(app);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        click(controller.get().findViewById(R.id.iv_weixin));
        // The WeChat request is read from the application rather than from the activity.
        Intent reply = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The login screen is paused while WXEntryActivity handles the reply, then resumed; only
        // after that is it expected to finish.
        controller.pause();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, reply).setup().get();
        idleUntil(entry::isFinishing);
        controller.resume();
        idleUntil(controller.get()::isFinishing);
        user = UserSP.getUserInfo(app);
        assertEquals(SignInAccounts.account("wechat")[1], user.getWechatNickname());
        assertEquals(3, user.getRegisterType());
    }

    @Test
    public void theUnroutedRegisterAndRetrieveScreensRegisterAndMailAPassword() throws Exception {
        // RegisterActivity takes the password twice, in et_code and et_password_again; the two
        // match here.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View view = register.getWindow().getDecorView();
        type(view, R.id.et_email, "cy@mail.example");
        type(view, R.id.et_code, "secret1");
        type(view, R.id.et_password_again, "secret1");
        click(register.findViewById(R.id.btn_done));
        idleUntil(register::isFinishing);
        assertEquals("cy@mail.example", UserSP.getUserInfo(app).getEmail());

        RetrievePasswordActivity retrieve = Robolectric.buildActivity(RetrievePasswordActivity.class).setup().get();
        // The captcha is fetched when the screen opens, so the test waits for its value before
        // typing.
        idleUntil(() -> server.lastCaptcha() != null);
        view = retrieve.getWindow().getDecorView();
        type(view, R.id.et_email, "cy@mail.example");
        type(view, R.id.et_auth_code, server.lastCaptcha());
        int sent = server.outbox().size();
        click(retrieve.findViewById(R.id.btn_submit));
        idleUntil(() -> server.outbox().size() > sent);
        // get(sent) is the first mail added after the click.
        assertTrue(server.outbox().get(sent).startsWith("mail cy@mail.example "));
    }
}
