/*
 * Exercises the photographer-team screens against the test server. Users are signed up and linked
 * through direct API calls, the manager is logged in, and then the team list and the member search
 * screen are driven through their RecyclerViews. Both screens load asynchronously, so each check
 * is guarded by idleUntil together with row, which idles the main looper and returns null while
 * the wanted row is not yet bound. The search screen is opened from the intent the team list
 * started. The team list is paused and resumed so it reloads after a member is added.
 */
package obroto.com.picmephotolivetest.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.SvcTest;

public class SvcTeamTest extends SvcTest {

    @Test
    public void theTeamScreenListsTheMembersAndDeletesOne() throws Exception {
        // The third user is signed up with a name, which changes how its row is labelled.
        int manager = signUp("13800000010"), member = signUp("13800000011"), named = signUp("13800000012", "李四");
        call("liveApi/team/save", "managerUserId", "" + manager, "memberUserId", "" + member);
        call("liveApi/team/save", "managerUserId", "" + manager, "memberUserId", "" + named);
        logIn(manager);
        Activity team = Robolectric.setupActivity(SetupLiveTeamActivity.class);
        RecyclerView list = team.findViewById(R.id.recycle);
        // Row 3 exists only once the manager, both members and the trailing add row are bound.
        idleUntil(() -> list.getAdapter() != null && row(list, 3) != null);

        // %06d pads the id to six digits, so id 7 shows as 000007. The manager row shows no phone,
        // a member without a name shows id and phone, and the named member shows the name instead
        // of the id.
        assertEquals(String.format("(ID：%06d)", manager), text(row(list, 0), R.id.content));
        assertEquals(String.format("(ID：%06d)   13800000011", member), text(row(list, 1), R.id.content));
        assertEquals("(李四)   13800000012", text(row(list, 2), R.id.content));
        assertEquals("+添加摄影师", text(row(list, 3), R.id.title));
        // Tapping the cover image on a member row deletes that member; the list shrinks from 4 to
        // 3 rows and the named member moves up to row 1.
        row(list, 1).findViewById(R.id.imageCover).performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("(李四)   13800000012", text(row(list, 1), R.id.content));
        // The server must agree that only the named member remains.
        JSONArray left = call("liveApi/team/list", "userId", "" + manager).getJSONArray("data");
        assertEquals(1, left.length());
        assertEquals(named, left.getJSONObject(0).getInt("id"));
    }

    @Test
    public void theTeamScreenClosesWithoutALogin() {
        // Without a stored login the team screen finishes during setup.
        assertTrue(Robolectric.setupActivity(SetupLiveTeamActivity.class).isFinishing());
    }

    @Test
    public void aMemberFoundByPhoneIsAddedAndListed() throws Exception {
        int manager = signUp("13800000010"), member = signUp("13800000011");
        logIn(manager);
        // Kept as a controller so the screen can be paused and resumed later.
        ActivityController<SetupLiveTeamActivity> teamScreen = Robolectric.buildActivity(SetupLiveTeamActivity.class).setup();
        RecyclerView list = teamScreen.get().findViewById(R.id.recycle);
        idleUntil(() -> row(list, 1) != null);
        // With no members, row 1 is the add row, and tapping it starts the search screen.
        row(list, 1).performClick();
        Intent next = shadowOf(teamScreen.get()).getNextStartedActivity();

        // Built from the started intent so it receives whatever extras the team screen passed.
        Activity search = Robolectric.buildActivity(SearchTeamMenberActivity.class, next).setup().get();
        RecyclerView rows = search.findViewById(R.id.recycle);
        find(rows, "13800000011");
        // Rows 0 to 2 are the search form, and a found user appears at row 3.
        idleUntil(() -> row(rows, 3) != null);
        assertEquals(String.format("摄影师：%06d", member), text(row(rows, 3), R.id.title));
        row(rows, 3).performClick();
        // Picking the found user adds it and closes the search screen.
        idleUntil(search::isFinishing);

        // The pause-resume cycle makes the team list load again, showing the new member at row 1.
        teamScreen.pause().resume();
        idleUntil(() -> row(list, 2) != null);
        assertEquals(String.format("(ID：%06d)   13800000011", member), text(row(list, 1), R.id.content));
    }

    @Test
    public void theSearchRefusesABadPhoneAnUnknownUserAndOneself() throws Exception {
        int manager = signUp("13800000010");
        logIn(manager);
        Activity search = Robolectric.setupActivity(SearchTeamMenberActivity.class);
        RecyclerView rows = search.findViewById(R.id.recycle);
        // The toast is checked without idling, so this malformed number is refused synchronously.
        find(rows, "2380000001");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        find(rows, "13900000000");
        // A well-formed number with no account gives a not-found toast and leaves only the three
        // form rows.
        idleUntil(() -> "该用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, rows.getAdapter().getItemCount());
        find(rows, "13800000010");
        idleUntil(() -> row(rows, 3) != null);
        row(rows, 3).performClick();
        // Choosing one's own account is refused, and the search screen stays open.
        assertEquals("不能添加自己", ShadowToast.getTextOfLatestToast());
        assertTrue(!search.isFinishing());
    }

    /** Types the phone and taps search. */
    private static void find(RecyclerView rows, String phone) {
        ((EditText) row(rows, 0).findViewById(R.id.editText)).setText(phone);
        row(rows, 1).findViewById(R.id.textbtn).performClick();
    }

    private static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Returning null instead of throwing lets idleUntil keep polling until the row is bound.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
