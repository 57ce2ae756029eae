/*
 * Checks the room list's side menu for a user signed up and logged in through the local server.
 * openMenu opens the drawer holding the menu without animation and idles the main looper so its
 * rows are bound; row then fetches one row by adapter position. The first test dismisses the
 * invitation prompt, checks the user-number row, opens the entries and logs out. The second test
 * stores login type 5 and expects rows 3 to 5 to ignore clicks and start nothing.
 */
package obroto.com.picmephotolivetest.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import obroto.com.picmephotolivetest.Activity.LiveRoomList;
import obroto.com.picmephotolivetest.Activity.NewLiveroom.SetupLiveRoomFlowFirstActivity;
import obroto.com.picmephotolivetest.Activity.Web.WebActivity;
import obroto.com.picmephotolivetest.AcctTest;
import obroto.com.picmephotolivetest.R;

/** The room list's side menu: the user's number, its entries and logging out. */
@Config(qualifiers = "w360dp-h1600dp")
public class VideoEdgeMenuTest extends AcctTest {

    /** The list's side menu, opened from the left edge (as a swipe from it ends). */
    public static RecyclerView openMenu(LiveRoomList list) {
        // The cast relies on the menu's direct parent being the DrawerLayout.
        RecyclerView menu = list.findViewById(R.id.edge_menu);
        ((DrawerLayout) menu.getParent()).openDrawer(GravityCompat.START, false);
        // Opening without animation and idling once leaves the drawer fully open and its rows laid
        // out before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    public static View row(RecyclerView menu, int position) {
        // This throws for a row that is not laid out. The class's 1600 dp tall screen is what lets
        // rows up to 8 be reached here.
        return menu.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void menuShowsTheUserOpensItsScreensAndLogsOut() throws Exception {
        int userId = signUp("13800138000", "摄影师", true).getInt("id");
        LiveRoomList list = Robolectric.buildActivity(LiveRoomList.class).setup().get();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null); // the prompt to bind an invitation code
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        RecyclerView menu = openMenu(list);
        assertTrue(((DrawerLayout) menu.getParent()).isDrawerOpen(GravityCompat.START));
        // Row 0 shows the user id zero-padded to six digits, for example 42 as "000042".
        assertEquals(String.format("%06d", userId), ((TextView) row(menu, 0).findViewById(R.id.title)).getText().toString());

        // Row 3 starts the room setup flow, row 6 a web page and row 7 a dial intent, of which
        // only the tel scheme is checked.
        row(menu, 3).performClick();
        assertEquals(SetupLiveRoomFlowFirstActivity.class.getName(), started(nextStarted()));
        row(menu, 6).performClick();
        assertEquals(WebActivity.class.getName(), started(nextStarted()));
        row(menu, 7).performClick();
        Intent dial = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());

        row(menu, 8).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 确定
        shadowOf(Looper.getMainLooper()).idle();
        // Logging out removes userId from the login preferences and finishes the list screen.
        assertFalse(list.getSharedPreferences("login", Context.MODE_PRIVATE).contains("userId"));
        assertTrue(list.isFinishing());
    }

    @Test
    public void liveTokenLoginCannotOpenRoomsRewardsOrData() throws Exception {
        signUp("13800138000", "摄影师", true);
        // Login type 5 is written after sign-up and before the screen is built, so the screen
        // reads it during setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit().putInt("logingType", 5).commit();
        LiveRoomList list = Robolectric.buildActivity(LiveRoomList.class).setup().get();
        RecyclerView menu = openMenu(list);
        for (int position = 3; position <= 5; position++) {
            // performClick returns false when no click listener ran, so none of rows 3 to 5 reacts
            // under this login type.
            assertFalse(row(menu, position).performClick());
        }
        // None of the clicks started a screen.
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
