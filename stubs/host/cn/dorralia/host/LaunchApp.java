// stubs/host: host piece, not app code. The start command: boots the app in Robolectric on the JVM.
package cn.dorralia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import cn.dorralia.stubserver.StubServer;

/**
 * Starts the backend replacement, then the app from its launcher activity (the Application being
 * TestMoocApplication, the real MoocApplication's subclass for the JVM), follows the activities it starts, prints the view tree of the screen it reaches and writes a
 * PNG of it. Not matched by surefire's default includes; README: mvn -q test -Dtest=LaunchApp
 * Options: -Dlaunch.activity=FQN (default WelcomeActivity), -Dlaunch.png=PATH (default target/screenshots/launch.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        StubServer.ensureStarted();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                Class.forName(System.getProperty("launch.activity", "cn.dorralia.mooc.activity.WelcomeActivity")));
        Activity a = null;
        for (int hop = 0; intent != null && intent.getComponent() != null && hop < 5; hop++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            a = Robolectric.buildActivity(cls, intent).setup().visible().get();
            settle();
            intent = a.isFinishing() ? shadowOf(a).getNextStartedActivity() : null;
        }
        View root = a.getWindow().getDecorView();
        dump(root, 0);
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File(System.getProperty("launch.png", "target/screenshots/launch.png"));
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("reached " + a.getClass().getName() + ", screenshot " + out.getAbsolutePath());
    }

    /** Lets the network answers that the screen asked for arrive. */
    private static void settle() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void dump(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
            }
        }
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }
}
