package obroto.com.picmephotolivetest.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The live room's jobs, run against the server stand-in and the folder camera. */
public class LiveRoomJobsTest extends LiveRoomTestBase {
    private static final long HOUR = 3600_000L;

    private LiveRoomActivity open(int liveId) throws Exception {
        Intent intent = new Intent(app, LiveRoomActivity.class).putExtra("LiveRoomModel", model(liveId));
        LiveRoomActivity room = Robolectric.buildActivity(LiveRoomActivity.class, intent).setup().get();
        idleUntil(() -> room.galleryFragment.storageAdapter.getCount() > 0 && room.imageInfoList != null);
        return room;
    }

    private static Map photoNamed(LiveRoomActivity room, String name) {
        for (Map photo : room.galleryFragment.allPhotoMaps) if (name.equals(photo.get("fileName"))) return photo;
        return null;
    }

    @Test
    public void aNewCameraPhotoIsUploadedToTheRoom() throws Exception {
        long now = System.currentTimeMillis();
        int liveId = room("Wedding", now - HOUR, now + HOUR, "");
        LiveRoomActivity room = open(liveId);
        File jpeg = photo("IMG_0001.JPG", now - 60_000);
        idleUntil(() -> photoNamed(room, "IMG_0001.JPG") != null
                && photoNamed(room, "IMG_0001.JPG").get("state").equals(LiveRoomActivity.PHOTO_STATE_UPLOADED));

        Map photo = photoNamed(room, "IMG_0001.JPG");
        assertEquals(LiveRoomActivity.PHOTO_STATE_UPLOADED, photo.get("state"));
        JSONArray names = call("liveApi/live/getAllImgOriginName?liveId=" + liveId).getJSONArray("data");
        assertEquals(1, names.length());
        String key = names.getJSONObject(0).getString("originName");
        assertEquals("imgs/live/" + liveId + "/IMG_0001_" + photo.get("captureDate") + ".JPG", key);
        assertEquals(names.getJSONObject(0).getInt("id"), photo.get("imageId"));
        byte[] stored = new OkHttpClient().newCall(new Request.Builder().url(
                obroto.com.picmephotolivetest.ApiUrls.imageBucketUrl + key).build()).execute().body().bytes();
        assertEquals((byte) 0xFF, stored[0]);
        assertEquals((byte) 0xD8, stored[1]);
        assertEquals("1/1", room.allPhotoCountText.getText().toString());
    }
}
