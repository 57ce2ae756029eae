/*
 * Subscribes to a WebSocket for one live room and turns each pushed print-state message into
 * updates of the activity's print list, its printed counter and the gallery's photo maps. run only
 * opens the socket. OkHttp delivers messages on its own thread, where they are filtered by room
 * and parsed. Each change is then posted to the main looper, so applyPrintState touches activity
 * and adapter state on the main thread only. Malformed messages and a failed connection are only
 * logged.
 */
package obroto.com.picmephotolivetest.components;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import obroto.com.picmephotolivetest.Activity.LiveRoomActivity;
import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.Model.PrintListItem;
import obroto.com.picmephotolivetest.ptp.view.GalleryFragment;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Listens to the print states of one live room over the server's WebSocket. Each message is a JSON
 * object {"liveId": 7, "imageId": 12, "state": 2} with a print state (0 waiting, 1 sending, 2 printed,
 * 3 cancelled), of this room's prints applied to the print list, the counters and the gallery on the main thread.
 */
public class WebSocketTask implements Runnable {
    private static final String TAG = "WebSocketTask";

    private final int liveId;
    private final GalleryFragment galleryFragment;
    /**
     * Main-looper handler; applyPrintState goes through it because it changes activity and adapter
     * state.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public WebSocketTask(int liveId, GalleryFragment galleryFragment) {
        this.liveId = liveId;
        this.galleryFragment = galleryFragment;
    }

    @Override
    public void run() {
        Request request = new Request.Builder().url(ApiUrls.webSocketUrl + "?liveId=" + liveId).build();
        // newWebSocket connects asynchronously and returns at once, so run does not block; the
        // listener's callbacks come on an OkHttp thread.
        new OkHttpClient().newWebSocket(request, new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                try {
                    JSONObject message = new JSONObject(text);
                    // the server pushes the print states of every room
                    if (message.optInt("liveId", liveId) != liveId) return;
                    // A missing or non-numeric imageId or state makes getInt throw, so the message
                    // is only logged.
                    int imageId = message.getInt("imageId");
                    int state = message.getInt("state");
                    handler.post(() -> applyPrintState(imageId, state));
                } catch (JSONException e) {
                    Log.e(TAG, "not a print state: " + text);
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                Log.e(TAG, "print states lost: " + t);
            }
        });
    }

    private void applyPrintState(int imageId, int state) {
        LiveRoomActivity activity = galleryFragment.liveRoomActivity;
        // Read before setPrintStateByImageId changes anything, so the printed counter moves only
        // when the matching item was not already done; an image absent from printItems counts as
        // not printed.
        boolean wasPrinted = false;
        for (PrintListItem item : activity.printItems) {
            if (item.getImageId() != null && item.getImageId() == imageId) {
                wasPrinted = item.getState() != null && item.getState() == LiveRoomActivity.PRINT_STATE_DONE;
                break;
            }
        }
        activity.setPrintStateByImageId(state, imageId);
        if (state == LiveRoomActivity.PRINT_STATE_DONE && !wasPrinted) activity.movePrintCountToPrinted();
        for (Map photo : galleryFragment.allPhotoMaps) {
            // Compared as strings so an imageId held in the map as Integer, Long or String still
            // matches; a missing key gives "null" and never matches.
            if (String.valueOf(imageId).equals(String.valueOf(photo.get("imageId")))) photo.put("printState", state);
        }
        // The whole adapter is refreshed, since the changed rows are not tracked.
        galleryFragment.galleryAdapter.notifyDataSetChanged();
    }
}
