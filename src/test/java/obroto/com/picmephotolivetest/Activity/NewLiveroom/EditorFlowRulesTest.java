/*
 * Checks the rules of the date-group and flow editors. Each test starts an editor on a hand-built
 * LiveRoomModel, clicks rows and reads the model or row text it produces. `flow` builds a
 * FlowModel from a day, a time range and a name. `dateGroups` opens the date-group screen as if
 * launched from the first setup step.
 */
package obroto.com.picmephotolivetest.Activity.NewLiveroom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

import obroto.com.picmephotolivetest.Model.FlowModel;
import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.R;

/** The rules of the date-group and flow lists. */
public class EditorFlowRulesTest extends EditorScreens {

    private static FlowModel flow(String day, String time, String name) {
        FlowModel flow = new FlowModel();
        flow.dayStr = day;
        flow.timeStr = time;
        flow.name = name;
        return flow;
    }

    private static DividedDateProgrammeActivity dateGroups(LiveRoomModel room) {
        return start(DividedDateProgrammeActivity.class, new Intent().putExtra("roomModel", room), SetupLiveRoomFlowFirstActivity.class);
    }

    @Test
    public void deletedDateGroupTakesItsFlowsAlong() {
        LiveRoomModel room = new LiveRoomModel();
        room.flows.add(flow("2030-01-01", "09:00-10:00", "a"));
        room.flows.add(flow("2030-01-02", "09:00-10:00", "b"));
        DividedDateProgrammeActivity dates = dateGroups(room);

        // Row 0 is the first date group, and its rightText deletes it; the flow for that day must
        // go too, leaving only the 2030-01-02 flow named b.
        row(dates, R.id.recycle, 0).findViewById(R.id.rightText).performClick();
        idle();
        dates.findViewById(R.id.submit).performClick();

        LiveRoomModel back = (LiveRoomModel) shadowOf(dates).getResultIntent().getSerializableExtra("model");
        assertEquals(1, back.flows.size());
        assertEquals("b", back.flows.get(0).name);
    }

    @Test
    public void titleOfAnAddedGroupAddsNoOther() {
        DividedDateProgrammeActivity dates = dateGroups(new LiveRoomModel());

        // The same position is clicked twice; after the first click it holds the added group's
        // title, and clicking that title must not add a further group.
        row(dates, R.id.recycle, 3).performClick();
        idle();
        row(dates, R.id.recycle, 3).performClick();
        idle();

        assertEquals(2, dates.liveRoom.flowDates.size());
    }

    @Test
    public void secondFlowTimedBeforeTheFirstIsTimed() {
        LiveRoomModel room = new LiveRoomModel();
        room.flowDates.add("2030-01-01");
        // The existing flow has an empty time, so the new flow below cannot take its start from a
        // previous end.
        room.flows.add(flow("2030-01-01", "", "a"));
        DividedProgrammeActivity flows = start(DividedProgrammeActivity.class,
                new Intent().putExtra("model", room).putExtra("index", 0), DividedDateProgrammeActivity.class);

        // Row 3 adds a second flow after flow a; row 4 is the new flow's time row, and the two
        // dialogs set 10:00 and then 11:00.
        row(flows, R.id.recycle, 3).performClick();
        idle();
        row(flows, R.id.recycle, 4).performClick();
        pickInDialog(10, 0);
        pickInDialog(11, 0);

        assertEquals("10:00-11:00", ((TextView) row(flows, R.id.recycle, 4).findViewById(R.id.content)).getText().toString());
    }
}
