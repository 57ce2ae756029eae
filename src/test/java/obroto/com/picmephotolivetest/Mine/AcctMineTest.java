/*
 * Exercises the "mine" screen and its wallet pages for a signed-up, logged-in user. open() stores
 * the login and starts MineActivity, and page() switches the view pager to a fragment's page and
 * returns that fragment's view. Tests then click controls and check which screen each one starts.
 * Accounts and orders are created on the server through signUp, order and call before the screen
 * opens, so lists load real server rows. NoWeChat records the payment requests given to the WeChat
 * API, and standard output is captured to read what the other payment path logs.
 */
package obroto.com.picmephotolivetest.Mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import obroto.com.picmephotolivetest.AcctTest;
import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.Activity.InvitationCodeActivity;
import obroto.com.picmephotolivetest.LogingRegister.LogingRegisterActivity;
import obroto.com.picmephotolivetest.Mine.wallet.BrokerageFragment;
import obroto.com.picmephotolivetest.Mine.wallet.ConsumeRecordFragment;
import obroto.com.picmephotolivetest.Mine.wallet.RewardFragment;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Service.ServiceActivity;

public class AcctMineTest extends AcctTest {

    private MineActivity open(JSONObject user) throws Exception {
        // The login is stored before the activity is built, so its first load sees the user.
        storeLogin(user);
        return Robolectric.buildActivity(MineActivity.class).setup().get();
    }

    /** The pager's page, once the pager has built it. */
    private static View page(MineActivity mine, Class<?> fragment) {
        ViewPager pager = mine.findViewById(R.id.vp_main_content);
        for (int i = 0; i < pager.getAdapter().getCount(); i++)
            if (fragment.isInstance(((FragmentPagerAdapter) pager.getAdapter()).getItem(i))) pager.setCurrentItem(i);
        // Idling lets the pager attach that page's fragment and create its view.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : mine.getSupportFragmentManager().getFragments())
            if (fragment.isInstance(f)) return f.getView();
        return null;
    }

    @Test
    public void showsTheUserAndSwitchesTabs() throws Exception {
        JSONObject user = signUp("13800138000");
        MineActivity mine = open(user);
        // The id is zero-padded to six digits, so id 42 shows as "000042".
        assertEquals(String.format("%06d", user.getInt("id")), ((TextView) mine.findViewById(R.id.userId)).getText().toString());
        // The first four and last four digits stay and the middle three are masked: 13800138000
        // becomes 1380***8000.
        assertEquals("1380***8000", ((TextView) mine.findViewById(R.id.userName)).getText().toString());

        // tab_2 starts ServiceActivity and finishes this screen.
        mine.findViewById(R.id.tab_2).performClick();
        assertEquals(ServiceActivity.class.getName(), started(nextStarted()));
        assertTrue(mine.isFinishing());
    }

    @Test
    public void logsOut() throws Exception {
        MineActivity mine = open(signUp("13800138000"));
        mine.findViewById(R.id.outLine).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button leaves the login in place.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).contains("userId"));
        mine.findViewById(R.id.outLine).performClick();
        confirm = ShadowAlertDialog.getLatestAlertDialog();
        // In this dialog the negative button carries "确定", and it is the one that logs out.
        assertEquals("确定", confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).contains("userId"));
        Intent next = nextStarted();
        assertEquals(LogingRegisterActivity.class.getName(), started(next));
        // The login screen is started with FLAG_ACTIVITY_CLEAR_TOP, checked as a bit within the
        // flags.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void walletTabsOpenTheirScreens() throws Exception {
        MineActivity mine = open(signUp("13800138000"));
        page(mine, RewardFragment.class).findViewById(R.id.reward_text).performClick();
        assertEquals(InvitationCodeActivity.class.getName(), started(nextStarted()));
        View business = page(mine, BrokerageFragment.class);
        // service_buttom_1 opens the brokerage detail screen and service_buttom_3 the room
        // statistics screen.
        business.findViewById(R.id.service_buttom_1).performClick();
        assertEquals(BrokerageDetailActivity.class.getName(), started(nextStarted()));
        business.findViewById(R.id.service_buttom_3).performClick();
        assertEquals(DataOfLiveroomActivity.class.getName(), started(nextStarted()));
    }

    /** WeChat is not installed here: the API keeps the request it is sent and reports it not sent. */
    @Implements(WXAPIFactory.class)
    public static class NoWeChat {
        /**
         * Static and shared across tests, so the payment test clears it before the click it
         * checks.
         */
        static final List<BaseReq> sent = new ArrayList<>();

        @Implementation
        protected static IWXAPI createWXAPI(Context context, String appId, boolean check) {
            // A dynamic proxy implements IWXAPI: sendReq records its request, methods returning
            // boolean answer false, and every other method returns null.
            return (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
                if (method.getName().equals("sendReq")) sent.add((BaseReq) args[0]);
                return method.getReturnType() == boolean.class ? false : null;
            });
        }
    }

    @Test
    @Config(shadows = NoWeChat.class)
    public void listsOrdersAndHandsAnUnpaidOneToThePaymentApps() throws Exception {
        JSONObject user = signUp("13800138000");
        // One order is created directly with orderType 0 and then marked paid; the other comes
        // from order() and stays unpaid.
        String paid = call("liveApi/busiData/creareConsumeRecord", "userId", user.getString("id"), "money", "2300",
                "orderType", "0").getJSONObject("data").getString("no"), unpaid = order(user, "4800");
        server.markPaid(paid); // a room's order, whose row reads its payItems, which this one lacks
        MineActivity mine = open(user);
        RecyclerView list = page(mine, ConsumeRecordFragment.class).findViewById(R.id.recycle);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        // measure(0, 0) passes unspecified sizes; laying out 4000 pixels tall binds both rows, so
        // findViewByPosition finds each of them.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        View newest = list.getLayoutManager().findViewByPosition(0);
        // The unpaid order, created last, sits at position 0, so the list is newest first.
        assertEquals(unpaid, ((TextView) newest.findViewById(R.id.order_number)).getText().toString());
        assertEquals("4800", ((TextView) newest.findViewById(R.id.price)).getText().toString());
        assertEquals(View.VISIBLE, newest.findViewById(R.id.pay_btn).getVisibility());
        // Only the unpaid row shows its pay button; the paid row keeps the button's space as
        // INVISIBLE.
        assertEquals(View.INVISIBLE, list.getLayoutManager().findViewByPosition(1).findViewById(R.id.pay_btn).getVisibility());

        NoWeChat.sent.clear();
        newest.findViewById(R.id.pay_btn).performClick();
        // The pay button opens a popup held in the adapter's popupWindow field, which is reached
        // by reflection.
        PopupWindow popup = ReflectionHelpers.getField(list.getAdapter(), "popupWindow");
        popup.getContentView().findViewById(R.id.menu_item1).performClick();
        idleUntil(() -> !NoWeChat.sent.isEmpty());
        // menu_item1 hands a PayReq to the WeChat API; its appId must equal the server's wxAppId
        // gateway value.
        PayReq wx = (PayReq) NoWeChat.sent.get(0);
        assertEquals(server.gateways.get("wxAppId"), wx.appId);
        assertEquals("Sign=WXPay", wx.packageValue);

        // the Alipay SDK (which Robolectric cannot shadow) is handed the order string on a thread; the app logs both
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard output is swapped for an auto-flushing UTF-8 stream and put back in finally, so
        // a timeout cannot leave it redirected.
        PrintStream out = System.out;
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            newest.findViewById(R.id.pay_btn).performClick();
            popup = ReflectionHelpers.getField(list.getAdapter(), "popupWindow");
            popup.getContentView().findViewById(R.id.menu_item2).performClick();
            idleUntil(() -> log.toString().contains("resultStatus"));
        } finally {
            System.setOut(out);
        }
        // URL-decoding the log lets the order string's JSON be matched as plain text.
        String text = URLDecoder.decode(log.toString("UTF-8"), "UTF-8");
        // The order string carries the unpaid order number and its amount as a decimal, so 4800
        // becomes "4800.0".
        assertTrue(text, text.contains("\"out_trade_no\":\"" + unpaid + "\",\"total_amount\":\"4800.0\""));
        assertFalse(text, text.contains("resultStatus=9000"));
        // The server's query still reports the order as unpaid.
        assertEquals("订单未支付", call("api/pay/ali/query", "orderNo", unpaid).getString("ret_msg"));
    }

    @Test
    public void ordersPageOnScrollAndRefreshFromTheFirstPage() throws Exception {
        JSONObject user = signUp("13800138000");
        // Twelve orders priced "1" to "12", created in that order.
        for (int i = 1; i <= 12; i++) order(user, String.valueOf(i));
        MineActivity mine = open(user);
        View orders = page(mine, ConsumeRecordFragment.class);
        RecyclerView list = orders.findViewById(R.id.recycle);
        // The first load brings ten rows, so the twelve orders span two pages.
        idleUntil(() -> list.getAdapter().getItemCount() == 10);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 600);
        // Scrolling far past the end of the 600-pixel list reaches its bottom, which loads the
        // next page and brings the count to 12.
        list.scrollBy(0, 100000);
        idleUntil(() -> list.getAdapter().getItemCount() == 12);
        assertEquals(12, list.getAdapter().getItemCount());

        SwipeRefreshLayout refresh = orders.findViewById(R.id.down_refresh);
        // setRefreshing(true) only shows the spinner, so onRefresh is called on the fragment
        // directly to start the reload.
        refresh.setRefreshing(true);
        for (Fragment f : mine.getSupportFragmentManager().getFragments())
            if (f instanceof ConsumeRecordFragment) ((ConsumeRecordFragment) f).onRefresh();
        idleUntil(() -> !refresh.isRefreshing());
        // The refresh restarts from the first page: the count falls back to 10, and the newest
        // order, priced "12", comes first.
        assertEquals(10, list.getAdapter().getItemCount());
        list.scrollToPosition(0);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 600);
        assertEquals("12", ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.price)).getText().toString());
    }

    @Test
    public void aFailedOrdersRefreshStopsTheSpinnerAndSaysSo() throws Exception {
        MineActivity mine = open(signUp("13800138000"));
        SwipeRefreshLayout refresh = page(mine, ConsumeRecordFragment.class).findViewById(R.id.down_refresh);
        // The static base URL is moved to a local port, so the refresh request does not reach the
        // server.
        ApiUrls.baseUrl = "http://127.0.0.1:1/";
        refresh.setRefreshing(true);
        for (Fragment f : mine.getSupportFragmentManager().getFragments())
            if (f instanceof ConsumeRecordFragment) ((ConsumeRecordFragment) f).onRefresh();
        // The wait needs both a toast and a stopped spinner.
        idleUntil(() -> ShadowToast.getLatestToast() != null && !refresh.isRefreshing());
        assertFalse(refresh.isRefreshing());
        assertEquals("网络或服务器故障", ShadowToast.getTextOfLatestToast());
    }
}
