/*
 * Checks that the web screen loads the instructions page from the test server. Robolectric's
 * WebView shadow only records the last URL passed to it, so the test reads that URL and fetches it
 * with OkHttp. The fetch confirms the server answers 200 with an HTML page carrying the
 * instructions title.
 */
package obroto.com.picmephotolivetest.Activity.Web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.SvcTest;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SvcWebActivityTest extends SvcTest {

    @Test
    public void showsTheInstructionsPageTheServerAnswers() throws Exception {
        Activity web = Robolectric.setupActivity(WebActivity.class);
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(server.url() + "liveApp/instructions", url);
        // try-with-resources closes the response and its body.
        try (Response page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, page.code());
            assertTrue(page.header("Content-Type").startsWith("text/html"));
            assertTrue(page.body().string().contains("使用说明"));
        }
    }
}
