package obroto.com.picmephotolivetest.Activity.NewLiveroom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.R;

/** Brand images and the cover: picked from the gallery, uploaded to OSS, their keys handed back to the room. */
public class BrandImageTest extends EditorScreens {

    @Test
    public void topAdUploadedAndReturnedWithItsLink() throws Exception {
        login("13800000001");
        LiveRoomModel room = new LiveRoomModel();
        room.isBrandImage = 1;
        BrandImageActivity brand = start(BrandImageActivity.class, new Intent().putExtra("model", room), SetupLiveRoomFlowFirstActivity.class);
        Uri ad = picture("ad.jpg");

        pick(brand, row(brand, R.id.recycler, 0).findViewById(R.id.imageV), ad);
        type(row(brand, R.id.recycler, 0), R.id.editText, "https://shop.example/");
        row(brand, R.id.recycler, 3).findViewById(R.id.submit).performClick();

        assertEquals(1, shadowOf(brand).getResultCode());
        LiveRoomModel back = (LiveRoomModel) shadowOf(brand).getResultIntent().getSerializableExtra("model");
        assertEquals("https://shop.example/", back.getMinImgRedirectUrl());
        idleUntil(() -> stored(back.minImg) != null);
        assertArrayEquals(Files.readAllBytes(new File(ad.getPath()).toPath()), stored(back.minImg));
    }

    @Test
    public void coverUploadedAndItsKeyReachesTheRoom() throws Exception {
        login("13800000001");
        SetupLiveRoomFlowFirstActivity caller = setupScreen();
        ShadowActivity.IntentForResult started = open(caller, R.id.recycle, 9);
        UploadSingleImageActivity upload = start(UploadSingleImageActivity.class, started.intent, caller);
        Uri cover = picture("cover.jpg");

        pick(upload, upload.findViewById(R.id.image), cover);
        upload.findViewById(R.id.submit).performClick();
        idleUntil(upload::isFinishing);
        giveBack(caller, started, upload);

        assertEquals("imgs/live/watermark/cover.jpg", caller.roomModel.img);
        assertArrayEquals(Files.readAllBytes(new File(cover.getPath()).toPath()), stored(caller.roomModel.img));
    }
}
