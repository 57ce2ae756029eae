/*
 * Tests the reservation-card screens against the test server. ReserveInformationListActivity lists
 * a user's cards and lets one be chosen for a room, and ReserveInformationActivity is the form
 * that creates or edits a card. Cards are made either through the form or directly with
 * liveApi/yuyue/save calls, and the results are checked through liveApi/yuyue/list. The list is
 * started with a LiveRoomModel whose id decides what choosing a card does: id 7 hands the card
 * back, while id 0 shows a toast and leaves yuyueId at 0. Saves, deletes, uploads and list loads
 * finish after the click, so each check waits with idle or idleUntil.
 */
package obroto.com.picmephotolivetest.Activity.NewLiveroom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.Model.ReserveInfomationModel;
import obroto.com.picmephotolivetest.R;

/** Reservation cards: made and edited in the form, listed, chosen for the room and deleted. */
public class ReserveInformationTest extends EditorScreens {

    /**
     * Returns the "data" array of the server's card list for this user, in the order the server
     * lists them.
     */
    private JSONArray cards(int userId) throws Exception {
        return call("liveApi/yuyue/list?userId=" + userId).getJSONArray("data");
    }

    /** A field of the user's first card on the server, "" while there is none. */
    private String first(int userId, String field) {
        // Any exception becomes "", including the one getJSONObject(0) throws on an empty array.
        // This lets wait conditions poll before the first card exists.
        try {
            return cards(userId).getJSONObject(0).getString(field);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Starts the list as if SetupLiveRoomFlowFirstActivity had opened it, with a room of the given
     * id. It returns only once the adapter holds at least one card, so callers save a card on the
     * server first.
     */
    private ReserveInformationListActivity list(int roomId) throws InterruptedException {
        LiveRoomModel room = new LiveRoomModel();
        room.id = roomId;
        ReserveInformationListActivity list = start(ReserveInformationListActivity.class,
                new Intent().putExtra("model", room), SetupLiveRoomFlowFirstActivity.class);
        RecyclerView cards = list.findViewById(R.id.recycle);
        idleUntil(() -> cards.getAdapter().getItemCount() > 0);
        return list;
    }

    @Test
    public void newCardSavedWithItsUploadedBanner() throws Exception {
        int me = login("13800000001");
        SetupLiveRoomFlowFirstActivity caller = setupScreen();
        // Clicking row 13 of the setup screen's list starts the card list for a result. That
        // intent starts the list, with the setup screen recorded as its caller.
        ReserveInformationListActivity list = start(ReserveInformationListActivity.class, open(caller, R.id.recycle, 13).intent, caller);
        list.findViewById(R.id.add_layout).performClick();
        ReserveInformationActivity form = start(ReserveInformationActivity.class, shadowOf(list).getNextStartedActivity(), list);
        Uri banner = picture("banner.jpg");

        // Row 0's image2 view is the banner picker. pick clicks it and answers the gallery request
        // with the picture's Uri.
        pick(form, row(form, R.id.recycle, 0).findViewById(R.id.image2), banner);
        // Form rows 2 to 6 take the name, tag (editText2), mobile, weixin and description,
        // matching the fields checked below.
        type(row(form, R.id.recycle, 2), R.id.editText, "光影工作室");
        type(row(form, R.id.recycle, 3), R.id.editText2, "婚礼");
        type(row(form, R.id.recycle, 4), R.id.editText, "13900000000");
        type(row(form, R.id.recycle, 5), R.id.editText, "lightstudio");
        type(row(form, R.id.recycle, 6), R.id.content, "十年经验");
        form.findViewById(R.id.button_ok).performClick();
        // The card is saved asynchronously, so this waits until the server's first card has a
        // non-empty name.
        idleUntil(() -> !first(me, "name").isEmpty());

        JSONObject card = cards(me).getJSONObject(0);
        assertEquals("光影工作室", card.getString("name"));
        assertEquals("婚礼", card.getString("tag"));
        assertEquals("13900000000", card.getString("mobile"));
        assertEquals("lightstudio", card.getString("weixin"));
        assertEquals("十年经验", card.getString("description"));
        // The banner upload can finish after the card itself is saved, so this waits until the
        // stored key resolves to bytes. It then compares those bytes with the picked file.
        idleUntil(() -> stored(first(me, "bannerImage")) != null);
        assertArrayEquals(bytes(banner), stored(card.getString("bannerImage")));
    }

    @Test
    public void cardEditedFromTheListIsUpdated() throws Exception {
        int me = login("13800000001");
        // The card is seeded with the tags "x,y". Editing only its name must leave exactly one
        // card, and the tags must be unchanged.
        call("liveApi/yuyue/save?userId=" + me + "&name=A&tag=x,y&mobile=1");
        ReserveInformationListActivity list = list(0);

        row(list, R.id.recycle, 0).findViewById(R.id.edit_layout).performClick();
        ReserveInformationActivity form = start(ReserveInformationActivity.class, shadowOf(list).getNextStartedActivity(), list);
        type(row(form, R.id.recycle, 2), R.id.editText, "B");
        form.findViewById(R.id.button_ok).performClick();
        idleUntil(() -> first(me, "name").equals("B"));

        JSONArray cards = cards(me);
        assertEquals(1, cards.length());
        assertEquals("B", cards.getJSONObject(0).getString("name"));
        assertEquals("x,y", cards.getJSONObject(0).getString("tag"));
    }

    @Test
    public void cardChosenForTheRoomIsHandedBack() throws Exception {
        int me = login("13800000001");
        // This card's id is what choosing it must put into the room's yuyueId. The list is opened
        // for room 7, a room that exists.
        int id = call("liveApi/yuyue/save?userId=" + me + "&name=A").getJSONObject("data").getInt("id");
        ReserveInformationListActivity list = list(7);

        assertEquals("摄影师/机构名字：A", ((TextView) row(list, R.id.recycle, 0).findViewById(R.id.title)).getText().toString());
        row(list, R.id.recycle, 0).findViewById(R.id.select).performClick();
        // The result is delivered by the back press, not by a button, and carries result code 1.
        list.onBackPressed();

        assertEquals(1, shadowOf(list).getResultCode());
        assertEquals(Integer.valueOf(id), ((LiveRoomModel) shadowOf(list).getResultIntent().getSerializableExtra("model")).yuyueId);
    }

    @Test
    public void cardDeletedLeavesServerAndList() throws Exception {
        int me = login("13800000001");
        call("liveApi/yuyue/save?userId=" + me + "&name=A");
        ReserveInformationListActivity list = list(0);
        RecyclerView cards = list.findViewById(R.id.recycle);

        // A delete must empty both the adapter and the server's list.
        row(list, R.id.recycle, 0).findViewById(R.id.delete_layout).performClick();
        idleUntil(() -> cards.getAdapter().getItemCount() == 0);

        assertEquals(0, cards.getAdapter().getItemCount());
        assertEquals(0, cards(me).length());
    }

    @Test
    public void refreshStopsWhenTheServerRefusesTheList() throws Exception {
        // The list screen sends the stored login id, and the server refuses this one. The refusal
        // path must still clear the refresh indicator.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putInt("userId", 999).commit(); // unknown to the server
        ReserveInformationListActivity list = start(ReserveInformationListActivity.class,
                new Intent().putExtra("model", new LiveRoomModel()), SetupLiveRoomFlowFirstActivity.class);
        SwipeRefreshLayout refresh = list.findViewById(R.id.refresh_layout);
        refresh.setRefreshing(true); // the user's pull
        list.onRefresh();
        idleUntil(() -> !refresh.isRefreshing());
        assertFalse(refresh.isRefreshing());
    }

    /**
     * Starts the form for a new card: an empty ReserveInfomationModel under "RImodel", with the
     * list screen as caller.
     */
    private ReserveInformationActivity newCardForm() {
        return start(ReserveInformationActivity.class, new Intent().putExtra("RImodel", new ReserveInfomationModel()),
                ReserveInformationListActivity.class);
    }

    @Test
    public void tagAddedLeavesMobileAndWeixinInPlace() throws Exception {
        int me = login("13800000001");
        ReserveInformationActivity form = newCardForm();

        type(row(form, R.id.recycle, 3), R.id.editText2, "婚礼");
        type(row(form, R.id.recycle, 4), R.id.editText, "13900000000");
        type(row(form, R.id.recycle, 5), R.id.editText, "lightstudio");
        // The counter is held in a one-element array so that the anonymous observer can change it.
        int[] inserted = {0};
        ((RecyclerView) form.findViewById(R.id.recycle)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] += count;
            }
        });
        // Pressing add on the tag row must insert exactly one row, so the new tag field becomes
        // row 4 and mobile and weixin move down. The saved mobile and weixin show that the typed
        // values moved with their rows.
        row(form, R.id.recycle, 3).findViewById(R.id.add).performClick();
        idle();
        assertEquals(1, inserted[0]);
        type(row(form, R.id.recycle, 4), R.id.editText2, "写真");
        form.findViewById(R.id.button_ok).performClick();
        idleUntil(() -> !first(me, "tag").isEmpty());

        // Tags are saved joined by a comma, in row order.
        assertEquals("婚礼,写真", first(me, "tag"));
        assertEquals("13900000000", first(me, "mobile"));
        assertEquals("lightstudio", first(me, "weixin"));
    }

    @Test
    public void cardCannotBeChosenBeforeTheRoomExists() throws Exception {
        int me = login("13800000001");
        call("liveApi/yuyue/save?userId=" + me + "&name=A");
        ReserveInformationListActivity list = list(0);

        // In room 0, choosing a card and going back shows the toast. The result still carries a
        // model, with yuyueId left at 0.
        row(list, R.id.recycle, 0).findViewById(R.id.select).performClick();
        list.onBackPressed();

        assertEquals("直播间ID不存在，请新建完直播间再选择", ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(0), ((LiveRoomModel) shadowOf(list).getResultIntent().getSerializableExtra("model")).yuyueId);
    }
}
