/*
 * Exercises the two tag adapters against the local server using raw HttpURLConnection calls.
 * roomWithAPhoto signs a user up, creates a room with two tags, uploads one image through the
 * storage endpoints and reports it to the room; tags reads the room's tag list back as TagModel
 * objects. One test puts TagEditAdapter in a GridView, taps the second tag and expects the photo
 * to move there. The other puts TagListAdapter in a horizontal RecyclerView and checks one row's
 * name, count and tap report.
 */
package obroto.com.picmephotolivetest.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import obroto.com.picmephotolivetest.Model.TagModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.StandInTest;

/** A room's flow tags: moving an uploaded photo to another tag, and the tag strip with its counts. */
public class TagEditTest extends StandInTest {

    /**
     * Headers come as name, value pairs. A body, when given, is written as raw UTF-8 bytes, which
     * turns on output. An empty answer gives null, and an error status makes getInputStream throw
     * IOException, failing the test.
     */
    private JSONObject request(String method, String path, String form, String... headers) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod(method);
        for (int i = 0; i < headers.length; i += 2) c.setRequestProperty(headers[i], headers[i + 1]);
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            String body = new String(in.readAllBytes(), "UTF-8");
            return body.isEmpty() ? null : new JSONObject(body);
        }
    }

    /** A photographer's room with the tags 人像 and 合影, and one photo uploaded to it with no tag; returns the room. */
    private int roomWithAPhoto() throws Exception {
        // The code is requested first so that codeFor has one to return for this phone.
        request("GET", "api/verificationCode/sendVerificationCode?phone=13900000001", null);
        int userId = request("POST", "liveApi/user/register", "phone=13900000001&name=t&vcode="
                + server.codeFor("13900000001")).getJSONObject("data").getInt("id");
        // The body is sent as it is, so tag names are URL-encoded; the indexed tagList[n].tagName
        // keys describe a list of two tags.
        int liveId = request("POST", "liveApi/live/save", "userId=" + userId + "&name=r&isNeedUpdateTag=1&tagList[0].tagName="
                + URLEncoder.encode("人像", "UTF-8") + "&tagList[1].tagName=" + URLEncoder.encode("合影", "UTF-8"))
                .getJSONObject("data").getInt("id");
        // The temporary credentials from this endpoint go into the PUT's headers as the key id and
        // security token.
        JSONObject sts = request("GET", "api/aliAppToken/get", null).getJSONObject("data");
        request("PUT", "bucket/live/a.jpg", "jpeg", "Authorization", "OSS " + sts.getString("AccessKeyId") + ":s",
                "x-oss-security-token", sts.getString("SecurityToken"));
        // The callback attaches the uploaded object to the room as a photo with no tag.
        request("POST", "liveApi/live/uploadOssImageCallback", "liveId=" + liveId + "&originName=live/a.jpg");
        return liveId;
    }

    private ArrayList<TagModel> tags(int liveId) throws Exception {
        // tags arrives as a JSON string inside data, so Gson parses it a second time.
        String tags = request("GET", "liveApi/live/info?liveId=" + liveId, null).getJSONObject("data").getString("tags");
        return new Gson().fromJson(tags, new TypeToken<ArrayList<TagModel>>() {}.getType());
    }

    @Test
    public void tappedTagBecomesThePhotosTag() throws Exception {
        int liveId = roomWithAPhoto();
        int imageId = request("GET", "liveApi/live/getAllImgOriginName?liveId=" + liveId, null)
                .getJSONArray("data").getJSONObject(0).getInt("id");
        // A bare AppCompatActivity hosts the view, so the adapter runs without any of the app's
        // screens.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GridView grid = new GridView(host);
        TagEditAdapter adapter = new TagEditAdapter(host, tags(liveId), 0, null, null, imageId);
        // A one-element array lets the lambda record the reported position; -1 means nothing has
        // been reported yet.
        int[] changed = {-1};
        adapter.listener = position -> changed[0] = position;
        grid.setAdapter(adapter);
        host.setContentView(grid);
        // Idling lays out the grid so its children exist before the click.
        shadowOf(Looper.getMainLooper()).idle();

        grid.getChildAt(1).performClick();
        // The change goes through the server off the main thread, so the looper runs until the
        // listener fires.
        idleUntil(() -> changed[0] != -1);

        assertEquals(1, changed[0]);
        assertEquals("标签修改成功", ShadowToast.getTextOfLatestToast());
        // After the move, the second tag counts the one photo.
        assertEquals(1, tags(liveId).get(1).photoCount);
    }

    @Test
    public void tagStripShowsCountsAndReportsTheTappedTag() throws Exception {
        int liveId = roomWithAPhoto();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView strip = new RecyclerView(host);
        strip.setLayoutManager(new LinearLayoutManager(host, LinearLayoutManager.HORIZONTAL, false));
        TagListAdapter adapter = new TagListAdapter(host, tags(liveId), strip);
        int[] tapped = {-1};
        adapter.listener = (view, position) -> tapped[0] = position;
        strip.setAdapter(adapter);
        host.setContentView(strip);
        shadowOf(Looper.getMainLooper()).idle();

        // Position 1 holds the second tag, 合影. It shows 0张 because the uploaded photo has no tag.
        View second = strip.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("合影", ((TextView) second.findViewById(R.id.tagName)).getText().toString());
        assertEquals("0张", ((TextView) second.findViewById(R.id.count)).getText().toString());
        second.performClick();
        // The tap is reported at once, so no idling is needed.
        assertEquals(1, tapped[0]);
    }
}
