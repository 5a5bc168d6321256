package com.obdetra.sport.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdetra.sport.R;
import com.obdetra.sport.bean.result.BaseResult;
import com.obdetra.sport.bean.result.UserResult;
import com.obdetra.sport.sp.UserSP;
import com.obdetra.sport.utils.MD5Util;
import com.obdetra.sport.utils.PhoneUtil;
import com.obdetra.sport.utils.StringUtil;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test data of the statistics screens: a user registered at the backend stand-in and signed in,
 * and two days (2024-03-31, a Sunday, and 2024-04-01) of bracelet records uploaded as the app's
 * UploadService sends them; plus the frame, tap and wait steps the screens need.
 */
public final class StatsData {
    public static final String MAC = "AA:BB:CC:DD:EE:01";

    public static void signIn(Context ctx) throws Throwable {
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "stats-phone");
        RequestParams params = new RequestParams("https://sport.example/app/user/register");
        String name = "u" + System.nanoTime();
        params.addQueryStringParameter("email", name + "@mail.example");
        params.addQueryStringParameter("nickname", name);
        params.addQueryStringParameter("password", MD5Util.getMd5("secret"));
        params.addQueryStringParameter("phoneType", "1");
        params.addQueryStringParameter("phoneId", "stats-phone");
        params.addQueryStringParameter("wearId", "");
        params.addQueryStringParameter("token", StringUtil.getEncryptionContent(params));
        UserResult user = new Gson().fromJson(x.http().postSync(params, String.class), UserResult.class);
        UserSP.setUserInfo(ctx, user.getData());
    }

    /** Uploads the records with the requests UploadService makes. */
    static void uploadTwoDays(Context ctx) throws Throwable {
        upload(ctx, "step/uploadStep", "[" + step("2024-03-31 09:00:00", 3000, 120, 2100)
                + "," + step("2024-03-31 10:00:00", 1500, 60, 1050) + "," + step("2024-04-01 08:00:00", 6000, 240, 4200) + "]");
        // night of 03-31: light 60, deep 120, awake 10, light 110 (23:00 to 04:00);
        // night of 04-01: deep 90, light 300 (22:30 to 05:00)
        upload(ctx, "sleep/uploadByNb201", "[" + sleep("2024-03-30 23:00:00", 60, 1) + "," + sleep("2024-03-31 00:00:00", 120, 2)
                + "," + sleep("2024-03-31 02:00:00", 10, 3) + "," + sleep("2024-03-31 02:10:00", 110, 1)
                + "," + sleep("2024-03-31 22:30:00", 90, 2) + "," + sleep("2024-04-01 00:00:00", 300, 1) + "]");
        upload(ctx, "heartRate/uploadHeartRate", "[" + heart("2024-03-31 10:00:00", 70) + "," + heart("2024-03-31 10:05:00", 150)
                + "," + heart("2024-04-01 09:00:00", 80) + "," + heart("2024-04-01 09:05:00", 100) + "," + heart("2024-04-01 09:10:00", 120) + "]");
    }

    private static String step(String time, int step, int calorie, int mileage) {
        return "{\"time\":\"" + time + "\",\"step\":" + step + ",\"calorie\":" + calorie + ",\"mileage\":" + mileage + "}";
    }

    private static String sleep(String time, int minutes, int type) {
        return "{\"time\":\"" + time + "\",\"sleepTime\":" + minutes + ",\"sleepType\":" + type + "}";
    }

    private static String heart(String time, int bpm) {
        return "{\"time\":\"" + time + "\",\"number\":" + bpm + "}";
    }

    public static void upload(Context ctx, String path, String content) throws Throwable {
        RequestParams params = new RequestParams("https://sport.example/app/" + path);
        params.addQueryStringParameter("userId", String.valueOf(UserSP.getUserInfo(ctx).getId()));
        params.addQueryStringParameter("phoneId", PhoneUtil.getAndroidID(ctx));
        params.addQueryStringParameter("wearId", MAC);
        params.addQueryStringParameter("token", StringUtil.getEncryptionContent(params));
        params.addQueryStringParameter("content", content);
        params.addQueryStringParameter("appVersion", StringUtil.getVersionName(ctx));
        assertEquals(0, new Gson().fromJson(x.http().postSync(params, String.class), BaseResult.class).getCode().intValue());
    }

    /** Idles the main looper until done holds (at most 10 s). */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the screen's loading dialog to close. */
    static void awaitLoaded() {
        await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Shows the tab (a fresh screen shows its day tab), waits for its data and selects its newest bar. */
    static View show(Activity activity, int menuId) {
        if (menuId != R.id.menu_day) {
            ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(menuId);
        }
        awaitLoaded();
        View chart = activity.findViewById(R.id.stripeStaticsView);
        frame(chart);
        awaitLoaded();
        return chart;
    }

    /**
     * With the backend stopped, opens the week, month and day tabs at once, so the week and month
     * are left while their requests are still out; each failure is still shown.
     */
    static void leaveWeekAndMonthWhileTheirLoadFails(Activity activity, BackendServer server) {
        show(activity, R.id.menu_day);
        server.stop();
        for (int id : new int[]{R.id.menu_week, R.id.menu_month, R.id.menu_day}) {
            ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(id);
            ((FragmentActivity) activity).getSupportFragmentManager().executePendingTransactions();
        }
        await(() -> ShadowToast.shownToastCount() == 3); // the week's, the month's and the day's
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.server_failed)));
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Draws the view as a frame would, then runs what the drawing posted. */
    static void frame(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the bar left of the centred (newest) one of a StripeStaticsView, then draws it. */
    static void tapPreviousBar(View chart) {
        float step = chart.getResources().getDimension(R.dimen.statics_item_width)
                + chart.getResources().getDimension(R.dimen.statics_item_space);
        tap(chart, chart.getWidth() / 2f - step);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        frame(chart);
    }

    static void tap(View view, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
    }
}
