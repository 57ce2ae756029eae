/*
 * Tests ImproveQualityActivity, the screen for one paid add-on of a room being set up. Each test
 * builds the screen under Robolectric with an intent that carries a theme number, the server's
 * price list decoded into LiveDetailPriceModel, and two LiveRoomModel instances. The test then
 * taps a tier or the choose button and reads what the finished screen hands back: its result code
 * must equal the theme, and the "price" extra is the amount. The themes exercised are 0, 1, 3, 5,
 * 6 and 8. A missing theme or theme 9 closes the screen at once.
 */
package obroto.com.picmephotolivetest.Activity.NewLiveroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.URL;

import obroto.com.picmephotolivetest.Model.LiveDetailPriceModel;
import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.StandInTest;

/** One paid add-on of a room being set up: its price, its tiers, and the price handed back. */
public class QualityAddOnTest extends StandInTest {

    /** Opens the add-on screen as the setup screen's feature row does, with the server's prices. */
    private ImproveQualityActivity open(int theme, LiveRoomModel origin, LiveRoomModel model) throws Exception {
        // The prices are fetched again on every call to open, so values a test puts into
        // server.prices before opening are the ones the screen sees.
        String prices;
        try (InputStream in = new URL(server.url() + "liveApi/price/get?userId=1").openStream()) {
            // The "data" member is taken as text and decoded with Gson, giving the same
            // LiveDetailPriceModel the setup screen's feature row would pass along.
            prices = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getString("data");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImproveQualityActivity.class)
                .putExtra("theme", theme)
                .putExtra("priceModel", new Gson().fromJson(prices, LiveDetailPriceModel.class))
                .putExtra("originModel", origin)
                .putExtra("model", model);
        return Robolectric.buildActivity(ImproveQualityActivity.class, intent).setup().get();
    }

    /**
     * Before reading the price, this checks that the screen finished and that its result code
     * equals the theme. The -1 default makes a missing "price" extra distinct from the 0 that
     * switching an add-on off returns.
     */
    private static int returnedPrice(ImproveQualityActivity activity, int theme) {
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(theme, shadow.getResultCode());
        return shadow.getResultIntent().getIntExtra("price", -1);
    }

    private static String shown(ImproveQualityActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aMissingOrUnknownThemeClosesTheScreen() {
        // This intent carries no "theme" extra at all.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImproveQualityActivity.class);
        assertTrue(Robolectric.buildActivity(ImproveQualityActivity.class, intent).setup().get().isFinishing());
        // The same intent is reused with theme 9, which is outside the themes the screen accepts.
        intent.putExtra("theme", 9);
        assertTrue(Robolectric.buildActivity(ImproveQualityActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void storageAndRetouchTiersReturnTheTappedTiersPrice() throws Exception {
        // Theme 3 has storage tiers: tapping option3 shows 130¥ straight away, and confirming
        // returns 130.
        ImproveQualityActivity storage = open(3, new LiveRoomModel(), new LiveRoomModel());
        storage.findViewById(R.id.option3).performClick();
        assertEquals("130¥", shown(storage, R.id.price));
        storage.findViewById(R.id.choose).performClick();
        assertEquals(130, returnedPrice(storage, 3));

        // Theme 8 has retouch tiers: option4 is worth 800.
        ImproveQualityActivity retouch = open(8, new LiveRoomModel(), new LiveRoomModel());
        retouch.findViewById(R.id.option4).performClick();
        retouch.findViewById(R.id.choose).performClick();
        assertEquals(800, returnedPrice(retouch, 8));
    }

    @Test
    public void confirmWithoutATierTakesTheFirstAndTheSavedTierAgainTurnsItOff() throws Exception {
        // When no tier has been tapped, confirming under theme 3 returns 50, the first tier's
        // price.
        ImproveQualityActivity untouched = open(3, new LiveRoomModel(), new LiveRoomModel());
        untouched.findViewById(R.id.choose).performClick();
        assertEquals(50, returnedPrice(untouched, 3));

        LiveRoomModel saved = new LiveRoomModel();
        // isBackRetouch = 2 marks tier 2 as already saved. The screen opens showing its price,
        // 300¥. Tapping that same tier switches the button to 取消, and confirming then returns 0,
        // which turns the add-on off.
        saved.isBackRetouch = 2;
        ImproveQualityActivity again = open(8, new LiveRoomModel(), saved);
        assertEquals("300¥", shown(again, R.id.price));
        again.findViewById(R.id.option2).performClick();
        assertEquals("取消", shown(again, R.id.choose));
        again.findViewById(R.id.choose).performClick();
        assertEquals(0, returnedPrice(again, 8));
    }

    @Test
    public void videoAlreadyOnOffersEditingItsVideos() throws Exception {
        LiveRoomModel room = new LiveRoomModel();
        // The same room is passed as both origin and model. With video already on, the button
        // reads 编辑, and clicking it starts EditUploadVideoActivity carrying room 41 instead of
        // finishing with a price.
        room.id = 41;
        room.isOpenVideo = 1;
        ImproveQualityActivity activity = open(6, room, room);
        assertEquals("编辑", shown(activity, R.id.choose));
        activity.findViewById(R.id.choose).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditUploadVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(41, ((LiveRoomModel) next.getSerializableExtra("model")).id);
    }

    @Test
    public void printQualityAndImageFunctionShowThePricesTheyAreChargedAt() throws Exception {
        // These prices are set before any screen opens. Theme 0 still shows 50¥ while theme 1
        // shows the 70 set here.
        server.prices.put("game", 60);
        server.prices.put("pictureQulityEnhance", 70);
        server.prices.put("imageFunction", 90);
        LiveRoomModel on = new LiveRoomModel();
        on.isOpenPrint = 1;
        on.isPictureQulityEnhance = 1;
        assertEquals("50¥", shown(open(0, on, on), R.id.price));
        assertEquals("70¥", shown(open(1, on, on), R.id.price));

        // Theme 5 uses fresh models, shows the imageFunction price of 90, and returns that same 90
        // on confirm.
        ImproveQualityActivity function = open(5, new LiveRoomModel(), new LiveRoomModel());
        assertEquals("90¥", shown(function, R.id.price));
        function.findViewById(R.id.choose).performClick();
        assertEquals(90, returnedPrice(function, 5));
    }
}
