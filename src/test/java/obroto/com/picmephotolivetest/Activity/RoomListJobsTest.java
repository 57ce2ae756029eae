/*
 * Drives the live-room list screen end to end against the test server. Rooms are created through
 * helpers from LiveRoomTestBase, and the list activity is built with Robolectric. Each test then
 * waits for the asynchronous loads before it checks list state, started intents, dialogs, toasts,
 * the clipboard or files on external storage. openList and rowView are the shared entry points,
 * and rowView scrolls the RecyclerView so the wanted row is bound before its child is looked up.
 * One test swaps the global ApiUrls.baseUrl and has to restore it before its next request.
 */
package obroto.com.picmephotolivetest.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import obroto.com.picmephotolivetest.Activity.NewLiveroom.SetupLiveRoomPayActivity;
import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.DialogUtil;

/** The room list's jobs, run against the server stand-in. */
public class RoomListJobsTest extends LiveRoomTestBase {
    /**
     * Builds the list through its full lifecycle and blocks until at least the given number of
     * rooms has arrived; with 0 the wait is met at once, which suits tests that only need the
     * screen open.
     */
    LiveRoomList openList(int rooms) throws Exception {
        LiveRoomList list = Robolectric.buildActivity(LiveRoomList.class).setup().get();
        waitFor(() -> list.liveRooms.size() >= rooms, 5);
        return list;
    }

    /**
     * Off-screen rows have no view holder, so the list is scrolled first and the wait covers the
     * layout pass that binds the row; the child with the given id inside that row is returned.
     */
    static View rowView(LiveRoomList list, int position, int id) throws InterruptedException {
        RecyclerView view = list.findViewById(R.id.live_list);
        view.scrollToPosition(position);
        waitFor(() -> view.findViewHolderForAdapterPosition(position) != null, 2);
        return view.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void roomsArePagedInAsTheListScrolls() throws Exception {
        long now = System.currentTimeMillis();
        Set<Integer> ids = new HashSet<>();
        // Twelve rooms, each live now, more than fit on one page.
        for (int i = 0; i < 12; i++) ids.add(room("R" + i, now - HOUR, now + HOUR, ""));
        LiveRoomList list = openList(10);
        // Only the first page, 10 of the 12 rooms, is loaded on open.
        assertEquals(10, list.liveRooms.size());

        RecyclerView view = list.findViewById(R.id.live_list);
        // Showing the last loaded row, position 9, triggers the next page, which brings the
        // remaining 2: 10 + 2 = 12.
        view.scrollToPosition(9);
        waitFor(() -> list.liveRooms.size() >= 12, 5);
        Set<Integer> shown = new HashSet<>();
        for (LiveRoomModel room : list.liveRooms) shown.add(room.id);
        assertEquals(12, list.liveRooms.size());
        // Comparing id sets proves the second page added the missing rooms rather than repeating
        // rooms from the first.
        assertEquals(ids, shown);
        assertEquals(12, view.getAdapter().getItemCount());
    }

    @Test
    public void theRefreshButtonAfterAFailedPullReloadsFromTheFirstPage() throws Exception {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 12; i++) room("R" + i, now - HOUR, now + HOUR, "");
        LiveRoomList list = openList(10);
        ((RecyclerView) list.findViewById(R.id.live_list)).scrollToPosition(9);
        // Both pages are loaded first, so a reset to page one shows as the count dropping from 12
        // to 10.
        waitFor(() -> list.liveRooms.size() >= 12, 5);
        View refreshButton = list.findViewById(R.id.refresh);
        String baseUrl = ApiUrls.baseUrl;
        // A base URL that no request can reach makes the refresh fail, which brings up the refresh
        // button.
        ApiUrls.baseUrl = "http://127.0.0.1:1/";
        list.onRefresh();
        waitFor(() -> refreshButton.getVisibility() == View.VISIBLE, 5);
        // Restored before the click, otherwise the retry would fail as well.
        ApiUrls.baseUrl = baseUrl;

        refreshButton.performClick();
        waitFor(() -> refreshButton.getVisibility() != View.VISIBLE, 5);
        Set<Integer> shown = new HashSet<>();
        for (LiveRoomModel room : list.liveRooms) shown.add(room.id);
        // Ten distinct rooms after the retry means the list was cleared and refilled from page
        // one, not appended to the 12 already shown.
        assertEquals(10, list.liveRooms.size());
        assertEquals(10, shown.size());
    }

    @Test
    public void pullToRefreshShowsTheRoomsAnew() throws Exception {
        long now = System.currentTimeMillis();
        room("First", now - HOUR, now + HOUR, "");
        LiveRoomList list = openList(1);
        // Created after the list opened, so it only appears if onRefresh fetches again.
        room("Second", now - HOUR, now + HOUR, "");
        list.onRefresh();
        waitFor(() -> list.liveRooms.size() >= 2, 5);
        assertEquals(2, list.liveRooms.size());
        // The newer room is expected second, after the one created earlier.
        assertEquals("Second", list.liveRooms.get(1).name);
    }

    @Test
    public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // The server's version entry is set so that opening the list offers an update dialog,
        // whose positive button starts the download.
        server.version.put("ord", 40);
        LiveRoomList list = openList(0);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null, 5);

        Intent install = shadowOf(list).getNextStartedActivity();
        // The installer is reached by an ACTION_VIEW intent with the APK MIME type and a content
        // URI from the app's FileProvider authority.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("obroto.com.picmephotolivetest.fileprovider", install.getData().getAuthority());
        File apk = new File(Environment.getExternalStorageDirectory(), "OBROTO/obroto.apk");
        // The saved file must hold exactly the bytes the server served.
        assertEquals("stand-in apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void aFailedUpdateDownloadClosesItsProgressBarAndSaysSo() throws Exception {
        server.version.put("ord", 40);
        LiveRoomList list = openList(0);
        // A directory at the APK's path makes writing the file fail.
        new File(Environment.getExternalStorageDirectory(), "OBROTO/obroto.apk").mkdirs(); // the apk cannot be written
        press(DialogInterface.BUTTON_POSITIVE);
        // On failure the progress dialog must close, the failure toast must show, and no installer
        // may start.
        waitFor(() -> !DialogUtil.isProgressShowing(), 5);

        assertFalse(DialogUtil.isProgressShowing());
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void aRoomIsSharedByItsLinkAndQrCode() throws Exception {
        long now = System.currentTimeMillis();
        int id = room("Shared", now - HOUR, now + HOUR, "");
        LiveRoomList list = openList(1);
        // Tapping the row's address text opens the QR panel.
        rowView(list, 0, R.id.liveAddressText).performClick();

        assertEquals(View.VISIBLE, list.findViewById(R.id.qrRlayout).getVisibility());
        assertNotNull(((ImageView) list.findViewById(R.id.qrcode_image)).getDrawable());
        list.findViewById(R.id.copyUrl).performClick();
        ClipboardManager clipboard = (ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link carries the room id and a pageSize of 36.
        assertEquals("https://photoapp.example/liveApp/watch/" + id + "?pageSize=36", clipboard.getText().toString());
        list.findViewById(R.id.wxshare_session).performClick();
        // Sharing to the session target writes the room cover as a PNG named by the room id into
        // the queue folder; only its existence and non-zero size are checked.
        File cover = new File(Environment.getExternalStorageDirectory(), "PHOTOAPP/imagesQueue1/" + id + "PHOTOAPP.png");
        waitFor(cover::exists, 5);
        assertTrue(cover.length() > 0);
    }

    @Test
    public void tappingARoomEntersIt() throws Exception {
        long now = System.currentTimeMillis();
        int id = room("Open", now - HOUR, now + HOUR, "");
        LiveRoomList list = openList(1);
        rowView(list, 0, R.id.cententV).performClick();

        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(LiveRoomActivity.class.getName(), started.getComponent().getClassName());
        // The room is handed over as a serializable LiveRoomModel extra.
        assertEquals(id, ((LiveRoomModel) started.getSerializableExtra("LiveRoomModel")).id);
    }

    @Test
    public void unpaidAndLongEndedRoomsAreNotEntered() throws Exception {
        long now = System.currentTimeMillis();
        // A room with a price and future times, saved directly through the API, counts as unpaid
        // and is expected at row 0.
        call("liveApi/live/save?userId=" + userId + "&name=Unpaid&price=1&startTime=2030-01-01 10:00:00&endTime=2030-01-02 10:00:00");
        // This room started twenty days ago and ended eight days ago.
        room("Ended", now - 20 * 24 * HOUR, now - 8 * 24 * HOUR, "");
        LiveRoomList list = openList(2);

        rowView(list, 0, R.id.cententV).performClick();
        // Row 0 raises a dialog, and its negative button leads to the pay setup screen.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(SetupLiveRoomPayActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        rowView(list, 1, R.id.cententV).performClick();
        // The ended room at row 1 opens nothing.
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
