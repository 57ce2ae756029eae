/*
 * Checks two wallet detail screens against server data: the brokerage list of an inviter whose
 * invited user paid an order, and the paged room statistics list. laidOut waits until the adapter
 * holds the expected number of rows, then lays the list out at 1080 by 600 so its visible rows are
 * bound. text reads a TextView's text from a row.
 */
package obroto.com.picmephotolivetest.Mine;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import obroto.com.picmephotolivetest.AcctTest;
import obroto.com.picmephotolivetest.Activity.BindingAlipayAvtivity;
import obroto.com.picmephotolivetest.R;

public class AcctWalletTest extends AcctTest {

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static RecyclerView laidOut(Activity screen, int rows) throws Exception {
        RecyclerView list = screen.findViewById(R.id.recycle);
        idleUntil(() -> list.getAdapter().getItemCount() == rows);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 600);
        return list;
    }

    @Test
    public void showsTheBonusOfAnInvitedUsersPaidOrder() throws Exception {
        JSONObject inviter = signUp("13900139000");
        // The second account signs up with the first account's invitation code, which links the
        // two.
        JSONObject invited = signUp("13800138000", inviter.getString("selfInvitationCode"));
        server.markPaid(order(invited, "2300"));
        storeLogin(inviter);
        BrokerageDetailActivity screen = Robolectric.buildActivity(BrokerageDetailActivity.class).setup().get();
        // The paid order appears as the second of two rows.
        View row = laidOut(screen, 2).getLayoutManager().findViewByPosition(1);

        // An order of 2300 gives the inviter 230 waiting to be settled, a tenth, and nothing yet
        // in history.
        assertEquals("¥230", text(screen.getWindow().getDecorView(), R.id.wait_account));
        assertEquals("¥0", text(screen.getWindow().getDecorView(), R.id.history_account));
        assertEquals("费用： 230.0¥", text(row, R.id.price));
        assertEquals("编号：" + invited.getInt("id"), text(row, R.id.name));
        assertEquals("待结算", text(row, R.id.state_tv));

        // rightText opens the screen for binding a payout account.
        screen.findViewById(R.id.rightText).performClick();
        assertEquals(BindingAlipayAvtivity.class.getName(), started(nextStarted()));
    }

    @Test
    public void pagesThroughTheRoomsStatistics() throws Exception {
        JSONObject user = signUp("13800138000");
        // Twelve rooms named 直播1 to 直播12, created in that order.
        for (int i = 1; i <= 12; i++) call("liveApi/live/save", "userId", user.getString("id"), "name", "直播" + i);
        storeLogin(user);
        DataOfLiveroomActivity screen = Robolectric.buildActivity(DataOfLiveroomActivity.class).setup().get();
        RecyclerView list = laidOut(screen, 10);
        // The first page holds ten rooms, oldest first.
        assertEquals("直播1", text(list.getLayoutManager().findViewByPosition(0), R.id.name));

        list.scrollBy(0, 100000);
        idleUntil(() -> list.getAdapter().getItemCount() == 12);
        // After the second page loads, the list is scrolled to its last row and laid out again so
        // positions 10 and 11 are bound.
        list.scrollToPosition(11);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 600);
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("直播11", text(list.getLayoutManager().findViewByPosition(10), R.id.name));
        assertEquals("直播12", text(list.getLayoutManager().findViewByPosition(11), R.id.name));
    }
}
