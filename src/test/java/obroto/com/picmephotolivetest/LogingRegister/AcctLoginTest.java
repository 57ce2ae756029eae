/*
 * Drives the login and registration screens against the test server. It checks what ends up in the
 * login SharedPreferences, which toasts appear and which activity starts next. askCode types a
 * phone, taps the code button and waits until the server has recorded a code for that phone, so
 * the tests use the real code instead of a fixed one. A successful login shows as the SSOToken key
 * appearing in the preferences, and the room list must be the next activity started.
 */
package obroto.com.picmephotolivetest.LogingRegister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import obroto.com.picmephotolivetest.AcctTest;
import obroto.com.picmephotolivetest.Activity.LiveRoomList;
import obroto.com.picmephotolivetest.R;

public class AcctLoginTest extends AcctTest {
    static final String PHONE = "13800138000";

    /**
     * Reads the preferences file the screens write the session to; defaults such as -100 in the
     * checks make a missing key fail.
     */
    private static SharedPreferences login() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    private LogingRegisterActivity open() {
        // Setup runs the screen's create, start and resume, so any work done on open has already
        // happened.
        return Robolectric.buildActivity(LogingRegisterActivity.class).setup().get();
    }

    /** Types the phone and asks for a code; the code the stand-in sent. */
    private String askCode(android.app.Activity screen, String phone) throws Exception {
        ((EditText) screen.findViewById(R.id.phoneEdit)).setText(phone);
        screen.findViewById(R.id.verticodeText).performClick();
        idleUntil(() -> server.codeFor(phone) != null);
        return server.codeFor(phone);
    }

    @Test
    public void logsInWithAPhoneCode() throws Exception {
        JSONObject user = signUp(PHONE);
        LogingRegisterActivity screen = open();
        ((EditText) screen.findViewById(R.id.verticodeEdit)).setText(askCode(screen, PHONE));
        screen.findViewById(R.id.loginImageView).performClick();
        idleUntil(() -> login().contains("SSOToken"));

        // The stored session must match the signed-up user, with login type 0 for a phone code and
        // the token the server issues for that user.
        assertEquals(user.getInt("id"), login().getInt("userId", -100));
        assertEquals(PHONE, login().getString("phone", ""));
        assertEquals(0, login().getInt("logingType", -1));
        assertEquals(call("liveApi/user/getTocken", "userId", user.getString("id")).getString("data"),
                login().getString("SSOToken", ""));
        assertEquals(LiveRoomList.class.getName(), started(nextStarted()));
    }

    @Test
    public void logsInWithALiveRoomToken() throws Exception {
        JSONObject owner = signUp("13900139000");
        // Saving a room with liveToken 8866 gives that token a room to match.
        call("liveApi/live/save", "userId", owner.getString("id"), "name", "婚礼", "liveToken", "8866");
        LogingRegisterActivity screen = open();
        // pwdLogin switches the form to token login.
        screen.findViewById(R.id.pwdLogin).performClick();
        ((EditText) screen.findViewById(R.id.phoneEdit)).setText(PHONE);
        ((EditText) screen.findViewById(R.id.liveTokenEdit)).setText("8866");
        screen.findViewById(R.id.loginImageView).performClick();
        idleUntil(() -> login().contains("SSOToken"));

        // Token login stores type 5 and the token itself.
        assertEquals(5, login().getInt("logingType", -1));
        assertEquals("8866", login().getString("liveToken", ""));
        assertEquals(LiveRoomList.class.getName(), started(nextStarted()));
    }

    @Test
    public void weChatSignInShowsItsErrorAndStaysHere() throws Exception {
        LogingRegisterActivity screen = open();
        // Here this sign-in fails: a failure toast appears, nothing starts and the screen stays
        // open.
        screen.findViewById(R.id.weixinLoginBtn).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void registersAndGoesToTheRoomList() throws Exception {
        JSONObject inviter = signUp("13900139000");
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String code = askCode(screen, PHONE);
        ((EditText) screen.findViewById(R.id.verticodeEdit)).setText(code);
        ((EditText) screen.findViewById(R.id.pwdEdit)).setText("小王");
        ((EditText) screen.findViewById(R.id.invitationEdit)).setText(inviter.getString("selfInvitationCode"));
        // Confirming the region dialog sets the region that the server later reports as the
        // province.
        screen.findViewById(R.id.regionEdit).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        withText(picker.getWindow().getDecorView(), "确定").performClick();
        screen.findViewById(R.id.register).performClick();
        idleUntil(() -> login().contains("SSOToken"));

        // The user is read back from the server by the id stored at login, so the check covers
        // both sides.
        JSONObject user = call("api/user/getUser", "id", String.valueOf(login().getInt("userId", -100))).getJSONObject("data");
        assertEquals(PHONE, user.getString("phone"));
        assertEquals("小王", user.getString("name"));
        assertEquals("北京市", user.getString("province"));
        assertEquals(inviter.getString("selfInvitationCode"), user.getString("usedInvitationCode"));
        assertEquals(LiveRoomList.class.getName(), started(nextStarted()));
    }

    @Test
    public void bindsAWeChatUserToAPhone() throws Exception {
        // These extras make the register screen bind the third-party id to the phone; no name,
        // region or invitation is filled in.
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)
                .putExtra("isWXLoging", 1).putExtra("thirdLoginUserId", "wx-openid-1");
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class, bind).setup().get();
        ((EditText) screen.findViewById(R.id.verticodeEdit)).setText(askCode(screen, PHONE));
        screen.findViewById(R.id.register).performClick();
        idleUntil(() -> login().contains("SSOToken"));

        // Looked up by login type 2 and the third-party id, the account must carry the phone and
        // be the one logged in.
        JSONObject user = call("api/user/getUser", "loginType", "2", "thirdLoginUserId", "wx-openid-1").getJSONObject("data");
        assertEquals(PHONE, user.getString("phone"));
        assertEquals(user.getInt("id"), login().getInt("userId", -100));
    }

    @Test
    public void refusesAWrongCodeOrLiveToken() throws Exception {
        signUp(PHONE);
        LogingRegisterActivity screen = open();
        String code = askCode(screen, PHONE);
        ((EditText) screen.findViewById(R.id.verticodeEdit)).setText(code.equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.loginImageView).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("登录失败验证码错误", ShadowToast.getTextOfLatestToast());

        // The same screen then switches to token login with a token that no saved room has.
        screen.findViewById(R.id.pwdLogin).performClick();
        ((EditText) screen.findViewById(R.id.liveTokenEdit)).setText("0000");
        screen.findViewById(R.id.loginImageView).performClick();
        // Waits for the second toast to replace the first.
        idleUntil(() -> "登录失败直播口令错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("登录失败直播口令错误", ShadowToast.getTextOfLatestToast());
        // Neither failure stores a session or starts a screen.
        assertFalse(login().contains("userId"));
        assertNull(nextStarted());
    }

    @Test
    public void sendsNoCodeToAPhoneOfTheWrongLength() throws Exception {
        LogingRegisterActivity screen = open();
        ((EditText) screen.findViewById(R.id.phoneEdit)).setText("1380013800");
        // Ten digits, one fewer than PHONE, are refused at once: the toast is checked without
        // idling and the server records no code.
        screen.findViewById(R.id.verticodeText).performClick();
        assertEquals("手机格式错误", ShadowToast.getTextOfLatestToast());
        assertNull(server.codeFor("1380013800"));
    }

    @Test
    public void aStoredLoginGoesStraightToTheRoomList() throws Exception {
        // A stored userId is enough to skip the form; commit writes it synchronously before the
        // screen opens.
        login().edit().putInt("userId", 7).putString("phone", PHONE).commit();
        open();
        assertEquals(LiveRoomList.class.getName(), started(nextStarted()));
        // Opening with a stored login also sets isStorageUserId to 1.
        assertEquals(1, login().getInt("isStorageUserId", 0));
    }

    @Test
    public void registeringRefusesMissingFieldsAndUnknownInvitationCodes() throws Exception {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.verticodeEdit)).setText(askCode(screen, PHONE));
        ((EditText) screen.findViewById(R.id.pwdEdit)).setText("小王");
        // Region and invitation code are still empty, so the form is refused locally.
        screen.findViewById(R.id.register).performClick();
        assertEquals("请确认信息完整", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.regionEdit).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        ((EditText) screen.findViewById(R.id.invitationEdit)).setText("NOSUCH");
        screen.findViewById(R.id.register).performClick();
        // Waits until the toast differs from the first one, since that text is still the latest.
        idleUntil(() -> !"请确认信息完整".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("登录失败邀请码无效", ShadowToast.getTextOfLatestToast());
        // Nothing was created: looking up id 1 still gives the not-found message.
        assertEquals("用户不存在", call("api/user/getUser", "id", "1").getString("ret_msg"));
        assertFalse(login().contains("userId"));
    }

    @Test
    public void grantedStorageMakesTheFolderAndAsksForThePhone() throws Exception {
        LogingRegisterActivity screen = open();
        // The screen asks for storage on open; answering with four grants (0 is
        // PERMISSION_GRANTED) creates the PhotoApp folder and leads to a request for phone state.
        ShadowActivity.PermissionsRequest storage = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(storage.requestCode, storage.requestedPermissions, new int[]{0, 0, 0, 0});

        assertTrue(new File(Environment.getExternalStorageDirectory(), "PhotoApp").isDirectory());
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void backLeavesOnlyWhenPressedTwice() throws Exception {
        LogingRegisterActivity screen = open();
        // Back is sent as a down-up pair; the first press only shows the toast, and a second press
        // finishes the screen.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }
}
