package com.obdetra.sport.ui.activity;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obdetra.sport.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stub.backend.BackendServer;
import stub.signin.QQSignInActivity;
import stub.wechat.WeChatApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the account tests: the stand-in servers, waiting for replies, and screen steps. */
final class AccountTestSupport {
    static BackendServer server;
    static WeChatApiServer weChat;

    static void startServers() throws Exception {
        server = BackendServer.start();
        weChat = WeChatApiServer.start();
    }

    static void stopServers() {
        server.stop();
        weChat.stop();
        server = null;
    }

    static void setAndroidId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
    }

    /** A tap. xUtils drops a tap that comes less than 300 ms after the last one; a user's are further apart. */
    static void click(View view) throws Exception {
        allowTap();
        view.performClick();
    }

    /** A tap on a row of a list; xUtils drops these alike. */
    static void clickRow(AdapterView<?> list, int position) throws Exception {
        allowTap();
        list.performItemClick(null, position, position);
    }

    private static void allowTap() throws Exception {
        Field last = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler").getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    /** Runs the main looper (x.http() replies, delayed posts) until the condition holds, for up to 10 s. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** Opens the screen that the caller started for result, as Android would. */
    static <T extends Activity> T open(ShadowActivity.IntentForResult started, Class<T> cls) {
        return Robolectric.buildActivity(cls, started.intent).setup().get();
    }

    /** Signs in from the login screen with QQ's button and QQ's screen; answers what the button started. */
    static ShadowActivity.IntentForResult signInWithQQ() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.iv_qq));
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        returnResult(login, started, open(started, QQSignInActivity.class));
        idleUntil(login::isFinishing);
        return started;
    }

    /** Hands the finished screen's result back to the caller's onActivityResult. */
    static void returnResult(Activity caller, ShadowActivity.IntentForResult started, Activity done) {
        shadowOf(caller).receiveResult(started.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** The root view of the activity's fragment of the given class. */
    static View page(FragmentActivity activity, Class<? extends Fragment> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }
}
