/*
 * End-to-end tests of the live room screen. Each test creates a room with a time window and extra
 * query parameters on the server, writes JPEG files into the folder the camera service reads,
 * opens LiveRoomActivity and drives its views and dialogs. It then checks the photo maps in
 * GalleryFragment, the counters shown and what the server recorded. Camera callbacks and uploads
 * answer asynchronously, so each step polls with waitFor and a limit of 5 or 15 before asserting.
 */
package obroto.com.picmephotolivetest.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.NumberPicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Calendar;
import java.util.Map;

import camera.FolderPtpService;
import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.ptp.PtpService;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The live room's jobs, run against the server stand-in and the folder camera. */
public class LiveRoomJobsTest extends LiveRoomTestBase {
    @Test
    public void aNewCameraPhotoIsUploadedToTheRoom() throws Exception {
        long now = System.currentTimeMillis();
        int liveId = room("Wedding", now - HOUR, now + HOUR, "");
        LiveRoomActivity room = open(liveId);
        // The file is written after the room is open, so it arrives as a new camera photo. No row
        // is touched, yet the wait expects the photo to be uploaded.
        photo("IMG_0001.JPG", now - 60_000);
        waitFor(() -> inState(room, "IMG_0001.JPG", LiveRoomActivity.PHOTO_STATE_UPLOADED), 15);

        Map photo = photoNamed(room, "IMG_0001.JPG");
        assertEquals(LiveRoomActivity.PHOTO_STATE_UPLOADED, photo.get("state"));
        JSONArray names = roomImages(liveId);
        assertEquals(1, names.length());
        String key = names.getJSONObject(0).getString("originName");
        // The object key is built from the name before its first dot, an underscore, the capture
        // time in milliseconds and ".JPG". A photo IMG_0001.JPG with captureDate c gives
        // imgs/live/<id>/IMG_0001_c.JPG, the same key that markPhotosOnServer matches.
        assertEquals("imgs/live/" + liveId + "/IMG_0001_" + photo.get("captureDate") + ".JPG", key);
        assertEquals(names.getJSONObject(0).getInt("id"), photo.get("imageId"));
        // The stored object is fetched from the image bucket. It must start with FF D8, the JPEG
        // start-of-image marker, so real image bytes were uploaded.
        byte[] stored = new OkHttpClient().newCall(new Request.Builder().url(ApiUrls.imageBucketUrl + key).build())
                .execute().body().bytes();
        assertEquals((byte) 0xFF, stored[0]);
        assertEquals((byte) 0xD8, stored[1]);
        // The counter reads uploaded over listed photos.
        assertEquals("1/1", room.allPhotoCountText.getText().toString());
    }

    @Test
    public void cardPhotosAreListedAndOneIsUploadedFromItsRow() throws Exception {
        long now = System.currentTimeMillis();
        int liveId = room("Party", now - HOUR, now + HOUR, "");
        photo("DSC_0001.JPG", now - 120_000);
        photo("DSC_0002.JPG", now - 60_000);
        LiveRoomActivity room = open(liveId);
        waitFor(() -> photoNamed(room, "DSC_0001.JPG") != null && photoNamed(room, "DSC_0002.JPG") != null, 5);
        // GalleryFragment adds the camera's handles last-first, so the later file, DSC_0002, heads
        // allPhotoMaps.
        assertEquals("DSC_0002.JPG", room.galleryFragment.allPhotoMaps.get(0).get("fileName"));
        assertEquals("0/2", room.allPhotoCountText.getText().toString());

        // Only the row that was clicked uploads; the other photo stays waiting and the counter
        // becomes 1/2.
        uploadFromRow(room, "DSC_0001.JPG");
        assertEquals(1, roomImages(liveId).length());
        assertEquals(LiveRoomActivity.PHOTO_STATE_WAITING, photoNamed(room, "DSC_0002.JPG").get("state"));
        assertEquals("1/2", room.allPhotoCountText.getText().toString());
    }

    @Test
    public void selectedPhotosAreHiddenInOneBatchAndShownAgainFromTheirRow() throws Exception {
        long now = System.currentTimeMillis();
        int liveId = room("Gala", now - HOUR, now + HOUR, "");
        photo("A.JPG", now - 60_000);
        LiveRoomActivity room = open(liveId);
        Map photo = uploadFromRow(room, "A.JPG");

        // Selection mode is entered, the row is ticked, and the bottom action hides every ticked
        // photo in one request.
        room.findViewById(R.id.munual_choose).performClick();
        row(room, "A.JPG").findViewById(R.id.selected).performClick();
        room.findViewById(R.id.bottomdelete).performClick();
        waitFor(() -> photo.get("state").equals(LiveRoomActivity.PHOTO_STATE_HIDDEN), 5);

        assertEquals(LiveRoomActivity.PHOTO_STATE_HIDDEN, photo.get("state"));
        // A hidden photo has showStateFromApp 0 on the server, the same value markPhotosOnServer
        // maps to HIDDEN.
        assertEquals(0, roomImages(liveId).getJSONObject(0).getInt("showStateFromApp"));

        // The hide control on a hidden row shows the photo again, which turns the state back to
        // UPLOADED and the flag back to 1.
        row(room, "A.JPG").findViewById(R.id.hide).performClick();
        waitFor(() -> photo.get("state").equals(LiveRoomActivity.PHOTO_STATE_UPLOADED), 5);
        assertEquals(1, roomImages(liveId).getJSONObject(0).getInt("showStateFromApp"));
    }

    @Test
    public void photosAreUploadedUnderTheChosenTag() throws Exception {
        long now = System.currentTimeMillis();
        int liveId = room("Fair", now - HOUR, now + HOUR,
                "&isNeedUpdateTag=1&tagList[0].tagName=Morning&tagList[1].tagName=Evening");
        photo("T.JPG", now - 60_000);
        LiveRoomActivity room = open(liveId);
        android.support.v7.widget.RecyclerView tags = room.findViewById(R.id.tagRecycle);
        waitFor(() -> tags.getAdapter().getItemCount() == 2, 5);
        // the strip shares its line with the counters; give it a phone's width, one tag to a screen
        tags.scrollToPosition(1);
        tags.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        tags.layout(0, 0, 1000, 100);
        tags.getLayoutManager().findViewByPosition(1).performClick();
        // Choosing the tag brings up a dialog, which is answered with its negative button before
        // the upload.
        press(DialogInterface.BUTTON_NEGATIVE);
        uploadFromRow(room, "T.JPG");

        JSONArray counts = call("liveApi/live/info?liveId=" + liveId).getJSONObject("data").getJSONArray("tags");
        // Only the second tag, the one chosen, counts the uploaded photo.
        assertEquals(0, counts.getJSONObject(0).getInt("photoCount"));
        assertEquals(1, counts.getJSONObject(1).getInt("photoCount"));
    }

    @Test
    public void aPrintIsSentAndTheStatesPushedAreApplied() throws Exception {
        long now = System.currentTimeMillis();
        int liveId = room("Prom", now - HOUR, now + HOUR, "&isOpenPrint=1");
        photo("P.JPG", now - 60_000);
        LiveRoomActivity room = open(liveId);
        Map photo = uploadFromRow(room, "P.JPG");

        // The print navigation switches the rows to print mode. The row's print control is then
        // confirmed, and the test waits for one finished print.
        room.findViewById(R.id.printNavBtn).performClick();
        row(room, "P.JPG").findViewById(R.id.print).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> room.printedCount == 1, 15);

        JSONObject print = call("api/print/list?liveId=" + liveId).getJSONArray("data").getJSONObject(0);
        // The print record refers to the photo by the image id that the upload gave it.
        assertEquals(photo.get("imageId"), print.getInt("imageId"));
        assertEquals(1, room.printItems.size());
        // The finished state appears in the print list, on the photo's map and in the
        // printed/total counter.
        assertEquals(LiveRoomActivity.PRINT_STATE_DONE, (int) room.printItems.get(0).getState());
        assertEquals(LiveRoomActivity.PRINT_STATE_DONE, photo.get("printState"));
        assertEquals("1/1", room.printTaskText.getText().toString());
    }

    @Test
    public void halfAutomaticUploadTakesThePhotosSinceThePickedTime() throws Exception {
        long now = System.currentTimeMillis();
        // The room window opens 5 hours back, so both photos, taken 3 hours and 10 minutes ago,
        // fall inside it.
        int liveId = room("Expo", now - 5 * HOUR, now + HOUR, "");
        photo("OLD.JPG", now - 3 * HOUR);
        photo("NEW.JPG", now - 10 * 60_000);
        LiveRoomActivity room = open(liveId);
        // Both capture dates must be known before choosing, because the upload by time compares
        // each photo's captureDate with the picked time.
        waitFor(() -> photoNamed(room, "OLD.JPG") != null && photoNamed(room, "NEW.JPG") != null
                && photoNamed(room, "OLD.JPG").get("captureDate") != null && photoNamed(room, "NEW.JPG").get("captureDate") != null, 5);

        room.findViewById(R.id.upload_type).performClick();
        // Item 2 of the upload-type list is the half-automatic mode, which makes its start control
        // visible.
        dialog().getListView().performItemClick(null, 2, 2);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, room.findViewById(R.id.halfAutoUploadImgV).getVisibility());
        // The picked time is one hour ago. OLD, taken 3 hours ago, falls before it; NEW, taken 10
        // minutes ago, falls after it.
        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(now - HOUR);
        View picker = dialog().findViewById(R.id.date_time_picker_year).getRootView();
        // Calendar months count from zero, so one is added to match the month wheel.
        int[][] wheels = {{R.id.date_time_picker_year, from.get(Calendar.YEAR)}, {R.id.date_time_picker_month, from.get(Calendar.MONTH) + 1},
                {R.id.date_time_picker_day, from.get(Calendar.DAY_OF_MONTH)}, {R.id.date_time_picker_hour, from.get(Calendar.HOUR_OF_DAY)},
                {R.id.date_time_picker_minute, from.get(Calendar.MINUTE)}};
        for (int[] wheel : wheels) ((NumberPicker) picker.findViewById(wheel[0])).setValue(wheel[1]);
        press(DialogInterface.BUTTON_POSITIVE);

        // Starting the half-automatic upload takes only NEW, so the server holds one image and OLD
        // stays waiting.
        room.findViewById(R.id.halfAutoUploadImgV).performClick();
        waitFor(() -> inState(room, "NEW.JPG", LiveRoomActivity.PHOTO_STATE_UPLOADED), 15);
        assertEquals(LiveRoomActivity.PHOTO_STATE_UPLOADED, photoNamed(room, "NEW.JPG").get("state"));
        assertEquals(LiveRoomActivity.PHOTO_STATE_WAITING, photoNamed(room, "OLD.JPG").get("state"));
        assertEquals(1, roomImages(liveId).length());
        assertNotNull(photoNamed(room, "NEW.JPG").get("imageId"));
    }

    /** Installs a camera whose second card, target/camera2, holds just TWO.JPG, taken a minute before now. */
    private void twoCards(long now) throws Exception {
        File card2 = new File("target/camera2");
        card2.mkdirs();
        // Files left over in the folder are deleted first, so the second card holds exactly one
        // photo.
        for (File f : card2.listFiles()) f.delete();
        // The photo helper returns the written file, which is then moved into the second card's
        // folder.
        photo("TWO.JPG", now - 60_000).renameTo(new File(card2, "TWO.JPG"));
        // A FolderPtpService over two folders reports them as two storages.
        PtpService.Singleton.setInstance(new FolderPtpService(cameraFolder, card2));
    }

    @Test
    public void theStorageCardSwitchesToTheSecondCardAndBack() throws Exception {
        long now = System.currentTimeMillis();
        int liveId = room("Cards", now - HOUR, now + HOUR, "");
        photo("ONE.JPG", now - 120_000);
        twoCards(now);
        // A list screen exists here, so the room has one to update when the card changes.
        LiveRoomList list = Robolectric.buildActivity(LiveRoomList.class).setup().get();
        LiveRoomActivity room = open(liveId);
        waitFor(() -> room.galleryFragment.storageAdapter.getCount() == 2 && photoNamed(room, "ONE.JPG") != null, 5);

        // Clicking the card label and confirming switches to the other card, after which
        // allPhotoMaps holds only TWO.JPG.
        room.storageCardText.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> photoNamed(room, "TWO.JPG") != null && photoNamed(room, "TWO.JPG").get("thumbImg") != null, 5);
        assertEquals(1, room.galleryFragment.allPhotoMaps.size());
        // The list screen's tabPosition follows the switch to 1.
        assertEquals(1, list.tabPosition);
        room.storageCardText.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> photoNamed(room, "ONE.JPG") != null && photoNamed(room, "ONE.JPG").get("thumbImg") != null, 5);
        assertNotNull(photoNamed(room, "ONE.JPG").get("captureDate"));
        assertEquals("存储卡1", room.storageCardText.getText().toString());
        // After switching back, the first card's photo can still be uploaded, and the list holds
        // one photo, not the photos of both cards.
        uploadFromRow(room, "ONE.JPG");
        assertEquals(1, roomImages(liveId).length());
        assertEquals(1, room.galleryFragment.allPhotoMaps.size());
    }

    @Test
    public void withNoListScreenTheCardSwitchAndTheNoCameraRetryCloseTheRoomCleanly() throws Exception {
        long now = System.currentTimeMillis();
        int liveId = room("Alone", now - HOUR, now + HOUR, "");
        // No LiveRoomList is built in this test, so the card switch and the no-camera dialog run
        // without a list screen.
        twoCards(now);
        LiveRoomActivity room = open(liveId);
        waitFor(() -> room.galleryFragment.storageAdapter.getCount() == 2, 5);

        room.storageCardText.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> photoNamed(room, "TWO.JPG") != null, 5);
        assertEquals("存储卡2", room.storageCardText.getText().toString());
        // onNoCameraFound is called directly. Answering its dialog with the negative button
        // finishes the room.
        room.onNoCameraFound();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(room.isFinishing());
    }

    @Test
    public void rowButtonsFollowTheirPhotoWhenARowIsReusedAndAfterPrintMode() throws Exception {
        long now = System.currentTimeMillis();
        int liveId = room("Rows", now - HOUR, now + HOUR, "&isOpenPrint=1");
        photo("A.JPG", now - 120_000);
        LiveRoomActivity room = open(liveId);
        uploadFromRow(room, "A.JPG");
        // The reupload control shows on a row whose photo is uploaded.
        assertEquals(View.VISIBLE, row(room, "A.JPG").findViewById(R.id.reupload).getVisibility());
        room.findViewById(R.id.upload_type).performClick();
        // Item 1 of the upload-type list is chosen before B arrives, so B's row is drawn under
        // that mode.
        dialog().getListView().performItemClick(null, 1, 1);
        press(DialogInterface.BUTTON_POSITIVE);
        photo("B.JPG", now - 60_000);
        waitFor(() -> photoNamed(room, "B.JPG") != null && photoNamed(room, "B.JPG").get("thumbImg") != null, 5);
        // B's row, which may reuse A's row view, must hide the reupload control because its own
        // photo is not uploaded.
        assertEquals(View.GONE, row(room, "B.JPG").findViewById(R.id.reupload).getVisibility());

        // A is hidden, print mode is entered and then left, and A's hide control must still be
        // visible afterwards.
        row(room, "A.JPG").findViewById(R.id.hide).performClick();
        waitFor(() -> inState(room, "A.JPG", LiveRoomActivity.PHOTO_STATE_HIDDEN), 5);
        room.findViewById(R.id.printNavBtn).performClick();
        room.findViewById(R.id.printReturnLive).performClick();
        assertEquals(View.VISIBLE, row(room, "A.JPG").findViewById(R.id.hide).getVisibility());
    }

    @Test
    public void aSecondRoomAfterLeavingTheFirstFindsTheCameraAndTheList() throws Exception {
        long now = System.currentTimeMillis();
        int first = room("First", now - HOUR, now + HOUR, ""), second = room("Second", now - HOUR, now + HOUR, "");
        photo("CARD.JPG", now - 60_000);
        ActivityController<LiveRoomList> list = Robolectric.buildActivity(LiveRoomList.class).setup();
        // The list is paused while a room is open over it and resumed after the room closes, the
        // same order as on a phone.
        list.pause();
        LiveRoomActivity room = open(first);
        // The back key asks for confirmation; the positive button leaves the room.
        room.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(room.isFinishing());
        list.resume();

        LiveRoomActivity next = open(second);
        waitFor(() -> photoNamed(next, "CARD.JPG") != null, 5);
        assertNotNull(photoNamed(next, "CARD.JPG"));
        // The second room must be attached to the same list instance, not to one left over from
        // the first room.
        assertSame(list.get(), next.liveRoomList);
        // Declining the no-camera dialog makes the list start an activity whose LiveRoomModel
        // extra is the second room.
        next.onNoCameraFound();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(second, ((LiveRoomModel) shadowOf(list.get()).getNextStartedActivity()
                .getSerializableExtra("LiveRoomModel")).id);
    }
}
