/*
 * Checks that choosing connector types in the accessories screen updates both the choice row and
 * the parts row. Row 1 of the RecyclerView holds the choices and row 2 the parts. row scrolls a
 * position into view and lets the main looper run briefly so the row is bound. image reads back
 * the drawable resource an ImageView was created from, so assertions compare resource ids rather
 * than bitmaps.
 */
package obroto.com.picmephotolivetest.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.SvcTest;

public class SvcBuyAccessoriesTest extends SvcTest {

    @Test
    public void choosingConnectorsShowsTheMatchingParts() {
        Activity screen = Robolectric.setupActivity(BuyAccessoriesActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycle);
        // Each tap switches that choice to its selected drawable.
        row(list, 1).findViewById(R.id.img2).performClick();
        row(list, 1).findViewById(R.id.img4).performClick();
        row(list, 1).findViewById(R.id.img7).performClick();

        assertEquals(R.drawable.access_btn1_s, image(row(list, 1), R.id.img2));
        assertEquals(R.drawable.access_btn3_s, image(row(list, 1), R.id.img4));
        // Row 2 is fetched after the taps so it reflects the current choices.
        View parts = row(list, 2);
        assertEquals(R.drawable.access_micro_otg, image(parts, R.id.img3));
        assertEquals(R.drawable.access_usb5pin_otg, image(parts, R.id.img4));
        assertEquals(R.drawable.access_usb5pin_all_micro, image(parts, R.id.img5));
        assertEquals(View.VISIBLE, parts.findViewById(R.id.img2).getVisibility());
        // For this combination img6 is hidden while img2 stays visible.
        assertEquals(View.INVISIBLE, parts.findViewById(R.id.img6).getVisibility());
    }

    @Test
    public void theFifthInterfaceShowsItsOwnParts() {
        Activity screen = Robolectric.setupActivity(BuyAccessoriesActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycle);
        row(list, 1).findViewById(R.id.img5).performClick();

        assertEquals(R.drawable.access_btn4_s, image(row(list, 1), R.id.img5));
        View parts = row(list, 2);
        assertEquals(R.drawable.access_typec_otg, image(parts, R.id.img3));
        assertEquals(R.drawable.access_usb8pin_otg, image(parts, R.id.img4));
        assertEquals(R.drawable.access_usb8pin_all_typec, image(parts, R.id.img5));
        // Adding the img2 choice to img5 changes the fifth part picture, so that picture depends
        // on both choices.
        row(list, 1).findViewById(R.id.img2).performClick();
        assertEquals(R.drawable.access_usb8pin_all_micro, image(row(list, 2), R.id.img5));
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Idling 20 ms runs the layout that binds the scrolled-to row; the holder is expected to
        // exist afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int image(View row, int id) {
        // Robolectric records the resource id a drawable was inflated from, which makes the
        // picture comparable as an int.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
