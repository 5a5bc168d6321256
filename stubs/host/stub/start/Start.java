/*
 * The start command (README): the host's part of starting the app on this machine, nothing more.
 * Android is played by Robolectric; this starts the backend stand-in and the stand-in bracelet,
 * launches the launcher activity (WelcomeActivity) and follows the activities the app itself starts,
 * then prints the screen that shows and writes a screenshot of it to target/start-N-Screen.png.
 * A first start ends on the guide; its "Start now" button, pressed as a person would, leads on to
 * the main screen (Home tab), which is shown and captured the same way.
 * Run: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
package stub.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.obdetra.sport.R;
import com.obdetra.sport.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import stub.backend.BackendServer;
import stub.bracelet.Bracelet;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    private int shown;

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start();
        try {
            Bracelet.install();
            Activity screen = follow(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
            show(screen);
            View startNow = screen.findViewById(R.id.lijitiyan);
            if (startNow != null) {
                startNow.performClick();
                show(follow(screen));
            }
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper and opens each activity the app starts, until none follows. */
    @SuppressWarnings("unchecked")
    private static Activity follow(Activity screen) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                screen = Robolectric.buildActivity(cls, next).setup().get();
                i = 0;
            }
        }
        return screen;
    }

    private void show(Activity screen) throws Exception {
        String name = screen.getClass().getSimpleName();
        View view = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        String file = "target/start-" + (++shown) + "-" + name + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen shown: " + name + " (screenshot " + file + ")");
    }
}
