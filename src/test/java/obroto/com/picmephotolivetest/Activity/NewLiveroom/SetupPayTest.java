package obroto.com.picmephotolivetest.Activity.NewLiveroom;

import static org.junit.Assert.assertEquals;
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

import obroto.com.picmephotolivetest.Activity.LiveRoomList;
import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.R;

/** Paying for a room: the order stays unpaid until the gateway's notice (server.markPaid) arrives. */
public class SetupPayTest extends SetupFlowTest {

    @Test
    public void aWeChatPaymentIsUnpaidUntilTheGatewayMarksItPaid() throws Exception {
        signIn();
        installWeChat();
        JSONObject saved = call("liveApi/live/save", "userId", "" + userId, "name", "秋季发布会", "price", "100").getJSONObject("data");
        LiveRoomModel room = new LiveRoomModel(); // as the charge screen hands it on
        room.id = saved.getInt("id");
        room.orderNo = saved.getString("orderNo");
        room.price = "¥100";
        room.name = "秋季发布会";
        room.userId = userId;
        ActivityController<SetupLiveRoomPayActivity> controller = Robolectric.buildActivity(SetupLiveRoomPayActivity.class,
                new Intent().putExtra("roomModel", room)).setup();
        SetupLiveRoomPayActivity pay = controller.get();
        pay.findViewById(R.id.weixinpayButton).performClick();

        pay.findViewById(R.id.submit).performClick();
        idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals("com.tencent.mm", shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());
        controller.pause().resume(); // back from WeChat without paying
        clickInDialog("确定");
        idleUntil(() -> dialogShows("支付失败，请选择"));
        assertEquals(0, room(room.id).getInt("payState"));

        clickInDialog("重新支付");
        pay.findViewById(R.id.submit).performClick();
        idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        shadowOf(app()).getNextStartedActivity();
        server.markPaid(room.orderNo);
        controller.pause().resume();
        clickInDialog("确定");
        idleUntil(() -> dialogShows("支付成功，返回首页"));
        clickInDialog("确定");
        assertEquals(LiveRoomList.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, room(room.id).getInt("payState"));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The device's WeChat app, as far as the WeChat SDK looks for it before handing a payment over. */
    private static void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(app().getPackageManager()).installPackage(wechat);
    }
}
