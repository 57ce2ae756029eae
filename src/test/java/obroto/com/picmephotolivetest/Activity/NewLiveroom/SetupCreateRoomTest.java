/*
 * Walks a new room through the whole setup flow by hand and then checks what the server stored. On
 * the first step, one row opens the description screen, whose result is fed back with
 * receiveResult. Another row's address screen is answered directly with an edited model, and the
 * guest-upload switch is turned on. The title is entered through firstStep, and the second step
 * selects the print and storage add-ons. The charges screen then submits. The test reads the room
 * id and order from the pay screen's intent and compares the server's room with everything
 * entered.
 */
package obroto.com.picmephotolivetest.Activity.NewLiveroom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.adapter.SetupLiveRoomAdapter;

/** Creating a room: the three steps of the flow, then the save and the way to payment. */
public class SetupCreateRoomTest extends SetupFlowTest {

    @Test
    public void theServerHoldsTheRoomEnteredAndItsOrder() throws Exception {
        signIn();
        // Built with no "model" extra, which is the path for a room that does not exist yet.
        SetupLiveRoomFlowFirstActivity first = Robolectric.buildActivity(SetupLiveRoomFlowFirstActivity.class).setup().get();
        ((SetupLiveRoomAdapter.JumpItemViewHolder) row(first, 8)).root.performClick();
        // Row 8 opens the description screen. The intent it started both builds that screen and
        // serves as the request intent when its result is handed back.
        Intent describe = delivered(shadowOf(first).getNextStartedActivity());
        LiveDescribActivity describing = Robolectric.buildActivity(LiveDescribActivity.class, describe).setup().get();
        ((EditText) describing.findViewById(R.id.editText)).setText("新品发布，现场直播");
        describing.findViewById(R.id.submit).performClick();
        shadowOf(first).receiveResult(describe, shadowOf(describing).getResultCode(), delivered(shadowOf(describing).getResultIntent()));

        ((SetupLiveRoomAdapter.JumpItemViewHolder) row(first, 7)).root.performClick();
        Intent addressScreen = delivered(shadowOf(first).getNextStartedActivity());
        // The address screen is never run. The model it was given is filled in and returned with
        // result code 1, as that screen would return it.
        LiveRoomModel located = (LiveRoomModel) addressScreen.getSerializableExtra("model"); // as the address screen returns it
        located.province = "广东省";
        located.city = "深圳市";
        located.region = "广东省 深圳市 南山区";
        located.address = "科技园1号";
        shadowOf(first).receiveResult(addressScreen, 1, delivered(new Intent().putExtra("model", located)));
        row(first, 14).itemView.findViewById(R.id.swich).performClick(); // guests may upload
        SetupLiveRoomFlowSecondActivity second = secondStep(firstStep(first, "春季发布会"));
        ((SetupLiveRoomAdapter.RadioGroupViewHolder) row(second, 0)).group1Button1.performClick(); // print, 50
        ((SetupLiveRoomAdapter.RadioGroupViewHolder) row(second, 3)).group1Button1.performClick(); // storage, first tier 50
        // The two add-ons at 50 each make up the ¥100 total shown next.
        second.findViewById(R.id.submit).performClick();

        SetupLiveRoomActivity charges = Robolectric.buildActivity(SetupLiveRoomActivity.class,
                delivered(shadowOf(second).getNextStartedActivity())).setup().get();
        assertEquals("¥100", ((TextView) row(charges, 1).itemView.findViewById(R.id.totalPrice)).getText().toString());
        charges.findViewById(R.id.submit).performClick();
        // The submit saves the room before moving on, so this waits until the next screen has been
        // started.
        idleUntil(() -> shadowOf(charges).peekNextStartedActivity() != null);

        Intent pay = delivered(shadowOf(charges).getNextStartedActivity());
        assertEquals(SetupLiveRoomPayActivity.class.getName(), pay.getComponent().getClassName());
        LiveRoomModel paying = (LiveRoomModel) pay.getSerializableExtra("roomModel");
        // The stored room is looked up by the id carried in the pay intent's roomModel.
        JSONObject room = room(paying.id);
        assertEquals("春季发布会", room.getString("name"));
        assertEquals(5, room.getInt("type"));
        assertEquals("新品发布，现场直播", room.getString("description"));
        // No date was entered, yet the start time is stored as today at midnight.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd 00:00:00").format(new Date()), room.getString("startTimeStr"));
        assertEquals(userId, room.getInt("userId"));
        assertEquals("广东省 深圳市 南山区", room.getString("region"));
        assertEquals("科技园1号", room.getString("address"));
        assertEquals("深圳市", room.getString("city"));
        assertEquals(1, room.getInt("guestUploadEnable"));
        assertEquals(1, room.getInt("isOpenPrint"));
        assertEquals(1, room.getInt("isLongTermStore"));
        // The room stays unpaid (payState 0), and the order number and price in the pay intent
        // must match the server's.
        assertEquals(0, room.getInt("payState"));
        assertEquals(room.getString("orderNo"), paying.orderNo);
        assertEquals("¥100", paying.price);
    }
}
