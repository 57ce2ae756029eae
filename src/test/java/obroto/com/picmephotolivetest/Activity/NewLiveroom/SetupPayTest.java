/*
 * Drives the pay screen against the local server and checks the server's record of each room, not
 * just what the screen shows. openPay saves a room through the save API to get its id and order
 * number, then builds the pay activity around that room. Each test picks a payment button and
 * submits; pausing and resuming the controller acts as the return from the payment app, after
 * which the screen asks for confirmation and queries the order. In these tests payState reads 0
 * until server.markPaid runs and 1 after it. signIn() must run first so that userId is set.
 */
package obroto.com.picmephotolivetest.Activity.NewLiveroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import obroto.com.picmephotolivetest.Activity.LiveRoomList;
import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.DialogUtil;

/** Paying for a room: the order stays unpaid until the gateway's notice (server.markPaid) arrives. */
public class SetupPayTest extends SetupFlowTest {

    @Test
    public void aWeChatPaymentIsUnpaidUntilTheGatewayMarksItPaid() throws Exception {
        signIn();
        // Registers WeChat's package before the pay screen is built, so the submit below can start
        // an activity in that package.
        installWeChat();
        ActivityController<SetupLiveRoomPayActivity> controller = openPay("秋季发布会");
        SetupLiveRoomPayActivity pay = controller.get();
        LiveRoomModel room = pay.roomModel;
        // Selects WeChat as the payment method that the following submit uses.
        pay.findViewById(R.id.weixinpayButton).performClick();

        pay.findViewById(R.id.submit).performClick();
        // The launch happens only after the order request returns, so the test idles until
        // something is started; peek leaves the intent for the next line to take.
        idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals("com.tencent.mm", shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());
        controller.pause().resume(); // back from WeChat without paying
        // Confirming the prompt makes the screen check the order; markPaid has not run yet, so
        // this ends in the failure dialog with payState still 0.
        clickInDialog("确定");
        idleUntil(() -> dialogShows("支付失败，请选择"));
        assertEquals(0, room(room.id).getInt("payState"));

        // Second attempt. The started WeChat intent is taken off the queue below, so the later
        // getNextStartedActivity sees only newer launches.
        clickInDialog("重新支付");
        pay.findViewById(R.id.submit).performClick();
        idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        shadowOf(app()).getNextStartedActivity();
        // The order is paid before the resume, so the check started by the next 确定 finds it paid
        // and shows the success dialog.
        server.markPaid(room.orderNo);
        controller.pause().resume();
        clickInDialog("确定");
        idleUntil(() -> dialogShows("支付成功，返回首页"));
        clickInDialog("确定");
        // The success dialog's 确定 starts the room list from the pay activity itself.
        assertEquals(LiveRoomList.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, room(room.id).getInt("payState"));
    }

    @Test
    public void anAlipayPaymentEndsInTheResultTheServerGives() throws Exception {
        signIn();
        // Two passes with different names, so each saves its own room and order: the first stays
        // unpaid and the second is paid.
        for (boolean paid : new boolean[]{false, true}) {
            SetupLiveRoomPayActivity pay = openPay(paid ? "冬季发布会" : "秋季发布会").get();
            pay.findViewById(R.id.alipayButton).performClick();
            pay.findViewById(R.id.submit).performClick();
            idleUntil(() -> dialogShows("查询订单")); // the Alipay SDK has answered, without paying
            // The progress dialog must already be closed when the order-query prompt appears.
            assertFalse(DialogUtil.isProgressShowing());
            // The order is paid between the SDK's answer and the query, so the query result alone
            // decides which dialog follows.
            if (paid) server.markPaid(pay.roomModel.orderNo);
            clickInDialog("确定");
            idleUntil(() -> dialogShows(paid ? "支付成功，返回首页" : "重新支付"));
            assertEquals(paid ? 1 : 0, room(pay.roomModel.id).getInt("payState"));
        }
        // The paid pass leaves the success dialog open. Its launch is read from the application's
        // record because each pass built its own activity.
        clickInDialog("确定");
        assertEquals(LiveRoomList.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anOrderThatCannotBeMadeClosesTheProgressWithAMessage() throws Exception {
        signIn();
        SetupLiveRoomPayActivity pay = openPay("秋季发布会").get();
        server.markPaid(pay.roomModel.orderNo); // the server makes no second order for it
        pay.findViewById(R.id.weixinpayButton).performClick();
        // The order is already paid, so a WeChat submit must end in a toast with the progress
        // dialog closed.
        submitUntilAToast(pay);
        ApiUrls.baseUrl = "http://127.0.0.1:1/"; // then no server answers
        submitUntilAToast(pay);
        // The Alipay path is checked against the same unreachable address.
        pay.findViewById(R.id.alipayButton).performClick();
        submitUntilAToast(pay);
    }

    /**
     * Counts toasts before the click and waits for a higher count, so a toast left from an earlier
     * submit cannot end the wait.
     */
    private static void submitUntilAToast(SetupLiveRoomPayActivity pay) throws Exception {
        int toasts = ShadowToast.shownToastCount();
        pay.findViewById(R.id.submit).performClick();
        idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertFalse(DialogUtil.isProgressShowing());
    }

    /** The pay screen for a new room of the signed-in user, as the charge screen hands it on. */
    private ActivityController<SetupLiveRoomPayActivity> openPay(String name) throws Exception {
        // The server's save gives the room id and the orderNo that the pay screen and markPaid
        // work with; the price is sent as the plain number 100.
        JSONObject saved = call("liveApi/live/save", "userId", "" + userId, "name", name, "price", "100").getJSONObject("data");
        LiveRoomModel room = new LiveRoomModel();
        room.id = saved.getInt("id");
        room.orderNo = saved.getString("orderNo");
        // The model's price is the display string with the ¥ sign, unlike the number sent to the
        // server.
        room.price = "¥100";
        room.name = name;
        room.userId = userId;
        // setup() runs create, start and resume; the controller is returned so a test can pause
        // and resume it later.
        return Robolectric.buildActivity(SetupLiveRoomPayActivity.class, new Intent().putExtra("roomModel", room)).setup();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The device's WeChat app, as far as the WeChat SDK looks for it before handing a payment over. */
    private static void installWeChat() {
        // Fills the package name on both the package and its application info, plus the meta-data
        // key that names a pay entry class.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        // Installs it into Robolectric's package manager, so lookups by that package name find it.
        shadowOf(app().getPackageManager()).installPackage(wechat);
    }
}
