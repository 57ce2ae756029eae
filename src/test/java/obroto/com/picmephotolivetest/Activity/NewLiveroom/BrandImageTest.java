/*
 * Drives the brand-image and cover screens of the room editor, checking that a picked picture is
 * uploaded to OSS and that its key comes back in the LiveRoomModel result. Each test starts a
 * screen with `start`, naming the activity it is launched from. It feeds gallery results through
 * `pick`, presses submit and waits with `idleUntil` for the screen to finish. The returned keys
 * are compared byte for byte with the picked picture through `stored`. The cover tests also hand
 * the result back to the setup screen with `giveBack`, so the caller's roomModel is checked too.
 */
package obroto.com.picmephotolivetest.Activity.NewLiveroom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.R;

/** Brand images and the cover: picked from the gallery, uploaded to OSS, their keys handed back to the room. */
public class BrandImageTest extends EditorScreens {

    @Test
    public void topAdUploadedAndReturnedWithItsLink() throws Exception {
        // Only the tests that upload log in; the JPG refusal and kept-cover tests never upload and
        // run without a user.
        login("13800000001");
        LiveRoomModel room = new LiveRoomModel();
        // Rows are addressed by position: row 0 holds the top ad's picture and link, and with no
        // sponsors added row 3 is the last row, which carries the submit button.
        room.isBrandImage = 1;
        BrandImageActivity brand = start(BrandImageActivity.class, new Intent().putExtra("model", room), SetupLiveRoomFlowFirstActivity.class);
        Uri ad = picture("ad.jpg");

        pick(brand, row(brand, R.id.recycler, 0).findViewById(R.id.imageV), ad);
        type(row(brand, R.id.recycler, 0), R.id.editText, "https://shop.example/");
        row(brand, R.id.recycler, 3).findViewById(R.id.submit).performClick();
        idleUntil(brand::isFinishing);

        // Result code 1 is the code every returning editor in these tests sets along with the
        // model.
        assertEquals(1, shadowOf(brand).getResultCode());
        LiveRoomModel back = (LiveRoomModel) shadowOf(brand).getResultIntent().getSerializableExtra("model");
        assertEquals("https://shop.example/", back.getMinImgRedirectUrl());
        // The stored bytes are polled because the upload may land after the screen has finished.
        idleUntil(() -> stored(back.minImg) != null);
        assertArrayEquals(bytes(ad), stored(back.minImg));
    }

    @Test
    public void coverUploadedAndItsKeyReachesTheRoom() throws Exception {
        login("13800000001");
        SetupLiveRoomFlowFirstActivity caller = setupScreen();
        // Row 9 of the setup list opens the cover editor; the captured start-for-result intent is
        // used to launch the editor, so it receives the model the caller would send.
        ShadowActivity.IntentForResult started = open(caller, R.id.recycle, 9);
        UploadSingleImageActivity upload = start(UploadSingleImageActivity.class, started.intent, caller);
        Uri cover = picture("cover.jpg");

        pick(upload, upload.findViewById(R.id.image), cover);
        upload.findViewById(R.id.submit).performClick();
        idleUntil(upload::isFinishing);
        giveBack(caller, started, upload);

        // The key is the watermark prefix plus the picked file's own name, so cover.jpg becomes
        // imgs/live/watermark/cover.jpg.
        assertEquals("imgs/live/watermark/cover.jpg", caller.roomModel.img);
        assertArrayEquals(bytes(cover), stored(caller.roomModel.img));
    }

    @Test
    public void coverOtherThanJpgIsRefusedAndNotKept() throws Exception {
        SetupLiveRoomFlowFirstActivity caller = setupScreen();
        ShadowActivity.IntentForResult started = open(caller, R.id.recycle, 9);
        UploadSingleImageActivity upload = start(UploadSingleImageActivity.class, started.intent, caller);

        // Picking a PNG shows the JPG-only toast at once, and submitting afterwards still hands
        // back a result so the caller's cover can be checked.
        pick(upload, upload.findViewById(R.id.image), picture("cover.png"));
        assertEquals("注意：只支持JPG格式图片", ShadowToast.getTextOfLatestToast());
        upload.findViewById(R.id.submit).performClick();
        giveBack(caller, started, upload);

        // An empty img shows the new room had no cover and the refused picture did not become one.
        assertEquals("", caller.roomModel.img);
    }

    @Test
    public void storedCoverIsKeptWhenNoneIsPicked() {
        SetupLiveRoomFlowFirstActivity caller = setupScreen();
        // A key already on the model, with nothing picked, must pass through unchanged; there is
        // no login because nothing is uploaded.
        caller.roomModel.img = "imgs/live/watermark/old.jpg";
        ShadowActivity.IntentForResult started = open(caller, R.id.recycle, 9);
        UploadSingleImageActivity upload = start(UploadSingleImageActivity.class, started.intent, caller);

        upload.findViewById(R.id.submit).performClick();
        giveBack(caller, started, upload);

        assertEquals("imgs/live/watermark/old.jpg", caller.roomModel.img);
    }

    /** Presses 确定 on the last row, the share row, and waits for the screen to close. */
    private static LiveRoomModel submit(BrandImageActivity brand) throws InterruptedException {
        // Taking the last row from the adapter's count keeps this helper right after sponsors are
        // added, when the share row moves down.
        int shareRow = ((RecyclerView) brand.findViewById(R.id.recycler)).getAdapter().getItemCount() - 1;
        row(brand, R.id.recycler, shareRow).findViewById(R.id.submit).performClick();
        idleUntil(brand::isFinishing);
        return (LiveRoomModel) shadowOf(brand).getResultIntent().getSerializableExtra("model");
    }

    @Test
    public void picturesPickedTogetherKeepTheirOwnKeys() throws Exception {
        login("13800000001");
        LiveRoomModel room = new LiveRoomModel();
        room.isBrandImage = 1;
        BrandImageActivity brand = start(BrandImageActivity.class, new Intent().putExtra("model", room), SetupLiveRoomFlowFirstActivity.class);
        // Different colours give the two JPEGs different bytes, so swapped keys would fail the
        // byte comparison.
        Uri ad = picture("ad.jpg", 0xff0000);
        Uri share = picture("share.jpg", 0x0000ff);

        pick(brand, row(brand, R.id.recycler, 0).findViewById(R.id.imageV), ad);
        // Row 3 is the share row; picking into two rows before one submit checks that each pick
        // keeps its own target.
        pick(brand, row(brand, R.id.recycler, 3).findViewById(R.id.imageV), share);
        LiveRoomModel back = submit(brand);
        idleUntil(() -> stored(back.minImg) != null && stored(back.getShareImage()) != null);

        assertArrayEquals(bytes(ad), stored(back.minImg));
        assertArrayEquals(bytes(share), stored(back.getShareImage()));
    }

    @Test
    public void failedUploadKeepsTheScreenOpen() throws Exception {
        login("13800000001");
        LiveRoomModel room = new LiveRoomModel();
        room.isBrandImage = 1;
        BrandImageActivity brand = start(BrandImageActivity.class, new Intent().putExtra("model", room), SetupLiveRoomFlowFirstActivity.class);
        pick(brand, row(brand, R.id.recycler, 0).findViewById(R.id.imageV), picture("ad.jpg"));
        // Pointing the OSS endpoint at port 1 on the loopback address makes the upload connection
        // fail, which must show 上传失败 and leave the screen open.
        ApiUrls.ossEndpoint = "http://127.0.0.1:1";

        row(brand, R.id.recycler, 3).findViewById(R.id.submit).performClick();
        idleUntil(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        assertFalse(brand.isFinishing());
    }

    @Test
    public void picturesAlreadyStoredAreKeptWithoutUploading() throws Exception {
        login("13800000001");
        LiveRoomModel room = new LiveRoomModel();
        room.isBrandImage = 1;
        room.minImg = "imgs/live/watermark/1.jpg";
        BrandImageActivity brand = start(BrandImageActivity.class, new Intent().putExtra("model", room), SetupLiveRoomFlowFirstActivity.class);

        LiveRoomModel back = submit(brand);
        // This wait gives a failure toast the chance to appear; the test relies on it ending
        // without one, which the second assertion then checks.
        idleUntil(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));

        // The stored key comes back unchanged, since nothing new was picked for it.
        assertEquals("imgs/live/watermark/1.jpg", back.minImg);
        assertNotEquals("上传失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sponsorAddedIsReturnedWithItsLink() throws Exception {
        login("13800000001");
        LiveRoomModel room = new LiveRoomModel();
        room.isBrandImage = 1;
        BrandImageActivity brand = start(BrandImageActivity.class, new Intent().putExtra("model", room), SetupLiveRoomFlowFirstActivity.class);
        Uri logo = picture("logo.jpg");
        List<Integer> inserted = new ArrayList<>();
        ((RecyclerView) brand.findViewById(R.id.recycler)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start);
            }
        });

        // Row 1 holds the add button; the new sponsor row at index 2 is then filled like the top
        // ad, with a picture and a link.
        row(brand, R.id.recycler, 1).findViewById(R.id.add_layout).performClick();
        idle();
        assertEquals(Arrays.asList(2), inserted);
        pick(brand, row(brand, R.id.recycler, 2).findViewById(R.id.imageV), logo);
        type(row(brand, R.id.recycler, 2), R.id.editText, "https://b.example/");
        LiveRoomModel back = submit(brand);

        // Exactly one sponsor comes back, carrying the typed link and the uploaded logo's key.
        assertEquals(1, back.Sponsors.size());
        assertEquals("https://b.example/", back.Sponsors.get(0).getUrl());
        idleUntil(() -> stored(back.Sponsors.get(0).getImg()) != null);
        assertArrayEquals(bytes(logo), stored(back.Sponsors.get(0).getImg()));
    }
}
