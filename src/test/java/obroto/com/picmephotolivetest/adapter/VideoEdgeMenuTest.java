package obroto.com.picmephotolivetest.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import obroto.com.picmephotolivetest.Activity.NewLiveroom.SetupLiveRoomFlowFirstActivity;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.StandInTest;

/** The side menu of the live-room list: the user's number, its entries and logging out. */
@Config(qualifiers = "w360dp-h1600dp")
public class VideoEdgeMenuTest extends StandInTest {

    private AppCompatActivity host;

    private RecyclerView menu(int userId, int loginType) {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putInt("userId", userId).putInt("logingType", loginType).commit();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(new EdgeMenuAdapter(host, loginType));
        host.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void menuShowsTheUserOpensANewRoomAndLogsOut() {
        RecyclerView list = menu(42, 0);
        assertEquals("000042", ((TextView) row(list, 0).findViewById(R.id.title)).getText().toString());

        row(list, 3).findViewById(R.id.cover).performClick();
        assertEquals(SetupLiveRoomFlowFirstActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        row(list, 8).findViewById(R.id.cover).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences login = host.getSharedPreferences("login", Context.MODE_PRIVATE);
        assertFalse(login.contains("userId"));
        assertTrue(host.isFinishing());
    }

    @Test
    public void liveTokenLoginCannotOpenRoomsRewardsOrData() {
        RecyclerView list = menu(42, 5);
        for (int position = 3; position <= 5; position++) {
            assertFalse(row(list, position).findViewById(R.id.cover).performClick());
        }
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
