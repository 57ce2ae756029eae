package obroto.com.picmephotolivetest;

import android.content.Context;
import android.content.Intent;

import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * The service and team jobs' tests: the server stand-in's state is read through its own paths, and
 * a user signs up there and is logged in on the device as the login screen leaves it.
 */
public abstract class SvcTest extends StandInTest {

    /** Signs up a user with this phone (and name) on the stand-in and returns the user's id. */
    protected int signUp(String phone) throws Exception {
        return signUp(phone, "");
    }

    protected int signUp(String phone, String name) throws Exception {
        return signUp(phone, name, false).getInt("id");
    }

    /** The user's orders on the stand-in, newest first. */
    protected JSONArray orders(int userId) {
        try {
            return call("liveApi/consumeRecord/list", "userId", "" + userId).getJSONObject("data").getJSONArray("result");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The app id the app registered with the WeChat SDK (its broadcast to the WeChat app), or null. */
    protected static String weChatAppId() {
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            String content = sent.getStringExtra("_mmessage_content");
            if (content != null && content.startsWith("weixin://registerapp?appid=")) return content.substring(27);
        }
        return null;
    }

    /** Stores the user id where the login screen keeps it. */
    protected static void logIn(int userId) {
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE)
                .edit().putInt("userId", userId).commit();
    }
}
