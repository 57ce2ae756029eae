package obroto.com.picmephotolivetest;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

import camera.FolderPtpService;
import obroto.com.picmephotolivetest.ptp.PtpService;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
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
        // the app's activity registry starts empty in each run of the app, so after each test too
        obroto.com.picmephotolivetest.Util.AppManager.instance = null;
    }

    /** A form POST (key, value, ...) to a path of the stand-in, a query in the path too; its JSON answer. */
    protected JSONObject call(String path, String... params) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) form.add(params[i], params[i + 1]);
        Request request = new Request.Builder().url(server.url() + path).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** Signs this phone up on the stand-in with its code (more form pairs after the name); the new user, logged in if asked. */
    protected JSONObject signUp(String phone, String name, boolean logIn, String... more) throws Exception {
        call("api/verificationCode/sendVerificationCode", "phone", phone);
        String[] params = java.util.Arrays.copyOf(new String[]{"phone", phone, "vcode", server.codeFor(phone), "name", name}, 6 + more.length);
        System.arraycopy(more, 0, params, 6, more.length);
        JSONObject user = call("liveApi/user/register", params).getJSONObject("data");
        if (logIn) storeLogin(user);
        return user;
    }

    /** What the login screen leaves behind for the other screens. */
    protected static void storeLogin(JSONObject user) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putInt("userId", user.getInt("id")).putString("phone", user.getString("phone")).commit();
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
