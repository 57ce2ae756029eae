package obroto.com.picmephotolivetest.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Map;
import java.util.function.BooleanSupplier;

import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.StandInTest;
import obroto.com.picmephotolivetest.ptp.PtpService;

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
        File[] old = cameraFolder.listFiles();
        if (old != null) for (File f : old) f.delete();
        String phone = "13800000001";
        userId = signUp(phone, "P", true).getInt("id");
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("SSOToken", call("liveApi/user/getTocken?userId=" + userId).getString("data"))
                .putInt("isStorageUserId", userId).commit();
    }

    @After
    public void stopCamera() {
        PtpService service = PtpService.Singleton.getInstance(app);
        if (service != null) service.shutdown();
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
        File part = new File(cameraFolder.getParentFile(), name), file = new File(cameraFolder, name);
        try (FileOutputStream out = new FileOutputStream(part)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        part.setLastModified(takenAt);
        part.renameTo(file); // whole, as a camera adds it
        return file;
    }

    static final long HOUR = 3600_000L;

    LiveRoomActivity open(int liveId) throws Exception {
        Intent intent = new Intent(app, LiveRoomActivity.class).putExtra("LiveRoomModel", model(liveId));
        LiveRoomActivity room = Robolectric.buildActivity(LiveRoomActivity.class, intent).setup().get();
        idleUntil(() -> room.galleryFragment.storageAdapter.getCount() > 0);
        return room;
    }

    static Map photoNamed(LiveRoomActivity room, String name) {
        for (Map photo : room.galleryFragment.allPhotoMaps) if (name.equals(photo.get("fileName"))) return photo;
        return null;
    }

    static boolean inState(LiveRoomActivity room, String name, int state) {
        Map photo = photoNamed(room, name);
        return photo != null && photo.get("state").equals(state);
    }

    /** Waits up to the given seconds for the condition, letting answers and pushes arrive. */
    static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Presses a button of the dialog on top, which posts its click. */
    static void press(int which) throws InterruptedException {
        dialog().getButton(which).performClick();
        waitFor(() -> false, 0);
    }

    /** The grid row of the photo, as drawn. */
    static View row(LiveRoomActivity room, String name) throws InterruptedException {
        waitFor(() -> false, 0);
        int i = room.galleryFragment.allPhotoMaps.indexOf(photoNamed(room, name));
        return room.galleryFragment.galleryView.getChildAt(i - room.galleryFragment.galleryView.getFirstVisiblePosition());
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A photo already on the card, uploaded from its row's upload button. */
    Map uploadFromRow(LiveRoomActivity room, String name) throws Exception {
        waitFor(() -> inState(room, name, LiveRoomActivity.PHOTO_STATE_WAITING) && photoNamed(room, name).get("thumbImg") != null, 5);
        row(room, name).findViewById(R.id.upload).performClick();
        waitFor(() -> inState(room, name, LiveRoomActivity.PHOTO_STATE_UPLOADED), 15);
        return photoNamed(room, name);
    }

    JSONArray roomImages(int liveId) throws Exception {
        return call("liveApi/live/getAllImgOriginName?liveId=" + liveId).getJSONArray("data");
    }
}
