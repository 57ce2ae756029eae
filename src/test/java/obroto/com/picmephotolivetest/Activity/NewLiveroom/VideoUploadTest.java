/*
 * Exercises a room's video editing screen against the local server. Videos are seeded through the
 * server's save endpoint, the screen is opened for a live id, and rows of its list are then
 * edited, added, deleted and submitted. The screen replaces its RecyclerView adapter when data has
 * loaded or been saved, so the tests wait for a new adapter object instead of a fixed delay.
 * Results are read straight from liveApi/video/list, where the head video comes back as liveVideo
 * and the other rows come back under videos. Each test uses its own live id, so no test sees
 * another test's saved videos.
 */
package obroto.com.picmephotolivetest.Activity.NewLiveroom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.StandInTest;
import obroto.com.picmephotolivetest.adapter.UploadVideoAdapter;

/** Editing a room's videos: pick a file, upload it through the VOD uploader, save the list. */
@Config(qualifiers = "w360dp-h1600dp")
public class VideoUploadTest extends StandInTest {
    /** The picker hands back device paths; the app uploads only files under /storage. */
    private final File video = new File("/storage/emulated/0/Movies/standin-" + System.nanoTime() + ".mp4");

    /**
     * The file name carries System.nanoTime(), so each test instance writes and deletes its own
     * file.
     */
    @After
    public void removeVideo() {
        video.delete();
    }

    /**
     * Builds the screen with a room holding only the id. It then waits until the adapter set at
     * creation has been replaced, which marks the saved list as loaded.
     */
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

    /**
     * Unlike the shared row(), this does no layout, so the row must already be laid out; tap()
     * scrolls and idles first for rows further down.
     */
    private static View row(Activity activity, int position) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads the room's data object over HTTP straight from the server, without going through the
     * app.
     */
    private JSONObject videoList(int liveId) throws Exception {
        try (InputStream in = new URL(server.url() + "liveApi/video/list?liveId=" + liveId).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("data");
        }
    }

    /** Saves videos on the server as the app's save does: name, url and type per row, form-encoded. */
    private void seed(int liveId, String... nameUrlType) throws Exception {
        // Each group of three arguments becomes one indexed video; integer division drops a
        // trailing group of fewer than three. %1$d reuses the index for the banner flag's key, and
        // every seeded video gets the flag 0.
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < nameUrlType.length / 3; i++)
            form.append(String.format("&videos[%d].name=%s&videos[%d].videoUrl=%s&videos[%d].type=%s&videos[%d].liveId=%d&videos[%1$d].isShowBannerLocation=0",
                    i, URLEncoder.encode(nameUrlType[3 * i], "UTF-8"), i, URLEncoder.encode(nameUrlType[3 * i + 1], "UTF-8"),
                    i, nameUrlType[3 * i + 2], i, liveId));
        HttpURLConnection put = (HttpURLConnection) new URL(server.url() + "liveApi/video/save").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        // substring(1) drops the & in front of the first pair.
        put.getOutputStream().write(form.substring(1).getBytes("UTF-8"));
        // Reading the response code sends the request; any status other than 200 fails the test.
        assertEquals(200, put.getResponseCode());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void savedVideosAreListedAndDeletedOneAfterAnother() throws Exception {
        // The first triple, type 0 with an empty name, is the head video shown in row 0. The two
        // type-1 videos fill rows 1 and 2.
        seed(32, "", "https://v.example/head.mp4", "0", "花絮", "https://v.example/a.mp4", "1",
                "采访", "https://v.example/b.mp4", "1");
        EditUploadVideoActivity activity = open(32);
        RecyclerView recycler = activity.findViewById(R.id.recycler);

        assertEquals(3, recycler.getAdapter().getItemCount());
        // Row 0 shows the head video's url, and the other rows show their video's name and url.
        assertEquals("https://v.example/head.mp4", text(row(activity, 0), R.id.editText));
        assertEquals("花絮", text(row(activity, 1), R.id.text_name));
        assertEquals("https://v.example/b.mp4", text(row(activity, 2), R.id.editText));

        // Deleting row 1 removes 花絮 on the server. The poll treats a failed read as not done yet
        // and waits until one video is left.
        row(activity, 1).findViewById(R.id.trash).performClick();
        idleUntil(() -> {
            try {
                return videoList(32).getJSONArray("videos").length() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals("采访", videoList(32).getJSONArray("videos").getJSONObject(0).getString("name"));
        // the row that moved up deletes its own video
        row(activity, 1).findViewById(R.id.trash).performClick();
        idleUntil(() -> {
            try {
                return videoList(32).getJSONArray("videos").length() == 0;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(0, videoList(32).getJSONArray("videos").length());
    }

    @Test
    public void theBannerStaysOnItsVideoWhenARowAboveIsDeleted() throws Exception {
        seed(36, "", "https://v.example/head.mp4", "0", "花絮", "https://v.example/a.mp4", "1",
                "采访", "https://v.example/b.mp4", "1");
        EditUploadVideoActivity activity = open(36);
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // Marks row 2, 采访, as the banner video, then deletes row 1 above it so that 采访 moves up
        // into row 1.
        row(activity, 2).findViewById(R.id.linearLayout_bottom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row(activity, 1).findViewById(R.id.trash).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.Adapter before = recycler.getAdapter();
        // The submit sits in row 1, now the last row; the adapter is replaced once the save is
        // done.
        row(activity, 1).findViewById(R.id.submit).performClick();
        idleUntil(() -> recycler.getAdapter() != before);

        JSONObject video = videoList(36).getJSONArray("videos").getJSONObject(0);
        assertEquals("采访", video.getString("name"));
        // The banner flag followed its video rather than the row position it had when chosen.
        assertEquals("1", video.getString("isShowBannerLocation"));
    }

    /**
     * Scrolls the row into view and runs the main looper before and after the click, so the row is
     * bound and the click's posted work has finished.
     */
    private static void tap(Activity activity, int position, int id) {
        ((RecyclerView) activity.findViewById(R.id.recycler)).scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        row(activity, position).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theOnlyRowIsDeletedAgainAndAgainAndRowsAddedUpToTheSlots() throws Exception {
        EditUploadVideoActivity activity = open(37);
        // Deleting the only video row 40 times still leaves a row 1, since the adds below start
        // from it.
        for (int i = 0; i < 40; i++) tap(activity, 1, R.id.trash);
        for (int i = 1; i < 40; i++) tap(activity, i, R.id.add_layout);

        // The head row plus row 1 plus 38 added rows, each added after the row tapped.
        assertEquals(40, ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter().getItemCount());
        // The footer shows on row 39, the last, and not on row 38.
        assertEquals(View.VISIBLE, row(activity, 39).findViewById(R.id.footer_layout).getVisibility());
        assertEquals(View.GONE, row(activity, 38).findViewById(R.id.footer_layout).getVisibility());
    }

    @Test
    public void aReboundRowKeepsOneWatcherPerField() throws Exception {
        EditUploadVideoActivity activity = open(38);
        EditText url = row(activity, 1).findViewById(R.id.editText);
        // Counts the url field's text watchers before any rebinding.
        int watchers = shadowOf(url).getWatchers().size();
        // Each banner tap rebinds row 1; binding twice must not add more watchers to the same
        // EditText.
        tap(activity, 1, R.id.linearLayout_bottom);
        tap(activity, 1, R.id.linearLayout_bottom);

        // The holder keeps the same EditText, so any rise in the watcher count would come from
        // binding.
        assertEquals(url, row(activity, 1).findViewById(R.id.editText));
        assertEquals(watchers, shadowOf(url).getWatchers().size());
    }

    @Test
    public void typedHeadVideoAndBannerVideoAreSaved() throws Exception {
        EditUploadVideoActivity activity = open(33);
        ((EditText) row(activity, 0).findViewById(R.id.editText)).setText("https://v.example/intro.mp4");
        ((EditText) row(activity, 1).findViewById(R.id.text_name)).setText("现场");
        ((EditText) row(activity, 1).findViewById(R.id.editText)).setText("https://v.example/live.mp4");
        // Picks row 1 as the banner before saving.
        row(activity, 1).findViewById(R.id.linearLayout_bottom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row(activity, 1).findViewById(R.id.submit).performClick();
        // liveVideo is null until the head video has been saved.
        idleUntil(() -> {
            try {
                return !videoList(33).isNull("liveVideo");
            } catch (Exception e) {
                return false;
            }
        });

        JSONObject list = videoList(33);
        assertEquals("https://v.example/intro.mp4", list.getJSONObject("liveVideo").getString("videoUrl"));
        JSONObject video = list.getJSONArray("videos").getJSONObject(0);
        assertEquals("现场", video.getString("name"));
        assertEquals("https://v.example/live.mp4", video.getString("videoUrl"));
        // The banner flag comes back from the server as the string 1.
        assertEquals("1", video.getString("isShowBannerLocation"));
    }

    @Test
    public void pickedVideoIsUploadedAndSavedWithItsUrl() throws Exception {
        // Writes known bytes under /storage, so the uploaded copy can be compared byte for byte.
        video.getParentFile().mkdirs();
        byte[] bytes = "stand-in video bytes".getBytes("UTF-8");
        Files.write(video.toPath(), bytes);
        EditUploadVideoActivity activity = open(31);

        ((EditText) row(activity, 1).findViewById(R.id.text_name)).setText("开场");
        // Tapping the row's image starts the picker for a result, and the test answers it with the
        // file's Uri.
        row(activity, 1).findViewById(R.id.image).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // The upload has finished once row 1's entry in the adapter's video map has a non-empty
        // VOD video id.
        idleUntil(() -> !((UploadVideoAdapter) recycler.getAdapter()).getVideoMap().get(1).getVideoIdVod().isEmpty());
        // Saving only after the upload means the saved row carries the uploaded url.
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
        // Fetching the saved url must return exactly the bytes written.
        try (InputStream in = new URL(saved.getString("videoUrl")).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        // The latest dialog holds the upload progress list; its first item must show the file
        // name, 100% and SUCCESS.
        View progress = ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).getAdapter().getView(0, null, null);
        assertEquals(video.getName(), text(progress, R.id.item_file));
        assertEquals("100%", text(progress, R.id.item_progress));
        assertEquals("SUCCESS", text(progress, R.id.item_status));
    }

    @Test
    public void savingAgainUpdatesTheSavedVideoInsteadOfAddingIt() throws Exception {
        EditUploadVideoActivity activity = open(34);
        ((EditText) row(activity, 1).findViewById(R.id.editText)).setText("https://v.example/a.mp4");
        ((EditText) row(activity, 1).findViewById(R.id.text_name)).setText("一");
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        RecyclerView.Adapter before = recycler.getAdapter();
        // First save. The wait needs both the name on the server and the replaced adapter, so the
        // rows hold the saved state before the second edit.
        row(activity, 1).findViewById(R.id.submit).performClick();
        idleUntil(() -> saved(34, "一") && recycler.getAdapter() != before);
        ((EditText) row(activity, 1).findViewById(R.id.text_name)).setText("二");
        row(activity, 1).findViewById(R.id.submit).performClick();
        idleUntil(() -> saved(34, "二"));

        // One video after two saves: the second save updated the first video instead of adding
        // another.
        assertEquals(1, videoList(34).getJSONArray("videos").length());
    }

    @Test
    public void addedRowIsSavedAsAnotherVideo() throws Exception {
        EditUploadVideoActivity activity = open(35);
        ((EditText) row(activity, 1).findViewById(R.id.editText)).setText("https://v.example/a.mp4");
        // Adds a row after row 1; idling lets it bind before row 2 is edited.
        row(activity, 1).findViewById(R.id.add_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) row(activity, 2).findViewById(R.id.editText)).setText("https://v.example/b.mp4");
        ((EditText) row(activity, 2).findViewById(R.id.text_name)).setText("乙");
        row(activity, 2).findViewById(R.id.submit).performClick();
        idleUntil(() -> saved(35, "乙"));

        // Two videos: the added row was saved as a second video beside row 1's.
        assertEquals(2, videoList(35).getJSONArray("videos").length());
    }

    /**
     * Whether the server's video list holds this name as a quoted JSON string. A failed read
     * counts as not saved, so the method can sit inside idleUntil.
     */
    private boolean saved(int liveId, String name) {
        try {
            return videoList(liveId).getJSONArray("videos").toString().contains("\"" + name + "\"");
        } catch (Exception e) {
            return false;
        }
    }
}
