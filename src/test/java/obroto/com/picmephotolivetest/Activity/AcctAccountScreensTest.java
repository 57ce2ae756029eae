/*
 * Robolectric tests of the account screens. Each test creates users and orders through AcctTest's
 * HTTP helpers and stores a login. It then opens a screen directly or through a row of the room
 * list's side menu, fills fields and clicks buttons. Finally it checks the toasts, the activities
 * started and the user record read back from the server. Recycler rows are reached by waiting for
 * the expected item count and laying the list out at a fixed size, because findViewByPosition
 * finds only laid-out children.
 */
package obroto.com.picmephotolivetest.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import obroto.com.picmephotolivetest.AcctTest;
import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.Mine.BrokerageDetailActivity;
import obroto.com.picmephotolivetest.Mine.DataOfLiveroomActivity;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.DialogUtil;
import obroto.com.picmephotolivetest.adapter.VideoEdgeMenuTest;

public class AcctAccountScreensTest extends AcctTest {

    private static <T extends Activity> T open(Class<T> screen) {
        // setup() drives the activity through create, start and resume, so its views exist and its
        // first loads have begun before the test touches it.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** The screen that this activity started, as the system hands it over. */
    private static Activity openStarted() throws Exception {
        // nextStarted skips intents that name no component, such as the system permission screen.
        Intent intent = nextStarted();
        // The class is loaded from the started intent's component, and the activity is built with
        // that same intent so it sees the extras. If nothing was started, started returns null and
        // Class.forName throws.
        return Robolectric.buildActivity(Class.forName(started(intent)).asSubclass(Activity.class), intent).setup().get();
    }

    /** The screen that this row of the room list's side menu opens. */
    private static Activity fromMenu(int position) throws Exception {
        // The side menu lives on LiveRoomList; clicking the row starts a screen, which openStarted
        // then builds.
        VideoEdgeMenuTest.row(VideoEdgeMenuTest.openMenu(open(LiveRoomList.class)), position).performClick();
        return openStarted();
    }

    /** The list's row at this position, laid out once the list holds this many rows. */
    private static View row(Activity screen, int rows, int position) throws Exception {
        RecyclerView list = screen.findViewById(R.id.recycle);
        // The rows appear only once the screen's data arrives, so the item count is awaited before
        // any layout.
        idleUntil(() -> list.getAdapter().getItemCount() == rows);
        // measure(0, 0) passes UNSPECIFIED specs. The fixed 1080x4000 layout then gives the
        // children bounds, so findViewByPosition can return the few rows these tests use.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private JSONObject user(String id) throws Exception {
        // Reads the user back from the server, so assertions see what was actually stored rather
        // than the screen's copy.
        return call("api/user/getUser", "id", id).getJSONObject("data");
    }

    @Test
    public void bindsAnAlipayAccount() throws Exception {
        JSONObject me = signUp("13800138000");
        storeLogin(me);
        BindingAlipayAvtivity screen = open(BindingAlipayAvtivity.class);
        // The condition is never true, so idleUntil runs to its limit and lets the screen's
        // pending requests settle before the rows are read.
        idleUntil(() -> false);
        EditText account = row(screen, 2, 0).findViewById(R.id.editText);
        // A new user has no bound account, so the first row starts empty.
        assertEquals("", account.getText().toString());
        account.setText("wang@example.com");
        ((EditText) row(screen, 2, 1).findViewById(R.id.editText)).setText("王小");
        screen.findViewById(R.id.rightText).performClick();
        // Saving both fields finishes the screen, which is the signal that the request completed.
        idleUntil(screen::isFinishing);

        assertEquals("wang@example.com", user(me.getString("id")).getString("alipayAccount"));
        assertEquals("王小", user(me.getString("id")).getString("alipayUserName"));
        BindingAlipayAvtivity again = open(BindingAlipayAvtivity.class);
        idleUntil(() -> false);
        // A fresh screen pre-fills the stored account, which shows that it loads the saved value.
        assertEquals("wang@example.com", text(row(again, 2, 0), R.id.editText));
    }

    @Test
    public void showsConsumeDetailWithTheHistoryTotal() throws Exception {
        JSONObject me = signUp("13800138000");
        // One 2300 order is marked paid and a 4800 order stays unpaid. Only the paid one makes up
        // the history total of 2300.0, yet the list still shows the 4800 order at row 2.
        server.markPaid(order(me, "2300"));
        order(me, "4800");
        storeLogin(me);
        // Row 5 of the menu opens the data-statistics screen. Its first row then starts the
        // consume-detail screen, which openStarted builds.
        row(fromMenu(5), 3, 0).performClick(); // 业务数据, then its first row
        Activity screen = openStarted();
        assertEquals(ConsumeDetailActivity.class, screen.getClass());
        idleUntil(() -> false);

        assertEquals("历史消费：2300.0", text(row(screen, 4, 0), R.id.title11));
        assertEquals("-¥4800.0", text(row(screen, 4, 2), R.id.price));
        assertEquals("直播套餐", text(row(screen, 4, 3), R.id.name));
    }

    @Test
    public void dataStatisticsRowsOpenTheirScreens() throws Exception {
        // No login is stored here, since these rows only start screens and no data is checked.
        Activity screen = fromMenu(5); // 业务数据
        assertEquals(DataStatisActivity.class, screen.getClass());
        row(screen, 3, 0).performClick();
        // Each click is checked against the very next started intent, so the three rows must map
        // to the three screens in this order.
        assertEquals(ConsumeDetailActivity.class.getName(), started(nextStarted()));
        row(screen, 3, 1).performClick();
        assertEquals(DataOfLiveroomActivity.class.getName(), started(nextStarted()));
        row(screen, 3, 2).performClick();
        assertEquals(BrokerageDetailActivity.class.getName(), started(nextStarted()));
    }

    @Test
    public void rewardSystemLeadsToTheInvitationCode() throws Exception {
        Activity screen = fromMenu(4); // 奖励机制
        assertEquals(RewardSystemActivity.class, screen.getClass());
        screen.findViewById(R.id.rightText).performClick();
        assertEquals(InvitationCodeActivity.class.getName(), started(nextStarted()));
        // The back control finishes the screen itself rather than starting another one.
        screen.findViewById(R.id.goBack).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void showsCopiesAndBindsInvitationCodes() throws Exception {
        // Two users are created so that one has a foreign invitation code that the other can bind.
        JSONObject inviter = signUp("13900139000"), me = signUp("13800138000");
        storeLogin(me);
        InvitationCodeActivity screen = open(InvitationCodeActivity.class);
        idleUntil(() -> false);
        View codeRow = row(screen, 3, 0);
        assertEquals("个人邀请码:" + me.getString("selfInvitationCode"), text(codeRow, R.id.textView2));
        // Clicking this view puts the user's own code on the system clipboard.
        codeRow.findViewById(R.id.textView6).performClick();
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(me.getString("selfInvitationCode"), clip.getText().toString());

        // The submit control is visible because this user has not bound a code yet.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rightText).getVisibility());
        ((EditText) row(screen, 3, 2).findViewById(R.id.editText)).setText(inviter.getString("selfInvitationCode"));
        screen.findViewById(R.id.rightText).performClick();
        idleUntil(screen::isFinishing);
        // The server now records the inviter's code as the one this user used.
        assertEquals(inviter.getString("selfInvitationCode"), user(me.getString("id")).getString("usedInvitationCode"));
    }

    @Test
    public void refusesAnUnknownOrOwnInvitationCodeAndLocksABoundOne() throws Exception {
        JSONObject me = signUp("13800138000");
        storeLogin(me);
        InvitationCodeActivity screen = open(InvitationCodeActivity.class);
        idleUntil(() -> false);
        // Both an unknown code and the user's own code must be refused with the same toast.
        // ShadowToast.reset clears the toast so the next pass waits for a fresh one.
        for (String code : new String[]{"NOSUCH", me.getString("selfInvitationCode")}) {
            ((EditText) row(screen, 3, 2).findViewById(R.id.editText)).setText(code);
            screen.findViewById(R.id.rightText).performClick();
            idleUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals("邀请码无效", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        assertFalse(screen.isFinishing());
        // The field reads back as "null", so neither refused code was stored.
        assertEquals("null", user(me.getString("id")).getString("usedInvitationCode"));

        // A code given at sign-up is bound at registration. Opening the screen then shows it
        // pre-filled, the field disabled and the submit control invisible.
        JSONObject invited = signUp("13900139000", me.getString("selfInvitationCode"));
        storeLogin(invited);
        InvitationCodeActivity bound = open(InvitationCodeActivity.class);
        idleUntil(() -> false);
        EditText used = row(bound, 3, 2).findViewById(R.id.editText);
        assertEquals(me.getString("selfInvitationCode"), used.getText().toString());
        assertFalse(used.isEnabled());
        assertEquals(View.INVISIBLE, bound.findViewById(R.id.rightText).getVisibility());
    }

    @Test
    public void alipayBindingWantsBothFields() throws Exception {
        JSONObject me = signUp("13800138000");
        storeLogin(me);
        BindingAlipayAvtivity screen = open(BindingAlipayAvtivity.class);
        idleUntil(() -> false);
        screen.findViewById(R.id.rightText).performClick();
        // With both fields empty, the account is checked first; once the account is filled, the
        // name toast follows.
        assertEquals("请输入支付宝帐号", ShadowToast.getTextOfLatestToast());
        ((EditText) row(screen, 2, 0).findViewById(R.id.editText)).setText("wang@example.com");
        screen.findViewById(R.id.rightText).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        idleUntil(() -> false);
        // After idling, nothing has reached the server and the screen stays open.
        assertEquals("null", user(me.getString("id")).getString("alipayAccount"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void listsWhoseRequestFailsSayItAndLeaveNoSpinner() throws Exception {
        storeLogin(signUp("13800138000"));
        Activity data = fromMenu(5); // 业务数据: consume detail and room statistics
        // The base URL is changed only after the statistics screen is open, so only the list
        // screens' requests go to port 1 on loopback, where no server is expected to listen.
        ApiUrls.baseUrl = "http://127.0.0.1:1/";
        for (int position = 0; position < 2; position++) {
            ShadowToast.reset();
            row(data, 3, position).performClick();
            openStarted();
            // The wait ends only when the failure toast is shown and the progress dialog is gone;
            // the next assert confirms the dialog really closed.
            idleUntil(() -> ShadowToast.getLatestToast() != null && !DialogUtil.isProgressShowing());
            assertFalse("row " + position, DialogUtil.isProgressShowing());
            assertEquals("网络或服务器故障", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void listsWithNoStoredUserAskToLogInAgain() throws Exception {
        // No login was stored, so each list screen finds no user.
        Activity data = fromMenu(5); // 业务数据: consume detail and room statistics
        for (int position = 0; position < 2; position++) {
            ShadowToast.reset();
            row(data, 3, position).performClick();
            openStarted();
            // The toast is checked straight after the screen is built, with no idling, so it comes
            // from the screen's own setup.
            assertEquals("用户信息错误请重新登录", ShadowToast.getTextOfLatestToast());
        }
    }
}
