/*
 * Checks the service screen's navigation and the call-center actions through Robolectric's record
 * of started activities and the clipboard. The four entry buttons must start their screens in
 * order. The Mine tab must start the Mine screen and finish the service screen. The call center
 * must dial the support number and copy the support account.
 */
package obroto.com.picmephotolivetest.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import obroto.com.picmephotolivetest.Activity.Web.WebActivity;
import obroto.com.picmephotolivetest.Mine.MineActivity;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.SvcTest;

public class SvcServiceScreenTest extends SvcTest {

    @Test
    public void eachEntryOpensItsScreenAndTheMineTabLeavesForMine() {
        Activity service = Robolectric.setupActivity(ServiceActivity.class);
        int[] entries = {R.id.service_buttom_1, R.id.service_buttom_2, R.id.service_buttom_3, R.id.service_buttom_4};
        Class<?>[] screens = {LivePackageActivity.class, LivePartsActivity.class, WebActivity.class, CallCenterActivity.class};
        // getNextStartedActivity consumes one recorded intent per call, so each click is checked
        // against the intent it produced.
        for (int i = 0; i < entries.length; i++) {
            service.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
        }
        service.findViewById(R.id.tab_3).performClick();
        assertEquals(MineActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
        // The tab switch replaces the service screen instead of stacking on top of it.
        assertTrue(service.isFinishing());
    }

    @Test
    public void theCallCenterDialsAndCopiesTheSupportAccount() {
        Activity callCenter = Robolectric.setupActivity(CallCenterActivity.class);
        callCenter.findViewById(R.id.call_text).performClick();
        Intent dial = shadowOf(callCenter).getNextStartedActivity();
        // ACTION_DIAL only opens the dialer with the number filled in; it places no call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:00000000000", dial.getDataString());
        callCenter.findViewById(R.id.copy_text2).performClick();
        ClipboardManager clipboard = (ClipboardManager) callCenter.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is read back as the first item of the primary clip.
        assertEquals("support_account", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
