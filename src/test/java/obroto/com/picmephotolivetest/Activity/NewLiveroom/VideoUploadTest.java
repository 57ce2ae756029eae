package obroto.com.picmephotolivetest.Activity.NewLiveroom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.StandInTest;
import obroto.com.picmephotolivetest.adapter.UploadVideoAdapter;

/** Editing a room's videos: pick a file, upload it through the VOD uploader, save the list. */
public class VideoUploadTest extends StandInTest {
    /** The picker hands back device paths; the app uploads only files under /storage. */
    private final File video = new File("/storage/emulated/0/Movies/standin-" + System.nanoTime() + ".mp4");

    @After
    public void removeVideo() {
        video.delete();
    }

    private EditUploadVideoActivity open(int liveId) throws Exception {
        LiveRoomModel room = new LiveRoomModel();
        room.id = liveId;
        EditUploadVideoActivity activity = Robolectric.buildActivity(EditUploadVideoActivity.class,
                new Intent().putExtra("model", room)).setup().get();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        RecyclerView.Adapter first = recycler.getAdapter();
        idleUntil(() -> recycler.getAdapter() != first);
        return activity;
    }

    private static View row(Activity activity, int position) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private JSONObject videoList(int liveId) throws Exception {
        try (InputStream in = new URL(server.url() + "liveApi/video/list?liveId=" + liveId).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("data");
        }
    }

    @Test
    public void pickedVideoIsUploadedAndSavedWithItsUrl() throws Exception {
        video.getParentFile().mkdirs();
        byte[] bytes = "stand-in video bytes".getBytes("UTF-8");
        Files.write(video.toPath(), bytes);
        EditUploadVideoActivity activity = open(31);

        ((EditText) row(activity, 1).findViewById(R.id.text_name)).setText("开场");
        row(activity, 1).findViewById(R.id.image).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        idleUntil(() -> !((UploadVideoAdapter) recycler.getAdapter()).getVideoMap().get(1).getVideoIdVod().isEmpty());
        row(activity, 1).findViewById(R.id.submit).performClick();
        idleUntil(() -> {
            try {
                return videoList(31).getJSONArray("videos").length() > 0;
            } catch (Exception e) {
                return false;
            }
        });

        JSONObject saved = videoList(31).getJSONArray("videos").getJSONObject(0);
        assertEquals("开场", saved.getString("name"));
        try (InputStream in = new URL(saved.getString("videoUrl")).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }
}
