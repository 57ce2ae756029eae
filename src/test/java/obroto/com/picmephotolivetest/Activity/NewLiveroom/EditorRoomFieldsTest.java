/*
 * Covers the room-setup sub-editors. Each test opens an editor from a numbered row of
 * SetupLiveRoomFlowFirstActivity, or starts it directly with a model. It fills the editor through
 * rows, dialogs and typed text, presses submit and checks what comes back. `open` captures the
 * intent the caller starts for a result, and `start` launches the editor with it. `giveBack`
 * delivers the editor's result to the caller, so the assertions read caller.roomModel as the setup
 * screen would hold it.
 */
package obroto.com.picmephotolivetest.Activity.NewLiveroom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.R;

/** The room-setup sub-editors, each opened from its row of the first setup step and handed back to it. */
public class EditorRoomFieldsTest extends EditorScreens {

    @Test
    public void addressPickedAndTypedReachesTheRoom() {
        SetupLiveRoomFlowFirstActivity caller = setupScreen();
        // Row 7 of the setup list is the address row.
        ShadowActivity.IntentForResult started = open(caller, R.id.recycle, 7);
        AddressEditActivity editor = start(AddressEditActivity.class, started.intent, caller);

        row(editor, R.id.recycle, 0).performClick();
        // The three wheel indexes pick province, city and district; region joins all three names,
        // while province keeps only the first.
        pickInDialog(1, 0, 1);
        type(row(editor, R.id.recycle, 1), R.id.editText, "人民路1号");
        editor.findViewById(R.id.submit).performClick();
        giveBack(caller, started, editor);

        assertEquals("上海市上海市徐汇区", caller.roomModel.region);
        assertEquals("上海市", caller.roomModel.province);
        assertEquals("人民路1号", caller.roomModel.address);
    }

    @Test
    public void activityTypeChosenReachesTheRoom() {
        SetupLiveRoomFlowFirstActivity caller = setupScreen();
        ShadowActivity.IntentForResult started = open(caller, R.id.recycle, 3);
        ChooseActivityTypeActivity chooser = start(ChooseActivityTypeActivity.class, started.intent, caller);

        // Choosing row 2 makes the model's type 2, so the type is the index of the chosen row.
        row(chooser, R.id.recycle, 2).performClick();
        chooser.findViewById(R.id.submit).performClick();
        giveBack(caller, started, chooser);

        assertEquals(2, caller.roomModel.type);
    }

    @Test
    public void storageTimeChosenReachesThePriceScreen() {
        LiveRoomModel room = new LiveRoomModel();
        // Options are separated by <split>, and each one is label=price; choosing row 1 hands back
        // flag 1, label 1年 and price 50, all from the second option.
        room.storeTimePriceStr = "30天=0<split>1年=50<split>3年=80";
        ChooseActivityTypeActivity chooser = start(ChooseActivityTypeActivity.class,
                new Intent().putExtra("model", room), SetupLiveRoomActivity.class);

        row(chooser, R.id.recycle, 1).performClick();
        chooser.findViewById(R.id.submit).performClick();

        Intent result = shadowOf(chooser).getResultIntent();
        assertEquals(1, shadowOf(chooser).getResultCode());
        assertEquals(1, result.getIntExtra("storeTimeFlag", 0));
        assertEquals("1年", result.getStringExtra("storeTime"));
        assertEquals("50", result.getStringExtra("storeTimePrice"));
    }

    @Test
    public void photographersChosenAreHandedBack() throws Exception {
        // Both users exist before the team link is saved with the manager's id and the member's
        // id.
        int member = login("13800000002");
        int me = login("13800000001");
        call("liveApi/team/save?managerUserId=" + me + "&memberUserId=" + member);
        LiveRoomModel room = new LiveRoomModel();
        ChooseTeamMenberActivity chooser = start(ChooseTeamMenberActivity.class,
                new Intent().putExtra("model", room), SetupLiveRoomActivity.class);
        // The chooser fills its list from the server, so the test polls until the adapter is set.
        idleUntil(() -> ((RecyclerView) chooser.findViewById(R.id.recycle)).getAdapter() != null);

        // Row 2 and then row 0 are ticked. The result lists the member before the manager, with
        // each id wrapped in commas: ids 5 and 7 would give ,5,7,.
        row(chooser, R.id.recycle, 2).findViewById(R.id.imageCover).performClick();
        row(chooser, R.id.recycle, 0).findViewById(R.id.imageCover).performClick();
        chooser.findViewById(R.id.rightText).performClick();

        assertEquals(1, shadowOf(chooser).getResultCode());
        assertEquals("," + member + "," + me + ",", shadowOf(chooser).getResultIntent().getStringExtra("photographeruseridstr"));
    }

    @Test
    public void tagsTypedReachTheRoom() {
        SetupLiveRoomFlowFirstActivity caller = setupScreen();
        ShadowActivity.IntentForResult started = open(caller, R.id.recycle, 11);
        DividedFlowActivity editor = start(DividedFlowActivity.class, started.intent, caller);

        type(row(editor, R.id.recycle, 0), R.id.editText, "签到");
        // The linearLayout click adds a second tag row, and idle lets the list draw it before
        // typing.
        editor.findViewById(R.id.linearLayout).performClick();
        idle();
        type(row(editor, R.id.recycle, 1), R.id.editText, "合影");
        editor.findViewById(R.id.submit).performClick();
        giveBack(caller, started, editor);

        assertEquals(2, caller.roomModel.tags.size());
        assertEquals("签到", caller.roomModel.tags.get(0).tagName);
        assertEquals("合影", caller.roomModel.tags.get(1).tagName);
    }

    @Test
    public void tagsTypedThenAMiddleOneDeletedKeepTheOthers() {
        SetupLiveRoomFlowFirstActivity caller = setupScreen();
        ShadowActivity.IntentForResult started = open(caller, R.id.recycle, 11);
        DividedFlowActivity editor = start(DividedFlowActivity.class, started.intent, caller);

        String[] typed = {"签到", "致辞", "合影"};
        for (int i = 0; i < typed.length; i++) {
            // Every tag after the first needs a new row first; the idle before typing makes sure
            // the row exists.
            if (i > 0) editor.findViewById(R.id.linearLayout).performClick();
            idle();
            type(row(editor, R.id.recycle, i), R.id.editText, typed[i]);
        }
        // Deleting the middle row must drop 致辞 and keep the other two in their order.
        row(editor, R.id.recycle, 1).findViewById(R.id.delete_imageV).performClick();
        idle();
        editor.findViewById(R.id.submit).performClick();
        giveBack(caller, started, editor);

        assertEquals(2, caller.roomModel.tags.size());
        assertEquals("签到", caller.roomModel.tags.get(0).tagName);
        assertEquals("合影", caller.roomModel.tags.get(1).tagName);
    }

    @Test
    public void dateGroupAndItsFlowReachTheRoom() {
        SetupLiveRoomFlowFirstActivity caller = setupScreen();
        ShadowActivity.IntentForResult started = open(caller, R.id.recycle, 10);
        DividedDateProgrammeActivity dates = start(DividedDateProgrammeActivity.class, started.intent, caller);

        // Row 1 adds a date group through the date dialog's default pick. The chosen day is read
        // back instead of being fixed, so the test does not depend on the current date.
        row(dates, R.id.recycle, 1).performClick();
        pickInDialog();
        String day = dates.liveRoom.flowDates.get(0);
        // Row 2 opens the flows of the new group. Their result goes to the date screen, and that
        // screen's result then reaches the setup screen, through two levels of giveBack.
        ShadowActivity.IntentForResult flowsStarted = open(dates, R.id.recycle, 2);
        DividedProgrammeActivity flows = start(DividedProgrammeActivity.class, flowsStarted.intent, dates);
        row(flows, R.id.recycle, 1).performClick();
        // The two time dialogs set the start and then the end, giving 09:30-11:45.
        pickInDialog(9, 30);
        pickInDialog(11, 45);
        type(row(flows, R.id.recycle, 2), R.id.editText, "签到");
        flows.findViewById(R.id.rightText).performClick();
        giveBack(dates, flowsStarted, flows);
        dates.findViewById(R.id.submit).performClick();
        giveBack(caller, started, dates);

        assertEquals(1, caller.roomModel.flows.size());
        assertEquals(day, caller.roomModel.flows.get(0).dayStr);
        assertEquals("09:30-11:45", caller.roomModel.flows.get(0).timeStr);
        assertEquals("签到", caller.roomModel.flows.get(0).name);
    }
}
