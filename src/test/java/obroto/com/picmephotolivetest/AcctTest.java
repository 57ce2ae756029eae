package obroto.com.picmephotolivetest;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The account jobs' tests: what a user already holds on the server (an account, rooms, orders) is
 * made by calling the stand-in's HTTP paths as the app would.
 */
public abstract class AcctTest extends StandInTest {

    /** One request to the stand-in with form parameters (query for GET); its JSON answer. */
    protected JSONObject call(String method, String path, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2)
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(params[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path
                + (method.equals("GET") ? "?" + form : "")).openConnection();
        c.setRequestMethod(method);
        if (!method.equals("GET")) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Registers this phone (with an inviter's code, if given); the new user. */
    protected JSONObject signUp(String phone, String... invitationCode) throws Exception {
        call("GET", "api/verificationCode/sendVerificationCode", "phone", phone);
        String[] params = {"phone", phone, "vcode", server.codeFor(phone), "name", "用户" + phone.substring(7),
                "province", "北京市", "city", "北京市"};
        if (invitationCode.length > 0) {
            params = java.util.Arrays.copyOf(params, params.length + 2);
            params[params.length - 2] = "agentInvitationCode";
            params[params.length - 1] = invitationCode[0];
        }
        return call("POST", "liveApi/user/register", params).getJSONObject("data");
    }

    /** What the login screen leaves behind for the other screens. */
    protected static void storeLogin(JSONObject user) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putInt("userId", user.getInt("id")).putString("phone", user.getString("phone")).commit();
    }

    /** A consume record (a yearly package order) of this user, unpaid; its number. */
    protected String order(JSONObject user, String money) throws Exception {
        return call("POST", "liveApi/busiData/creareConsumeRecord", "userId", user.getString("id"),
                "money", money, "orderType", "1", "packageType", "1").getJSONObject("data").getString("no");
    }

    /** The next activity of this app started (the system's permission screen aside). */
    protected static Intent nextStarted() {
        Intent next;
        do next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null && next.getComponent() == null);
        return next;
    }

    protected static String started(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The first view under root showing exactly this text. */
    protected static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
