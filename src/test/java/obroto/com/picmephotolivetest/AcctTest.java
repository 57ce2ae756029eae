package obroto.com.picmephotolivetest;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * The account jobs' tests: what a user already holds on the server (an account, rooms, orders) is
 * made by calling the stand-in's HTTP paths as the app would.
 */
public abstract class AcctTest extends StandInTest {

    /** Registers this phone (with an inviter's code, if given); the new user. */
    protected JSONObject signUp(String phone, String... invitationCode) throws Exception {
        return signUp(phone, "用户" + phone.substring(7), false, invitationCode.length > 0
                ? new String[]{"province", "北京市", "city", "北京市", "agentInvitationCode", invitationCode[0]}
                : new String[]{"province", "北京市", "city", "北京市"});
    }

    /** A consume record (a yearly package order) of this user, unpaid; its number. */
    protected String order(JSONObject user, String money) throws Exception {
        return call("liveApi/busiData/creareConsumeRecord", "userId", user.getString("id"),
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
