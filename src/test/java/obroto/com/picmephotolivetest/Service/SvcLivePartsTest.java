/*
 * Tests the camera-parts order across two screens. The first test picks options on the parts
 * screen and replays the intent it starts into the pay screen. It adds a kit, fills the address
 * rows and the region picker, then checks the order the server stored. The second test starts the
 * pay screen directly with prepared extras; an incomplete address must give a toast and no order.
 * The helpers reach RecyclerView rows by adapter position, so each row must already be laid out
 * when they are called.
 */
package obroto.com.picmephotolivetest.Service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.SvcTest;

public class SvcLivePartsTest extends SvcTest {

    @Test
    public void buyingPartsOrdersTheChosenKitWithItsAddressAndHandsItToWeChat() throws Exception {
        int userId = signUp("13800000002");
        logIn(userId);
        Activity parts = Robolectric.setupActivity(LivePartsActivity.class);
        parts.findViewById(R.id.group_1_btn_2).performClick();
        parts.findViewById(R.id.group_2_btn_2).performClick();
        // With the second option in both groups chosen, the unit price reads 75 ¥.
        assertEquals("75 ¥", text(parts, R.id.price_text));
        parts.findViewById(R.id.pay_btn).performClick();
        // The parts screen does not pay by itself: it starts the pay screen, and that intent is
        // fed into a fresh activity so its extras carry the choice.
        Intent next = shadowOf(parts).getNextStartedActivity();

        Activity pay = Robolectric.buildActivity(LivePartsPayActivity.class, next).setup().get();
        assertEquals("Micro - Usb", text(pay, R.id.text1));
        pay.findViewById(R.id.btn_add).performClick();
        // Adding one kit doubles the total: 75 × 2 = 150. This matches cameraPartsNum 2 and money
        // 150 in the stored order.
        assertEquals("150 ¥", text(pay, R.id.price_text));
        RecyclerView form = pay.findViewById(R.id.recycle);
        // Rows by position: 0 is the name, 1 the phone and 3 the street. Row 2 is the region,
        // which is set only through its picker dialog.
        type(form, 0, "张三");
        type(form, 1, "13900000000");
        type(form, 3, "长安街1号");
        row(form, 2).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Confirming the picker with its default selection fills the region string that later
        // appears in the stored order.
        click(picker.getWindow().getDecorView(), "确定");
        pay.findViewById(R.id.pay_btn).performClick();
        idleUntil(() -> weChatAppId() != null);

        assertEquals(server.gateways.get("wxAppId"), weChatAppId());
        JSONObject order = orders(userId).getJSONObject(0);
        assertEquals(2, order.getInt("orderType"));
        // The second button in each group is stored as value 1.
        assertEquals(1, order.getInt("mobileInterface"));
        assertEquals(1, order.getInt("cameraInterface"));
        assertEquals(2, order.getInt("cameraPartsNum"));
        assertEquals("张三", order.getString("person"));
        assertEquals("13900000000", order.getString("phone"));
        assertEquals("长安街1号", order.getString("address"));
        assertEquals("北京市  北京市  东城区", order.getString("region"));
        assertEquals(150, order.getInt("money"));
        assertEquals(0, order.getInt("state"));
    }

    @Test
    public void theOrderNeedsTheWholeAddressAndAtLeastOneKit() throws Exception {
        int userId = signUp("13800000003");
        logIn(userId);
        // The extras carry what the parts screen sends, all as strings: the user id zero-padded to
        // six digits (42 becomes "000042"), the two option codes and the unit price.
        Intent start = new Intent().putExtra("userIdStr", String.format("%06d", userId))
                .putExtra("p1", "0").putExtra("p2", "2").putExtra("price", "110");
        Activity pay = Robolectric.buildActivity(LivePartsPayActivity.class, start).setup().get();
        // After reducing, the count reads 1 and the total equals the one-kit price of 110.
        pay.findViewById(R.id.btn_reduce).performClick();
        assertEquals("1", text(pay, R.id.text_number));
        assertEquals("110 ¥", text(pay, R.id.price_text));
        RecyclerView form = pay.findViewById(R.id.recycle);
        type(form, 0, "张三");
        type(form, 1, "13900000000");
        type(form, 3, "长安街1号");
        // The region row is never set, so paying must stop at a toast asking for complete
        // recipient details. The empty order list confirms that nothing reached the server.
        pay.findViewById(R.id.pay_btn).performClick();
        assertEquals("请完善收件信息", ShadowToast.getTextOfLatestToast());
        assertEquals(0, orders(userId).length());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so this throws
     * NullPointerException for such rows.
     */
    private static View row(RecyclerView form, int position) {
        return form.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Writes into the row's EditText directly, as if typed, without focusing it.
     */
    private static void type(RecyclerView form, int position, String text) {
        ((EditText) row(form, position).findViewById(R.id.editText)).setText(text);
    }

    /**
     * Depth-first search of the view tree for a Button whose text equals the word. A match returns
     * its performClick result, and a true result stops the search; with no match the result is
     * false.
     */
    private static boolean click(View view, String word) {
        if (view instanceof Button && word.equals(((Button) view).getText().toString())) return view.performClick();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (click(((ViewGroup) view).getChildAt(i), word)) return true;
        return false;
    }
}
