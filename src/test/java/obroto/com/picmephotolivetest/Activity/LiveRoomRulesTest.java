/*
 * Exercises the live room activity against the test server. Each test creates a paid room through
 * `room` and seeds shown images or camera photos. It then opens `LiveRoomActivity` and drives the
 * main looper with `waitFor` until the activity settles. `shownImage` adds an image without the
 * camera: it fetches OSS credentials, PUTs a one-byte object under the room's key prefix, then
 * registers that key with the upload callback. The assertions read both the activity's own fields
 * (print counts, photo maps, the gallery's uploading set) and the server's lists, so each rule is
 * checked on both sides.
 */
package obroto.com.picmephotolivetest.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.UUID;

import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.Singleton;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The rules the live room's jobs rest on: the room's print states, the upload limit, refusals, restarts. */
public class LiveRoomRulesTest extends LiveRoomTestBase {

    /** A shown image of the room, its file put to OSS and registered without the camera. */
    int shownImage(int liveId) throws Exception {
        // The token call's data carries the AccessKeyId and SecurityToken presented by the PUT
        // below; the signature part of the Authorization header is the literal word signature.
        JSONObject sts = call("api/aliAppToken/get?userId=" + userId).getJSONObject("data");
        // A random UUID makes every key distinct, so thirty calls in a row register thirty
        // separate images under the room's prefix.
        String key = "imgs/live/" + liveId + "/" + UUID.randomUUID() + ".JPG";
        new OkHttpClient().newCall(new Request.Builder().url(server.url() + "bucket/" + key)
                .header("Authorization", "OSS " + sts.getString("AccessKeyId") + ":signature")
                .header("x-oss-security-token", sts.getString("SecurityToken"))
                .put(RequestBody.create(null, new byte[]{1})).build()).execute().close();
        // Registering the key makes the image a shown image of the room and returns its id.
        return call("liveApi/live/uploadOssImageCallback?liveId=" + liveId + "&originName=" + key)
                .getJSONObject("data").getInt("id");
    }

    @Test
    public void printStatesOfAnotherRoomAreNotCounted() throws Exception {
        long now = System.currentTimeMillis();
        int mine = room("Mine", now - HOUR, now + HOUR, "&isOpenPrint=1");
        int other = room("Other", now - HOUR, now + HOUR, "&isOpenPrint=1");
        LiveRoomActivity room = open(mine);
        // The print is sent for the other room, with an image that belongs to that room, so any
        // change in the open room's counts would mean it counted a foreign print.
        int foreignPrint = call("api/print/send?liveId=" + other + "&printNum=1&imageId=" + shownImage(other))
                .getJSONObject("data").getInt("id");
        // A condition that is never true makes waitFor run its full six seconds, giving answers
        // and pushes time to arrive before the counts are read.
        waitFor(() -> false, 6);

        // The other room's print reaches state 2 while the open room still shows no printed and no
        // pending prints, which is the 0/0 text.
        assertEquals(2, call("api/print/list?liveId=" + other).getJSONArray("data").getJSONObject(0).getInt("state"));
        assertTrue(foreignPrint > 0);
        assertEquals(0, room.printedCount);
        assertEquals(0, room.toPrintCount);
        assertEquals("0/0", room.printTaskText.getText().toString());
    }

    @Test
    public void aRoomOverItsPhotoLimitTakesNoMoreUploads() throws Exception {
        long now = System.currentTimeMillis();
        int liveId = room("Full", now - HOUR, now + HOUR, "");
        // Thirty shown images fill the room before it opens; uploading ONE.JPG then brings the
        // count to 31 and sets needsPictureNumAdd.
        for (int i = 0; i < 30; i++) shownImage(liveId);
        photo("ONE.JPG", now - 120_000);
        photo("TWO.JPG", now - 60_000);
        LiveRoomActivity room = open(liveId);
        uploadFromRow(room, "ONE.JPG");
        assertTrue(room.needsPictureNumAdd);

        // TWO.JPG is clicked directly rather than through uploadFromRow, because it is expected to
        // stay waiting rather than reach uploaded.
        row(room, "TWO.JPG").findViewById(R.id.upload).performClick();
        waitFor(() -> false, 2);
        assertEquals(LiveRoomActivity.PHOTO_STATE_WAITING, photoNamed(room, "TWO.JPG").get("state"));
        // The count staying at 31 shows TWO.JPG never reached the server.
        assertEquals(31, call("liveApi/live/getShowImageCount?liveId=" + liveId).getInt("data"));
        assertNotNull(dialog());
    }

    @Test
    public void anUploadTheServerRefusesFailsAndFreesItsSlot() throws Exception {
        long now = System.currentTimeMillis();
        int liveId = room("Gone", now - HOUR, now + HOUR, "");
        LiveRoomModel model = model(liveId);
        // Shifting the id by 1000 points the activity at a room id other than the one saved, so
        // the server refuses the upload.
        model.id = liveId + 1000;
        photo("X.JPG", now - 60_000);
        LiveRoomActivity room = Robolectric.buildActivity(LiveRoomActivity.class,
                new Intent(app, LiveRoomActivity.class).putExtra("LiveRoomModel", model)).setup().get();
        // Waiting for the thumbnail as well as the waiting state makes sure the row is drawn with
        // its upload button before the click.
        waitFor(() -> inState(room, "X.JPG", LiveRoomActivity.PHOTO_STATE_WAITING) && photoNamed(room, "X.JPG").get("thumbImg") != null, 5);
        row(room, "X.JPG").findViewById(R.id.upload).performClick();
        waitFor(() -> inState(room, "X.JPG", LiveRoomActivity.PHOTO_STATE_FAILED), 15);

        assertEquals(LiveRoomActivity.PHOTO_STATE_FAILED, photoNamed(room, "X.JPG").get("state"));
        // An empty uploadingImgs shows the failed photo released its slot instead of staying
        // counted as in flight.
        assertTrue(room.galleryFragment.uploadingImgs.isEmpty());
    }

    @Test
    public void aRoomRestartedInTheOtherOrientationKeepsItsCamera() throws Exception {
        long now = System.currentTimeMillis();
        int liveId = room("Turn", now - HOUR, now + HOUR, "");
        // Starting from orientation 1 makes the changeOrientation click switch to 2, which is
        // asserted at the end.
        Singleton.orientation = 1;
        Intent intent = new Intent(app, LiveRoomActivity.class).putExtra("LiveRoomModel", model(liveId));
        ActivityController<LiveRoomActivity> first = Robolectric.buildActivity(LiveRoomActivity.class, intent).setup();
        waitFor(() -> first.get().camera != null, 5);
        first.get().findViewById(R.id.changeOrientation).performClick();
        // The click starts a new room activity instead of recreating this one. The second activity
        // is set up before the first is paused and destroyed, so the camera has to survive the
        // first one's teardown.
        Intent restart = shadowOf(first.get()).getNextStartedActivity();
        LiveRoomActivity turned = Robolectric.buildActivity(LiveRoomActivity.class, restart).setup().get();
        first.pause().stop().destroy();
        waitFor(() -> turned.camera != null, 5);

        // The photo is added only after the turn, so reaching uploaded shows the new activity's
        // camera picks up new card files.
        photo("LATER.JPG", now - 60_000);
        waitFor(() -> inState(turned, "LATER.JPG", LiveRoomActivity.PHOTO_STATE_UPLOADED), 15);
        assertEquals(2, Singleton.orientation);
        assertEquals(LiveRoomActivity.PHOTO_STATE_UPLOADED, photoNamed(turned, "LATER.JPG").get("state"));
    }
}
