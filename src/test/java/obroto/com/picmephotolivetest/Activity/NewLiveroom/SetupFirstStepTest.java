/*
 * Checks behaviour confined to the first setup step. Each test builds a fresh
 * SetupLiveRoomFlowFirstActivity with no extras, which is the new-room case. The tests cover the
 * confirm dialog on leaving, the room token row and the service notes cover.
 */
package obroto.com.picmephotolivetest.Activity.NewLiveroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.adapter.SetupLiveRoomAdapter;

/** Step 1's own screen: leaving asks first, the room token is copied and differs from room to room, the service notes show and hide. */
public class SetupFirstStepTest extends SetupFlowTest {

    @Test
    public void leavingANewRoomAsksFirst() {
        // Pressing back on a new room must ask 确定要退出新建直播吗 before leaving. 取消 keeps the screen
        // open, and 确定 finishes it.
        SetupLiveRoomFlowFirstActivity first = Robolectric.buildActivity(SetupLiveRoomFlowFirstActivity.class).setup().get();
        first.findViewById(R.id.back).performClick();
        assertTrue(dialogShows("确定要退出新建直播吗"));
        clickInDialog("取消");
        assertFalse(first.isFinishing());
        first.findViewById(R.id.back).performClick();
        clickInDialog("确定");
        assertTrue(first.isFinishing());
    }

    @Test
    public void theRoomTokenShownIsTheOneCopied() {
        SetupLiveRoomFlowFirstActivity first = Robolectric.buildActivity(SetupLiveRoomFlowFirstActivity.class).setup().get();
        // Row 6 holds the room token. Its copy button puts the token on the clipboard, an
        // 8-character string that the label shows after the prefix 直播间口令：.
        SetupLiveRoomAdapter.LiveTokenViewHolder token = (SetupLiveRoomAdapter.LiveTokenViewHolder) row(first, 6);
        token.copyButton.performClick();
        String copied = ((ClipboardManager) first.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
        assertEquals(8, copied.length());
        assertEquals("直播间口令：" + copied, token.tokenLabel.getText().toString());
        // A second new screen must generate a different token.
        SetupLiveRoomFlowFirstActivity other = Robolectric.buildActivity(SetupLiveRoomFlowFirstActivity.class).setup().get();
        assertNotEquals(token.tokenLabel.getText().toString(), ((SetupLiveRoomAdapter.LiveTokenViewHolder) row(other, 6)).tokenLabel.getText().toString());
    }

    @Test
    public void theServiceNotesShowAndHide() {
        SetupLiveRoomFlowFirstActivity first = Robolectric.buildActivity(SetupLiveRoomFlowFirstActivity.class).setup().get();
        // rightText reveals the notes cover. Tapping the cover hides it as INVISIBLE, not GONE.
        View notes = first.findViewById(R.id.serve_desc_cover);
        first.findViewById(R.id.rightText).performClick();
        assertEquals(View.VISIBLE, notes.getVisibility());
        notes.performClick();
        assertEquals(View.INVISIBLE, notes.getVisibility());
    }
}
