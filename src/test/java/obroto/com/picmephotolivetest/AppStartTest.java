/*
 * Finds the launcher activity through the package manager's launch intent, the way the system
 * does, so a launcher change in the manifest is followed without editing the test. After setup the
 * main looper is advanced one second so the splash's delayed hand-off runs. The next started
 * intent must target the login screen, which is then built from that same intent and drawn to a
 * PNG.
 */
package obroto.com.picmephotolivetest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import obroto.com.picmephotolivetest.LogingRegister.LogingRegisterActivity;

/**
 * The app's start as its host runs it here (StandInTest: the server stand-in with ApiUrls pointed at
 * it, the folder camera installed), then the manifest's launcher activity; the splash passes and the
 * screen reached is saved to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStartTest extends StandInTest {

    @Test
    public void startsAtTheLoginScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LogingRegisterActivity.class.getName(), next.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LogingRegisterActivity.class, next).setup().get();
        // Idling lets posted layout work finish so the decor view has its final size before it is
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();
        save(login, new File("target/start.png"));
    }

    private static void save(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, here the 360×640 dp screen set by the
        // Config qualifiers; native graphics mode makes drawing produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality value is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
