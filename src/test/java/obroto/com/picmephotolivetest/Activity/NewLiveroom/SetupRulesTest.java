/*
 * Checks the rules of the room setup flow across its screens: what step 1 refuses, how step 2's
 * chosen tiers add up on the charges screen, a yearly package, a failed price load, saving twice,
 * and a tier picked on a detail screen. Each screen is built on its own with Robolectric. The test
 * carries it forward by passing the started intent through delivered(), which parcels it the way
 * the system would, and carries results back with receiveResult. Saved values are read back
 * through room() or the list APIs, so each test checks both the screen and the server's record.
 */
package obroto.com.picmephotolivetest.Activity.NewLiveroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.adapter.SetupLiveRoomAdapter;

/** The rules the setup flow rests on: what step 1 refuses, how the charges add up, a failed price load. */
public class SetupRulesTest extends SetupFlowTest {

    @Test
    public void stepOneRefusesABadNameAMissingTypeOrDateAndADateBeyondThirtyDays() throws Exception {
        SetupLiveRoomFlowFirstActivity first = Robolectric.buildActivity(SetupLiveRoomFlowFirstActivity.class).setup().get();
        // The name field is row 2 of step 1's list; row() lays the list out so this holder exists.
        SetupLiveRoomAdapter.EditTextViewHolder name = (SetupLiveRoomAdapter.EditTextViewHolder) row(first, 2);
        // An empty name gets this message, and so does the 16-character name below. The
        // 15-character name passes and moves the check on to the type.
        String badName = "请输入格式正确的直播名（不能有空格）小于15个字符";
        assertRefused(first, badName);
        name.editText.setText("一二三四五六七八九十一二三四五六");
        assertRefused(first, badName);
        name.editText.setText("一二三四五六七八九十一二三四五");
        assertRefused(first, "请选择活动类型");
        ((SetupLiveRoomAdapter.JumpItemViewHolder) row(first, 3)).root.performClick();
        // Answers the type screen with type 0 under request code 1, as the type picker would, so
        // the date becomes the next missing field.
        shadowOf(first).receiveResult(shadowOf(first).getNextStartedActivity(), 1, new Intent().putExtra("type", 0));
        assertRefused(first, "请选择直播日期");
        // Opens the date dialog from row 5 and turns its first wheel to the maximum, which puts
        // the date beyond the 30-day limit.
        row(first, 5).itemView.findViewById(R.id.title).performClick();
        NumberPicker year = firstWheel(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        year.setValue(year.getMaxValue());
        clickInDialog("确定");
        assertRefused(first, "直播开始时间请控制在30天内");
    }

    /**
     * Each refusal must show exactly this toast and start no activity.
     */
    private static void assertRefused(SetupLiveRoomFlowFirstActivity first, String toast) {
        first.findViewById(R.id.submit).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(first).getNextStartedActivity());
    }

    /**
     * Depth-first search for the first NumberPicker in the view tree; returns null when there is
     * none.
     */
    private static NumberPicker firstWheel(View view) {
        if (view instanceof NumberPicker) return (NumberPicker) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NumberPicker found = firstWheel(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void theChargesAddEachChosenTierAtTheServersPrice() throws Exception {
        signIn();
        SetupLiveRoomFlowFirstActivity first = Robolectric.buildActivity(SetupLiveRoomFlowFirstActivity.class).setup().get();
        // Steps 1 and 2 with the name 婚礼; secondStep returns once the price load has finished.
        SetupLiveRoomFlowSecondActivity second = secondStep(firstStep(first, "婚礼"));
        option(second, 0).group1Button1.performClick(); // print on
        option(second, 0).group1Button1.performClick(); // and off again
        option(second, 2).group1Button2.performClick(); // 2000 pictures: second tier, 80
        option(second, 6).group1Button1.performClick(); // video, 50
        option(second, 8).group2Button2.performClick(); // retouch 2 hours, 300
        option(second, 8).group2Button3.performClick(); // changed to 4 hours: third tier, 500
        second.findViewById(R.id.submit).performClick();

        // The charges screen receives step 2's intent after a parcel round trip, as a real start
        // would deliver it.
        SetupLiveRoomActivity charges = Robolectric.buildActivity(SetupLiveRoomActivity.class,
                delivered(shadowOf(second).getNextStartedActivity())).setup().get();
        // Row 1 of the charges list holds the price breakdown and the total.
        View prices = row(charges, 1).itemView;
        assertEquals("¥0", text(prices, R.id.imagePrintPrice));
        assertEquals("¥80", text(prices, R.id.PictureNumAddPrice));
        assertEquals("¥50", text(prices, R.id.VideoPrice));
        assertEquals("¥500", text(prices, R.id.BackRetouchPrice));
        // The total is the sum of the chosen tiers, 0 + 80 + 50 + 500 = 630. The 300 retouch tier
        // that was replaced is not counted.
        assertEquals("¥630", text(prices, R.id.totalPrice));
        charges.findViewById(R.id.submit).performClick();
        // Submitting saves the room and then starts the pay screen; the wait ends when that start
        // is recorded.
        idleUntil(() -> shadowOf(charges).peekNextStartedActivity() != null);
        LiveRoomModel paying = (LiveRoomModel) delivered(shadowOf(charges).getNextStartedActivity()).getSerializableExtra("roomModel");
        JSONObject room = room(paying.id);
        // The server keeps each option as its tier number (print off 0, pictures 2, video 1,
        // retouch 3) and the price as the plain total string.
        assertEquals(0, room.getInt("isOpenPrint"));
        assertEquals(2, room.getInt("isPictureNumAdd"));
        assertEquals(1, room.getInt("isOpenVideo"));
        assertEquals(3, room.getInt("isBackRetouch"));
        assertEquals("630", room.getString("price"));
    }

    @Test
    public void aYearlyPackageMakesTheRoomFreeWithNoOrder() throws Exception {
        signIn();
        // Buys a yearly package through the consume record API and marks its order paid, so the
        // user really holds it on the server.
        String packageOrder = call("liveApi/busiData/creareConsumeRecord", "userId", "" + userId, "money", "2300",
                "orderType", "1", "packageType", "1").getJSONObject("data").getString("no");
        server.markPaid(packageOrder);
        // Written before step 1 is built, so every screen of the flow is created with the package
        // flag already set.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putInt("rolePackageYearState", 1).commit(); // as the login stores it
        SetupLiveRoomFlowFirstActivity first = Robolectric.buildActivity(SetupLiveRoomFlowFirstActivity.class).setup().get();
        SetupLiveRoomFlowSecondActivity second = secondStep(firstStep(first, "年会"));
        // Turns print on so that the saved room can be checked for it below.
        option(second, 0).group1Button1.performClick();
        second.findViewById(R.id.submit).performClick();

        SetupLiveRoomActivity charges = Robolectric.buildActivity(SetupLiveRoomActivity.class,
                delivered(shadowOf(second).getNextStartedActivity())).setup().get();
        assertEquals("¥0", text(row(charges, 1).itemView, R.id.totalPrice));
        // With nothing to pay, the submit ends in the creation dialog instead of starting the pay
        // screen.
        charges.findViewById(R.id.submit).performClick();
        idleUntil(() -> dialogShows("创建直播间成功"));
        // No pay intent carries the room id here, so the room is read from this user's list.
        JSONObject room = call("liveApi/live/list", "userId", "" + userId).getJSONObject("data").getJSONArray("result").getJSONObject(0);
        // payState is 1 without any markPaid, so the package alone paid for the room.
        assertEquals(1, room.getInt("payState"));
        assertEquals(1, room.getInt("isOpenPrint"));
        // A single consume record means only the package's order exists and none was made for the
        // room.
        assertEquals(1, call("liveApi/consumeRecord/list", "userId", "" + userId).getJSONObject("data").getInt("totalCount"));
    }

    @Test
    public void aFailedPriceLoadOffersARetry() throws Exception {
        signIn();
        SetupLiveRoomFlowFirstActivity first = Robolectric.buildActivity(SetupLiveRoomFlowFirstActivity.class).setup().get();
        Intent toSecond = firstStep(first, "展会");
        // Stops the server after step 1, so step 2's price request fails.
        server.stop();
        // secondStep waits only until the progress dialog closes, which also happens on failure.
        SetupLiveRoomFlowSecondActivity second = secondStep(toSecond);
        idleUntil(() -> dialogShows("获取价格信息失败，请重试"));
        // Restarts the server and points the API base URL at its new address, so the retry can
        // reach it.
        server.start(0);
        server.pointApiUrls();
        clickInDialog("重试");
        // Waits until row 2 shows a loaded price and the error dialog is gone.
        idleUntil(() -> option(second, 2).priceText.getText().length() > 0 && !dialogShows("获取价格信息失败，请重试"));
        option(second, 3).group1Button2.performClick(); // 6 months: the loaded list's second id
        second.findViewById(R.id.submit).performClick();
        // Step 2 hands the room on in the extra named model.
        LiveRoomModel room = (LiveRoomModel) delivered(shadowOf(second).getNextStartedActivity()).getSerializableExtra("model");
        assertEquals(2, room.isLongTermStore);
    }

    @Test
    public void goingBackAfterTheSaveAndSavingAgainKeepsOneRoom() throws Exception {
        signIn();
        SetupLiveRoomFlowFirstActivity first = Robolectric.buildActivity(SetupLiveRoomFlowFirstActivity.class).setup().get();
        SetupLiveRoomFlowSecondActivity second = secondStep(firstStep(first, "讲座"));
        option(second, 0).group1Button1.performClick();
        // Two rounds of save, pay-screen start and back; after both, the server must still list
        // only one room.
        for (int save = 0; save < 2; save++) {
            second.findViewById(R.id.submit).performClick();
            Intent toCharges = shadowOf(second).getNextStartedActivity();
            SetupLiveRoomActivity charges = Robolectric.buildActivity(SetupLiveRoomActivity.class, delivered(toCharges)).setup().get();
            charges.findViewById(R.id.submit).performClick();
            // Waits for the pay screen's start, so the room is saved before going back.
            idleUntil(() -> shadowOf(charges).peekNextStartedActivity() != null);
            charges.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            assertFalse(charges.isFinishing()); // only the back key leaves
            charges.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // Feeds the charges screen's result, parcelled, back to step 2 as the system would, so
            // the second round saves with what came back.
            shadowOf(second).receiveResult(toCharges, shadowOf(charges).getResultCode(), delivered(shadowOf(charges).getResultIntent()));
        }
        JSONObject rooms = call("liveApi/live/list", "userId", "" + userId).getJSONObject("data");
        assertEquals(1, rooms.getInt("totalCount"));
        assertEquals("讲座", rooms.getJSONArray("result").getJSONObject(0).getString("name"));
    }

    @Test
    public void aTierChosenOnTheDetailScreenIsKeptByItsId() throws Exception {
        signIn();
        SetupLiveRoomFlowFirstActivity first = Robolectric.buildActivity(SetupLiveRoomFlowFirstActivity.class).setup().get();
        SetupLiveRoomFlowSecondActivity second = secondStep(firstStep(first, "音乐会"));
        // Tapping the body of row 2, not one of its buttons, opens that option's detail screen.
        option(second, 2).root.performClick();
        Intent detail = shadowOf(second).getNextStartedActivity();
        ImproveQualityActivity screen = Robolectric.buildActivity(ImproveQualityActivity.class, delivered(detail)).setup().get();
        // Picks the second option and confirms, which sets the result read below.
        screen.findViewById(R.id.option2).performClick();
        screen.findViewById(R.id.choose).performClick();
        shadowOf(second).receiveResult(detail, shadowOf(screen).getResultCode(), delivered(shadowOf(screen).getResultIntent()));
        // The row shows the chosen tier's price as the number followed by ¥.
        assertEquals("80 ¥", option(second, 2).priceText.getText().toString());
        second.findViewById(R.id.submit).performClick();
        LiveRoomModel room = (LiveRoomModel) delivered(shadowOf(second).getNextStartedActivity()).getSerializableExtra("model");
        // The model keeps the tier's id, 2, rather than its price.
        assertEquals(2, room.isPictureNumAdd);
    }

    /**
     * Casts the laid-out row to the radio-group holder used by step 2's option rows.
     */
    private static SetupLiveRoomAdapter.RadioGroupViewHolder option(SetupLiveRoomFlowSecondActivity second, int position) {
        return (SetupLiveRoomAdapter.RadioGroupViewHolder) row(second, position);
    }

    /**
     * Text of the TextView with this id inside a row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
