package obroto.com.picmephotolivetest.Activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.StandInTest;
import obroto.com.picmephotolivetest.ptp.PtpService;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * A signed-up user (as the login screen leaves it in the preferences) and the server calls and camera
 * photos the room-list and live-room tests start from.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class LiveRoomTestBase extends StandInTest {
    protected final Context app = RuntimeEnvironment.getApplication();
    protected int userId;

    @Before
    public void signUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        File[] old = cameraFolder.listFiles();
        if (old != null) for (File f : old) f.delete();
        String phone = "13800000001";
        call("api/verificationCode/sendVerificationCode?phone=" + phone);
        userId = call("liveApi/user/register?name=P&phone=" + phone + "&vcode=" + server.codeFor(phone))
                .getJSONObject("data").getInt("id");
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putInt("userId", userId)
                .putString("SSOToken", call("liveApi/user/getTocken?userId=" + userId).getString("data"))
                .putInt("isStorageUserId", userId).commit();
    }

    @After
    public void stopCamera() {
        PtpService service = PtpService.Singleton.getInstance(app);
        if (service != null) service.shutdown();
    }

    /** Calls the server stand-in directly and returns its JSON answer. */
    protected JSONObject call(String pathAndQuery) throws Exception {
        String body = new OkHttpClient().newCall(new Request.Builder().url(server.url() + pathAndQuery).build())
                .execute().body().string();
        return new JSONObject(body);
    }

    /** Saves a paid room running from start to end (ms) with the given extra query, returns its id. */
    protected int room(String name, long start, long end, String extra) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JSONObject data = call("liveApi/live/save?userId=" + userId + "&name=" + name + "&price=1&startTime="
                + f.format(new Date(start)) + "&endTime=" + f.format(new Date(end)) + extra).getJSONObject("data");
        server.markPaid(data.getString("orderNo"));
        return data.getInt("id");
    }

    /** The room as the room list hands it to the live room. */
    protected LiveRoomModel model(int liveId) throws Exception {
        return new Gson().fromJson(call("liveApi/live/info?liveId=" + liveId).getString("data"), LiveRoomModel.class);
    }

    /** Puts a small JPEG, taken at the given time, on the camera's card. */
    protected File photo(String name, long takenAt) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 60, 60));
        File file = new File(cameraFolder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        file.setLastModified(takenAt);
        return file;
    }
}
