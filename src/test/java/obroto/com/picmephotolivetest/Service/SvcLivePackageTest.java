/*
 * Drives the live-package screen end to end: a new user is signed up on the local server and
 * logged in on the device. The second package is chosen and paid. The test then waits for the app
 * to register with the WeChat SDK and reads back the single order the server stored, which must
 * still be unpaid.
 */
package obroto.com.picmephotolivetest.Service;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.SvcTest;

public class SvcLivePackageTest extends SvcTest {

    @Test
    public void buyingAPackageOrdersItAndHandsItToWeChatUnpaid() throws Exception {
        int userId = signUp("13800000001");
        logIn(userId);
        Activity screen = Robolectric.setupActivity(LivePackageActivity.class);
        screen.findViewById(R.id.package_type2_btn).performClick();
        assertEquals("4800 ¥", ((TextView) screen.findViewById(R.id.price_text)).getText().toString());
        screen.findViewById(R.id.pay_btn).performClick();
        // Payment starts from a network answer that arrives off the main thread, so the looper
        // keeps running until the registration broadcast shows up.
        idleUntil(() -> weChatAppId() != null);

        assertEquals(server.gateways.get("wxAppId"), weChatAppId());
        JSONObject order = orders(userId).getJSONObject(0);
        assertEquals(1, order.getInt("orderType"));
        // The package_type2 button is stored as packageType 1.
        assertEquals(1, order.getInt("packageType"));
        assertEquals(4800, order.getInt("money"));
        assertEquals(0, order.getInt("state"));
    }
}
