/*
 * Drives the manual upload screen end to end against the test server at server.url(). room()
 * registers a photographer and saves a room, and open() starts LiveRoomManualActivity with that
 * room. pick() or the wifi SD card screen feeds photos into the grid, and upload() taps a row and
 * waits on its model state. Each result is checked twice, once through the row's visible label and
 * once through the server's own endpoints and stored files. The helpers rely on shared Robolectric
 * state: a provider registered under the media store authority, the latest dialog shown, and
 * static ApiUrls fields that some tests overwrite.
 */
package obroto.com.picmephotolivetest.ManualUpload.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import obroto.com.picmephotolivetest.ManualUpload.adapter.ManualUploadAdapter;
import obroto.com.picmephotolivetest.ManualUpload.model.PhotoUploadItem;
import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.StandInTest;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The manual upload screen's jobs, run as the room list starts it, against the server stand-in. */
public class ManualUploadTest extends StandInTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One OkHttp client for the test's own calls to the server, which set up rooms and read back
     * what the app stored.
     */
    private final OkHttpClient http = new OkHttpClient();

    /** A signed-in photographer's room (with the given process tags), as liveApi/live/info describes it. */
    private LiveRoomModel room(int enhance, String... tags) throws Exception {
        // Registration needs a verification code, so one is requested first and the code the
        // server issued is read back through server.codeFor.
        call("api/verificationCode/sendVerificationCode", "phone", "13800000001");
        JSONObject user = call("liveApi/user/register", "phone", "13800000001", "vcode", server.codeFor("13800000001"), "name", "p").getJSONObject("data");
        // commit() writes synchronously, so the userId is already in the "login" preferences
        // before any activity reads them.
        context.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putInt("userId", user.getInt("id")).commit();
        // enhance is sent as the room's picture-quality flag, "0" or "1"; only
        // chosenQualityReachesTheUpload passes 1.
        FormBody.Builder form = new FormBody.Builder().add("userId", user.getString("id")).add("name", "婚礼").add("isNeedUpdateTag", "1").add("isPictureQulityEnhance", "" + enhance);
        // Tags are sent as indexed form fields: ("仪式", "晚宴") becomes tagList[0].tagName=仪式 and
        // tagList[1].tagName=晚宴.
        for (int i = 0; i < tags.length; i++) form.add("tagList[" + i + "].tagName", tags[i]);
        int id = call("liveApi/live/save", form.build()).getJSONObject("data").getInt("id");
        // The room is read back from liveApi/live/info, so it carries the id and tags exactly as
        // the server assigned them.
        return new Gson().fromJson(call("liveApi/live/info", "liveId", "" + id).getString("data"), LiveRoomModel.class);
    }

    /**
     * Posts the form to the server path and parses the whole body as one JSON object;
     * try-with-resources closes the response.
     */
    private JSONObject call(String path, FormBody form) throws Exception {
        try (Response r = http.newCall(new Request.Builder().url(server.url() + path).post(form).build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    /**
     * Returns null for any non-success status, so assertNotNull(file(key)) proves the upload
     * reached storage under exactly that key.
     */
    private byte[] file(String key) throws Exception {
        try (Response r = http.newCall(new Request.Builder().url(server.url() + "files/" + key).build()).execute()) {
            return r.isSuccessful() ? r.body().bytes() : null;
        }
    }

    /**
     * Writes a blank width-by-height JPEG at quality 90, creating the folder if needed; only the
     * quality test depends on the size.
     */
    private static File photo(File dir, String name, int width, int height) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * setup() takes the activity through create, start and resume. Waiting until tags is non-empty
     * holds the test until the room's tags have loaded, since uploads are filed under a selected
     * tag.
     */
    private LiveRoomManualActivity open(LiveRoomModel room) throws Exception {
        LiveRoomManualActivity activity = Robolectric.buildActivity(LiveRoomManualActivity.class,
                new Intent(context, LiveRoomManualActivity.class).putExtra("LiveRoomModel", room)).setup().get();
        idleUntil(() -> !activity.tags.isEmpty());
        return activity;
    }

    /** Picks the media store's images (newest first) in the gallery picker, as the user ticks them. */
    private void pick(LiveRoomManualActivity activity, File... photos) throws InterruptedException {
        // One row per photo, with _ID counting from 1 and DATA holding the path; two photos give
        // rows (1, first path) and (2, second path).
        MatrixCursor images = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
        for (int i = 0; i < photos.length; i++) images.addRow(new Object[]{i + 1, photos[i].getPath()});
        // The provider answers every query with the same cursor whatever the URI, selection or
        // sort order, so the picker lists exactly these photos in this order.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return images; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String where, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
        activity.findViewById(R.id.manual_local_textview).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Only the first GridView and the first Button in the dialog's view tree are used, so the
        // picker must keep its grid and confirm button first of their kind.
        GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
        // Each click passes position i with id i + 1, which matches the _ID given to that cursor
        // row.
        for (int i = 0; i < photos.length; i++) grid.performItemClick(null, i, i + 1);
        find(picker.getWindow().getDecorView(), Button.class).performClick();
        // settle() lets queued main-looper work run, so the grid and photo count reflect the pick.
        settle();
    }

    /**
     * Twenty rounds of idling the main looper, with a 10 ms sleep between them (about 200 ms in
     * all), give other threads time to post back and have those posts run.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Depth-first: returns the view itself if it matches, otherwise the first match among its
     * descendants in child order, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A GridView creates children only after measure and layout, so it is laid out at 1080 by 1920
     * first. The child index is the position minus the first visible position; for example,
     * position 0 with first visible 0 is child 0.
     */
    private static View row(Activity activity, int position) {
        GridView grid = activity.findViewById(R.id.manual_gv);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private static String state(Activity activity, int position) {
        View row = row(activity, position);
        TextView label = row.findViewById(R.id.manual_gv_item_state);
        // A visible state label wins; otherwise the upload button's text stands for the state, so
        // a freshly picked photo reads "上传".
        return label.getVisibility() == View.VISIBLE ? label.getText().toString() : ((TextView) row.findViewById(R.id.manual_upload)).getText().toString();
    }

    private static PhotoUploadItem item(Activity activity, int position) {
        // Reads the adapter's model item, not a view, so waits can poll the numeric state without
        // laying out the grid.
        return ((ManualUploadAdapter) ((GridView) activity.findViewById(R.id.manual_gv)).getAdapter()).getItems().get(position);
    }

    /** Taps 上传 on the row and waits until the row leaves the uploading states. */
    private void upload(LiveRoomManualActivity activity, int position) throws Exception {
        row(activity, position).findViewById(R.id.manual_upload).performClick();
        // States 2 and below count as still uploading. The wait is repeated at most four times and
        // ends early once the state passes 2, such as 3 for a published row.
        for (int i = 0; i < 4 && item(activity, position).getState() <= 2; i++) {
            idleUntil(() -> item(activity, position).getState() > 2);
        }
        // Lets the row's label catch up with the model state before tests read it.
        settle();
    }

    @Test
    public void pickedPhotoIsUploadedToOssAndRegisteredUnderTheSelectedTag() throws Exception {
        // Two tags are given; the photo count checked below is read from the first, 仪式.
        LiveRoomModel room = room(0, "仪式", "晚宴");
        LiveRoomManualActivity activity = open(room);
        File dir = new File(context.getCacheDir(), "DCIM");
        pick(activity, photo(dir, "IMG_0001.jpg", 400, 300));
        // allPhotoText holds the number of photos in the grid.
        assertEquals("1", ((TextView) activity.findViewById(R.id.allPhotoText)).getText().toString());
        assertEquals("上传", state(activity, 0));

        upload(activity, 0);

        assertEquals("已发布", state(activity, 0));
        // The key is imgs/live/<room id>/ plus the file name with its extension upper-cased, so
        // IMG_0001.jpg is stored as IMG_0001.JPG.
        String key = "imgs/live/" + room.id + "/IMG_0001.JPG";
        assertNotNull(file(key));
        // The server's image record carries the same key as originName, and showStateFromApp 1
        // marks it as shown.
        JSONObject image = call("liveApi/live/getAllImgOriginName", "liveId", "" + room.id).getJSONArray("data").getJSONObject(0);
        assertEquals(key, image.getString("originName"));
        assertEquals(1, image.getInt("showStateFromApp"));
        JSONArray tags = call("liveApi/live/info", "liveId", "" + room.id).getJSONObject("data").getJSONArray("tags");
        assertEquals(1, tags.getJSONObject(0).getInt("photoCount"));
    }

    @Test
    public void uploadedPhotoIsHiddenAndShownAgain() throws Exception {
        LiveRoomModel room = room(0);
        LiveRoomManualActivity activity = open(room);
        pick(activity, photo(new File(context.getCacheDir(), "DCIM"), "IMG_0002.jpg", 300, 400));
        upload(activity, 0);

        // The same manual_hide button toggles visibility: the first tap moves the item to state 6
        // ("已隐藏"), and the second moves it back to state 3.
        row(activity, 0).findViewById(R.id.manual_hide).performClick();
        idleUntil(() -> item(activity, 0).getState() == 6);
        settle();
        assertEquals("已隐藏", state(activity, 0));
        // The server records the hide as showStateFromApp 0, and the show below as 1 again.
        assertEquals(0, call("liveApi/live/getAllImgOriginName", "liveId", "" + room.id).getJSONArray("data").getJSONObject(0).getInt("showStateFromApp"));

        row(activity, 0).findViewById(R.id.manual_hide).performClick();
        idleUntil(() -> item(activity, 0).getState() == 3);
        settle();
        assertEquals("已发布", state(activity, 0));
        assertEquals(1, call("liveApi/live/getAllImgOriginName", "liveId", "" + room.id).getJSONArray("data").getJSONObject(0).getInt("showStateFromApp"));
    }

    @Test
    public void photoFetchedFromTheWifiSdCardJoinsTheGrid() throws Exception {
        // photo() creates card/DCIM, so DCIM is the card's only top-level entry.
        File card = new File(context.getCacheDir(), "card");
        photo(new File(card, "DCIM"), "IMG_0100.JPG", 200, 150);
        wifisdcard.WifiSdcard sdcard = new wifisdcard.WifiSdcard(card, 0);
        // wifiSdcardUrl is a static field the app reads, so it is pointed at the card's server
        // here. The finally block restores it and stops the server even if an assertion fails.
        String cardUrl = obroto.com.picmephotolivetest.ApiUrls.wifiSdcardUrl;
        obroto.com.picmephotolivetest.ApiUrls.wifiSdcardUrl = sdcard.url();
        try {
            LiveRoomModel room = room(0);
            LiveRoomManualActivity activity = open(room);
            activity.findViewById(R.id.manual_wifi_sdcard).performClick();
            // The same intent is used to build WifiSdcardWebActivity and later to deliver its
            // result back.
            Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
            WifiSdcardWebActivity web = Robolectric.buildActivity(WifiSdcardWebActivity.class, started).setup().get();
            ListView list = web.findViewById(R.id.wifi_sdcard_list);
            // The first listing arrives asynchronously; its first entry is DCIM, and the click
            // opens that folder.
            idleUntil(() -> list.getCount() > 0);
            list.performItemClick(null, 0, 0);
            // Waits for DCIM's listing to show the photo at position 0, then clicks it to select
            // it.
            idleUntil(() -> list.getCount() > 0 && list.getAdapter().getItem(0).equals("IMG_0100.JPG"));
            list.performItemClick(null, 0, 0);
            web.findViewById(R.id.wifi_sdcard_done).performClick();
            idleUntil(web::isFinishing);

            // The web screen's result code and intent are delivered to the manual screen through
            // its shadow, as a return from that activity would deliver them.
            shadowOf(activity).receiveResult(started, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
            settle();
            assertEquals("1", ((TextView) activity.findViewById(R.id.allPhotoText)).getText().toString());
            assertEquals("上传", state(activity, 0));
            upload(activity, 0);
            assertEquals("已发布", state(activity, 0));
            assertNotNull(file("imgs/live/" + room.id + "/IMG_0100.JPG"));
        } finally {
            obroto.com.picmephotolivetest.ApiUrls.wifiSdcardUrl = cardUrl;
            sdcard.stop();
        }
    }

    @Test
    public void chosenQualityReachesTheUpload() throws Exception {
        LiveRoomModel room = room(1);
        LiveRoomManualActivity activity = open(room);
        // The quality control opens a list dialog; item 0 is chosen and confirmed, after which the
        // control reads "超清".
        activity.findViewById(R.id.manual_img_quality).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("超清", ((TextView) activity.findViewById(R.id.manual_img_quality)).getText().toString());
        // At 4000 by 3000, the stored width shows whether the chosen quality kept the image above
        // 2400 pixels.
        pick(activity, photo(new File(context.getCacheDir(), "DCIM"), "IMG_0003.jpg", 4000, 3000));
        upload(activity, 0);
        java.awt.image.BufferedImage stored = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(file("imgs/live/" + room.id + "/IMG_0003.JPG")));
        assertTrue(stored.getWidth() > 2400);
        // The aspect ratio must survive any resizing: 4000/3000 is 1.333, and the stored ratio
        // must be within 0.01 of it.
        assertEquals(4 / 3.0, (double) stored.getWidth() / stored.getHeight(), 0.01);
    }

    @Test
    public void photoWithAShortExifDateJoinsTheGrid() throws Exception {
        LiveRoomManualActivity activity = open(room(0));
        File photo = photo(new File(context.getCacheDir(), "DCIM"), "IMG_0006.jpg", 300, 200);
        // The EXIF DateTime is rewritten to a date with no time part, shorter than the usual
        // date-and-time form.
        android.support.media.ExifInterface exif = new android.support.media.ExifInterface(photo.getPath());
        exif.setAttribute(android.support.media.ExifInterface.TAG_DATETIME, "2020:01:02");
        exif.saveAttributes();
        pick(activity, photo);
        // The photo still joins the grid and offers upload despite the short date.
        assertEquals("1", ((TextView) activity.findViewById(R.id.allPhotoText)).getText().toString());
        assertEquals("上传", state(activity, 0));
    }

    @Test
    public void uploadWithoutATokenShowsTheRetryButton() throws Exception {
        LiveRoomManualActivity activity = open(room(0));
        pick(activity, photo(new File(context.getCacheDir(), "DCIM"), "IMG_0004.jpg", 300, 200));
        // The static base URL is moved to a local port after the room and the pick are done, so
        // the upload's server request does not reach the test server.
        obroto.com.picmephotolivetest.ApiUrls.baseUrl = "http://127.0.0.1:9/";
        upload(activity, 0);
        // A failed row shows "失败" on its label and turns its button into "重传".
        assertEquals("失败", state(activity, 0));
        assertEquals("重传", ((TextView) row(activity, 0).findViewById(R.id.manual_upload)).getText().toString());
    }

    @Test
    public void tagPositionSavedForMoreTagsThanTheRoomHasNowFilesUnderTheFirst() throws Exception {
        LiveRoomModel room = room(0, "仪式");
        // The "upload" preferences keep the last tag position under room id + "tag". It is set to
        // 2 although the room has a single tag, whose only position is 0.
        context.getSharedPreferences("upload", Context.MODE_PRIVATE).edit().putInt(room.id + "tag", 2).commit();
        LiveRoomManualActivity activity = open(room);
        pick(activity, photo(new File(context.getCacheDir(), "DCIM"), "IMG_0005.jpg", 300, 200));
        upload(activity, 0);
        assertEquals("已发布", state(activity, 0));
        // The photo is counted under the first and only tag.
        assertEquals(1, call("liveApi/live/info", "liveId", "" + room.id).getJSONObject("data").getJSONArray("tags").getJSONObject(0).getInt("photoCount"));
    }
}
