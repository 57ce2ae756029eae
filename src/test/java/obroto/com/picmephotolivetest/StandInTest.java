package obroto.com.picmephotolivetest;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.function.BooleanSupplier;

import camera.FolderPtpService;
import obroto.com.picmephotolivetest.ptp.PtpService;
import server.StandInServer;

/**
 * What the app's host provides here, for the tests that run the app's jobs: the server stand-in on
 * 127.0.0.1 with ApiUrls pointed at it, and the folder camera (photos in target/camera).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    protected final StandInServer server = new StandInServer();
    protected final File cameraFolder = new File("target/camera");

    @Before
    public void startHost() throws Exception {
        server.start(0);
        server.pointApiUrls();
        cameraFolder.mkdirs();
        PtpService.Singleton.setInstance(new FolderPtpService(cameraFolder));
    }

    @After
    public void stopHost() throws Exception {
        server.stop();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
