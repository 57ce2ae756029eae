/*
 * Tests that editing a room updates the same room. The test seeds a room on the server with a tag,
 * a token and print enabled, and marks its order paid. It reads the room back from
 * liveApi/live/list with Gson, as the room list would, and opens the first setup step with it
 * under "model". After renaming the room and passing unchanged through both steps, the charges
 * screen shows print as already paid with a ¥0 total. Saving must leave a single room on the
 * server, with the new name and every other seeded field kept.
 */
package obroto.com.picmephotolivetest.Activity.NewLiveroom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.DialogUtil;
import obroto.com.picmephotolivetest.adapter.SetupLiveRoomAdapter;

/** Editing a room from the room list: live/info fills the form, the save updates the same room. */
public class SetupEditRoomTest extends SetupFlowTest {

    @Test
    public void theSaveUpdatesTheRoomAndChargesNothingAlreadyPaid() throws Exception {
        signIn();
        String today = new SimpleDateFormat("yyyy-MM-dd 00:00:00").format(new Date());
        // The save call takes its parameters as key/value pairs, including one tag given as
        // "tagList[0].tagName".
        JSONObject saved = call("liveApi/live/save", "userId", "" + userId, "name", "旧名", "type", "2", "liveToken", "ab12cd34",
                "startTime", today, "endTime", today, "isNeedUpdateTag", "1", "tagList[0].tagName", "花絮",
                "isOpenPrint", "1", "price", "50").getJSONObject("data");
        // Marking the order paid is what makes the print add-on show as already paid later on.
        server.markPaid(saved.getString("orderNo"));
        JSONArray list = call("liveApi/live/list", "userId", "" + userId).getJSONObject("data").getJSONArray("result");
        LiveRoomModel listed = new Gson().fromJson(list.get(0).toString(), LiveRoomModel.class); // as the room list reads it

        SetupLiveRoomFlowFirstActivity first = Robolectric.buildActivity(SetupLiveRoomFlowFirstActivity.class,
                new Intent().putExtra("model", listed)).setup().get();
        // The first step loads the room's details while a progress dialog shows, so row 2 is read
        // only after that dialog is gone.
        idleUntil(() -> !DialogUtil.isProgressShowing());
        assertEquals("旧名", ((SetupLiveRoomAdapter.EditTextViewHolder) row(first, 2)).editText.getText().toString());
        ((SetupLiveRoomAdapter.EditTextViewHolder) row(first, 2)).editText.setText("新名");
        first.findViewById(R.id.submit).performClick();
        SetupLiveRoomFlowSecondActivity second = secondStep(delivered(shadowOf(first).getNextStartedActivity()));
        second.findViewById(R.id.submit).performClick();

        SetupLiveRoomActivity charges = Robolectric.buildActivity(SetupLiveRoomActivity.class,
                delivered(shadowOf(second).getNextStartedActivity())).setup().get();
        // The seeded price of 50 shows as paid, so nothing is added to the total.
        assertEquals("¥50(已付款)", ((TextView) row(charges, 1).itemView.findViewById(R.id.imagePrintPrice)).getText().toString());
        assertEquals("¥0", ((TextView) row(charges, 1).itemView.findViewById(R.id.totalPrice)).getText().toString());
        charges.findViewById(R.id.submit).performClick();
        idleUntil(() -> dialogShows("创建直播间成功"));

        // A totalCount of 1 shows that the save updated the room rather than adding a second one.
        assertEquals(1, call("liveApi/live/list", "userId", "" + userId).getJSONObject("data").getInt("totalCount"));
        JSONObject room = room(saved.getInt("id"));
        assertEquals("新名", room.getString("name"));
        // The type, token, tag, print flag and paid state all survive the edit unchanged.
        assertEquals(2, room.getInt("type"));
        assertEquals("ab12cd34", room.getString("liveToken"));
        assertEquals(1, room.getJSONArray("tags").length());
        assertEquals("花絮", room.getJSONArray("tags").getJSONObject(0).getString("tagName"));
        assertEquals(1, room.getInt("isOpenPrint"));
        assertEquals(1, room.getInt("payState"));
    }
}
