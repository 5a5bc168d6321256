/*
 * Exercises MineFragment and the screens it opens, against the backend and, for profile edits, a
 * connected Bracelet. Each test starts the servers and a bare FragmentActivity host and adds the
 * fragment with openMine(). It then follows the intents the fragment and later screens start,
 * opening them with open() or buildActivity() and feeding results back with returnResult(). Dialog
 * edits go through ShadowDialog's latest dialog and are awaited with awaitUpload(). Stored state
 * is checked in UserSP, in the backend's fields read by reflection, or by reopening a screen.
 * Picture requests are answered by answer(), which writes a solid-colour JPEG so the colour can be
 * recognised in the avatar loaded later.
 */
package com.obdetra.sport.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.MenuItem;
import com.obdetra.sport.ble.helper.NB202Protocol;
import com.obdetra.sport.sp.BleBraceletSP;
import com.obdetra.sport.sp.UserSP;
import com.obdetra.sport.ui.adapter.MenuAdapter;
import com.obdetra.sport.ui.fragment.MineFragment;
import com.obdetra.sport.ui.fragment.RegistEmailFragment;
import com.obdetra.sport.utils.ImageUtil;
import com.obdetra.sport.view.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import cn.calrotra.walle.ble.WalleBleService;
import cn.calrotra.walle.ble.utils.BleUtil;
import stub.bracelet.Bracelet;
import stub.media.MediaProvider;

import static com.obdetra.sport.ui.activity.AccountTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab, in a plain host activity as MainActivity hosts it, and the screens reached from it. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Hosts MineFragment in place of MainActivity.
     */
    private FragmentActivity host;
    /**
     * Set only by a test that connects a bracelet.
     */
    private ServiceController<WalleBleService> link;

    @Before
    public void start() throws Exception {
        startServers();
        setAndroidId();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void stop() {
        stopServers();
        // Only the profile test connects a link, so the null check covers the others.
        if (link != null) {
            link.destroy();
        }
    }

    private View openMine() {
        MineFragment mine = new MineFragment();
        // commitNow() adds the fragment synchronously, so its view exists on return.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        return mine.getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void tapRow(View root, int position) throws Exception {
        // Clicks the given position of the screen's lv_content list.
        clickRow(root.findViewById(R.id.lv_content), position);
    }

    /** The description a row of the list shows. */
    private static String row(View root, int position) {
        ListView list = root.findViewById(R.id.lv_content);
        // Builds a fresh row from the adapter with no recycled view, so it reflects the adapter's
        // current data even for a row that is not laid out.
        return text(list.getAdapter().getView(position, null, list), R.id.tv_describe);
    }

    /** Waits for the screen's upload (its loading dialog) to end. */
    private static void awaitUpload() throws Exception {
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Turns the dialog's wheels to the given items and saves. */
    private static void pick(int... wheelAndIndex) throws Exception {
        // Reads the latest dialog, so a call must follow the tap that opened it.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Arguments come in pairs of wheel id and index; an odd count throws on the last one.
        for (int i = 0; i < wheelAndIndex.length; i += 2) {
            ((WheelView) dialog.findViewById(wheelAndIndex[i])).setSelection(wheelAndIndex[i + 1]);
        }
        click(dialog.findViewById(R.id.btn_save));
        awaitUpload();
    }

    private static boolean isRed(Bitmap bitmap) {
        // Only the centre pixel is sampled, with loose limits that allow for JPEG colour drift.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
    }

    /** Plays the camera or crop app the screen started: writes a picture of the colour where it asked, and answers OK. */
    private Uri answer(Activity caller, String action, int color) throws Exception {
        IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        // The app names its output file in EXTRA_OUTPUT; ImageUtil.getPath turns that Uri into the
        // file path written below.
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        try (OutputStream out = new FileOutputStream(ImageUtil.getPath(app, output))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The reply carries no data Intent, so the app must read the picture from its output Uri.
        shadowOf(caller).receiveResult(started.intent, Activity.RESULT_OK, null);
        return output;
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField searches only the object's own class, not its superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private void uploadStepsToday(int steps) throws Throwable {
        // Uploads one record timed today at 09:00, with the given steps and fixed calorie and
        // mileage.
        StatsData.upload(app, "step/uploadStep", "[{\"time\":\"" + LocalDate.now() + " 09:00:00\",\"step\":" + steps + ",\"calorie\":200,\"mileage\":4200}]");
    }

    @Test
    public void newUserEditsTheProfileAndAvatarLogsOutAndFindsThemOnTheBackend() throws Exception {
        View mine = openMine();
        click(mine.findViewById(R.id.tv_login));
        IntentForResult toLogin = shadowOf(host).getNextStartedActivityForResult();
        LoginActivity login = open(toLogin, LoginActivity.class);
        click(login.findViewById(R.id.tv_register));
        IntentForResult toRegist = shadowOf(login).getNextStartedActivityForResult();
        RegistActivity regist = open(toRegist, RegistActivity.class);
        View page = page(regist, RegistEmailFragment.class);
        type(page, R.id.et_email, "ann@mail.example");
        type(page, R.id.et_password, "secret1");
        type(page, R.id.et_nickname, "Ann");
        click(page.findViewById(R.id.btn_done));
        idleUntil(regist::isFinishing);
        // Results are handed back innermost first: registration to login, then login to the host,
        // after which the tab shows the nickname.
        returnResult(login, toRegist, regist);
        returnResult(host, toLogin, login);
        assertEquals("Ann", text(mine, R.id.tv_nickname));
        assertEquals(View.GONE, mine.findViewById(R.id.tv_login).getVisibility());

        // A bracelet is connected so the profile edits below are also written to it.
        Bracelet bracelet = Bracelet.install();
        BleBraceletSP.setBleBracelet(app, Bracelet.NAME, Bracelet.ADDRESS);
        link = Bracelet.connect();
        // Waits for the link to report status 2 before editing.
        idleUntil(() -> BleUtil.getConnectStatus(app) == 2);

        click(mine.findViewById(R.id.ibtn_edit));
        IntentForResult toProfile = shadowOf(host).getNextStartedActivityForResult();
        ProfileActivity profile = open(toProfile, ProfileActivity.class);
        View screen = profile.getWindow().getDecorView();
        // Rows 1 to 5 hold nickname, sex, birth month, height and weight, as the values read back
        // at the end show.
        tapRow(screen, 1);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(dialog, R.id.et_nickname, "Annie");
        click(dialog.findViewById(R.id.btn_save));
        awaitUpload();
        tapRow(screen, 2);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.rb_female));
        awaitUpload();
        tapRow(screen, 3);
        // Year index 90 and month index 4 read back as 1990-05; height index 80 reads back as
        // 180cm and weight index 45 as 75kg.
        pick(R.id.wv_year, 90, R.id.wv_month, 4);
        tapRow(screen, 4);
        pick(R.id.wv_value, 80);
        tapRow(screen, 5);
        pick(R.id.wv_value, 45);
        // The newest USER_INFO packet is the one the weight edit sent.
        byte[] sent = bracelet.received(NB202Protocol.USER_INFO).get(bracelet.received(NB202Protocol.USER_INFO).size() - 1);
        // The (byte) casts are needed where a value exceeds 127, the largest Java byte.
        assertArrayEquals(new byte[]{2, 20, (byte) 180, 75, 0, (byte) 180, 75}, Arrays.copyOfRange(sent, 5, 12));

        // the camera, then the crop app, each writes its picture where the app asked
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // MediaProvider serves MediaStore's authority, and the granted permissions let the camera
        // path run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(profile.findViewById(R.id.rl_head_image));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera));
        Uri taken = answer(profile, MediaStore.ACTION_IMAGE_CAPTURE, Color.BLUE);
        // The crop request is read only after the camera result is received, so the two answers
        // come in this order.
        answer(profile, "com.android.camera.action.CROP", Color.BLUE);
        awaitUpload();
        String cameraAvatar = UserSP.getUserInfo(app).getAvatar();
        // Both pictures are blue, and the resulting avatar URL must match the backend's pattern.
        assertTrue(cameraAvatar, cameraAvatar.matches("https://sport.example/avatar/\\d+/\\d+\\.jpeg"));

        // the album hands back the picture just taken; the app finds it by its path and crops it
        click(profile.findViewById(R.id.rl_head_image));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_photo));
        IntentForResult picked = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picked.intent.getAction());
        // The album reply returns the camera picture's Uri as data, so the crop that follows
        // starts from a file that exists.
        shadowOf(profile).receiveResult(picked.intent, Activity.RESULT_OK, new Intent().setData(taken));
        answer(profile, "com.android.camera.action.CROP", Color.RED);
        awaitUpload();
        String avatar = UserSP.getUserInfo(app).getAvatar();
        // The red crop must produce a new URL, not reuse the camera one.
        assertTrue(avatar, avatar.matches("https://sport.example/avatar/\\d+/\\d+\\.jpeg") && !avatar.equals(cameraAvatar));

        // Logging out finishes the profile screen, and its result makes the tab show the login
        // button and hide the head image.
        click(profile.findViewById(R.id.tv_logout));
        returnResult(host, toProfile, profile);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_login).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.imgv_head).getVisibility());

        click(mine.findViewById(R.id.tv_login));
        toLogin = shadowOf(host).getNextStartedActivityForResult();
        login = open(toLogin, LoginActivity.class);
        type(login.getWindow().getDecorView(), R.id.et_account, "ann@mail.example");
        type(login.getWindow().getDecorView(), R.id.et_code, "secret1");
        click(login.findViewById(R.id.btn_login));
        idleUntil(login::isFinishing);
        returnResult(host, toLogin, login);
        click(mine.findViewById(R.id.ibtn_edit));
        profile = open(shadowOf(host).getNextStartedActivityForResult(), ProfileActivity.class);
        screen = profile.getWindow().getDecorView();
        // The rows come from the user this fresh login stored, so they show the edits were kept by
        // the backend.
        assertEquals(Arrays.asList("Annie", "Female", "1990-05", "180cm", "75kg"),
                Arrays.asList(row(screen, 1), row(screen, 2), row(screen, 3), row(screen, 4), row(screen, 5)));
        assertEquals(avatar, UserSP.getUserInfo(app).getAvatar());
        ImageView head = profile.findViewById(R.id.imgv_head);
        // The head image turns red once loaded, so it is the red album crop and not the blue
        // camera one.
        idleUntil(() -> head.getDrawable() instanceof BitmapDrawable && isRed(((BitmapDrawable) head.getDrawable()).getBitmap()));
    }

    @Test
    public void aUserTheBackendDoesNotKnowStaysSignedInAndPicksASex() throws Exception {
        // Id 999 is a user the backend does not have.
        UserSP.setUserInfo(app, "{\"id\":999,\"nickname\":\"Ann\"}");
        View mine = openMine();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.user_non_existent), ShadowToast.getTextOfLatestToast());
        // The unknown id brings a toast but leaves the stored user in place.
        assertEquals("Ann", UserSP.getUserInfo(app).getNickname());

        click(mine.findViewById(R.id.ibtn_edit));
        ProfileActivity profile = open(shadowOf(host).getNextStartedActivityForResult(), ProfileActivity.class);
        tapRow(profile.getWindow().getDecorView(), 2);
        // The sex dialog opens with female checked.
        assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.rb_female)).isChecked());
        // a row without an icon, recycled for one with an icon, shows the icon
        MenuItem plain = new MenuItem(), withIcon = new MenuItem();
        // Only the second item has an icon; binding it into the view the first item produced must
        // make the icon visible.
        withIcon.setIcon(R.mipmap.ic_profile_sex);
        MenuAdapter menu = new MenuAdapter(Arrays.asList(plain, withIcon), profile);
        assertEquals(View.VISIBLE, menu.getView(1, menu.getView(0, null, null), null).findViewById(R.id.imgv_icon).getVisibility());
    }

    @Test
    public void theStepTargetAndUnitSetAreWhatTheMineTabAndTheBackendUse() throws Throwable {
        StatsData.signIn(app);
        uploadStepsToday(6000);
        View mine = openMine();
        // Waits until the tab shows the uploaded steps as the average.
        idleUntil(() -> text(mine, R.id.tv_average_step).equals("6000"));
        assertEquals("4", text(mine, R.id.tv_total_mileage));
        assertEquals("0", text(mine, R.id.tv_target_done));

        tapRow(mine, 1);
        UnitSettingActivity units = Robolectric.buildActivity(UnitSettingActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Choosing British length marks it and unmarks metric.
        click(units.findViewById(R.id.tv_length_british_system));
        assertEquals(View.VISIBLE, units.findViewById(R.id.imgv_length_british_system).getVisibility());
        assertEquals(View.GONE, units.findViewById(R.id.imgv_length_metric_system).getVisibility());
        // Finished by hand, since nothing waits on its result.
        units.finish();

        tapRow(mine, 0);
        IntentForResult toTarget = shadowOf(host).getNextStartedActivityForResult();
        SetSportTargetActivity target = open(toTarget, SetSportTargetActivity.class);
        ((WheelView) target.findViewById(R.id.wv_sport)).setSelection(0);
        // Wheel index 0 gives the 2000-step target.
        click(target.findViewById(R.id.btn_done));
        returnResult(host, toTarget, target);
        // Once the host receives the result, the row shows the new target.
        assertEquals("2000 steps", row(mine, 0));
        target = Robolectric.buildActivity(SetSportTargetActivity.class).setup().get();
        // A newly built target screen preselects the stored target, formatted with a thousands
        // separator.
        assertEquals("2,000", ((WheelView) target.findViewById(R.id.wv_sport)).getSelectedItem());
        // target_done changes from 0 to 1 once the new target is in effect.
        idleUntil(() -> text(mine, R.id.tv_target_done).equals("1"));
        // Reads the backend's user record by reflection: the server's store field, then its users
        // map keyed by user id.
        Object user = ((Map<?, ?>) field(field(server, "store"), "users")).get(UserSP.getUserInfo(app).getId());
        assertEquals(2000, field(user, "activityTarget"));
        // Both the target and the unit chosen above reached the backend.
        assertEquals(2, field(user, "unit"));
    }

    @Test
    public void theRankingListsTwoUsersByTheirUploadedSteps() throws Throwable {
        StatsData.signIn(app);
        uploadStepsToday(9000);
        // The second signIn replaces the first user, so the ranking is viewed by the 3000-step
        // user.
        StatsData.signIn(app);
        uploadStepsToday(3000);
        tapRow(openMine(), 2);
        SportRankingActivity ranking = Robolectric.buildActivity(SportRankingActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        StatsData.awaitLoaded();
        ListView list = ranking.findViewById(R.id.lv_content);
        // Position 0 is the header with the top three; the third place shows "?" because only two
        // users have steps.
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("9000\n steps", text(header, R.id.tv_step1));
        assertEquals("3000\n steps", text(header, R.id.tv_step2));
        assertEquals("?\n steps", text(header, R.id.tv_step3));
        // The current user ranks second.
        assertEquals("2", text(header, R.id.tv_user_ranking));
        assertEquals(UserSP.getUserInfo(app).getNickname(), text(header, R.id.tv_user_nickname));
        assertEquals("3000", text(header, R.id.tv_user_step));
        // The header is the only item, so no further rows follow it with two users.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void settingsLeadToTheirScreensAndFeedbackNeedsText() throws Throwable {
        StatsData.signIn(app);
        tapRow(openMine(), 3);
        SettingActivity setting = open(shadowOf(host).getNextStartedActivityForResult(), SettingActivity.class);
        // Rows 0 to 3 open these screens, in this order.
        Class<?>[] screens = {WebActivity.class, FeedbackActivity.class, AboutActivity.class, BindAccountActivity.class};
        Intent[] started = new Intent[4];
        for (int i = 0; i < 4; i++) {
            tapRow(setting.getWindow().getDecorView(), i);
            // Each tap's intent is taken right after the tap, so intents are matched to rows one
            // by one.
            started[i] = shadowOf(setting).getNextStartedActivity();
            assertEquals(screens[i].getName(), started[i].getComponent().getClassName());
        }
        // The guide row passes the page address in a "url" extra.
        assertEquals("http://app.example/web/user/userGuideView?lang=en", started[0].getStringExtra("url"));

        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, started[1]).setup().get();
        // An empty submit sets an error on the field.
        click(feedback.findViewById(R.id.btn_submit));
        assertEquals(feedback.getString(R.string.error_content_is_empty), ((EditText) feedback.findViewById(R.id.et_content)).getError());
        type(feedback.getWindow().getDecorView(), R.id.et_content, "More watch faces, please");
        click(feedback.findViewById(R.id.btn_submit));
        idleUntil(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.alert_thank_you_your_feedback), ShadowToast.getTextOfLatestToast());
        // The backend holds only one feedback, made from the user id, "null" and the text, so the
        // empty submit sent nothing.
        assertEquals(Collections.singletonList("u" + UserSP.getUserInfo(app).getId() + " null More watch faces, please"), server.feedback());
    }
}
