package obroto.com.picmephotolivetest.Activity.NewLiveroom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import obroto.com.picmephotolivetest.StandInTest;

/** The room-setup sub-screens as their callers open them, and the user's hands on their rows and pickers. */
public abstract class EditorScreens extends StandInTest {

    /** Signs a new user up on the server and stores the id the way the login screen does. */
    protected int login(String phone) throws Exception {
        return signUp(phone, "p", true).getInt("id");
    }

    /** The bytes the server serves under this OSS key, or null. */
    protected byte[] stored(String key) {
        try (InputStream in = new URL(server.url() + "files/" + key).openStream()) {
            return in.readAllBytes();
        } catch (Exception e) {
            return null;
        }
    }

    /** A JPEG (or PNG) picture in a file, as the gallery hands it over. */
    protected static Uri picture(String name) throws Exception {
        return picture(name, 0x000000);
    }

    /** A picture of one colour, so that two pictures differ. */
    protected static Uri picture(String name, int rgb) throws Exception {
        File file = new File("target/pictures/" + name).getAbsoluteFile();
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) image.setRGB(x, y, rgb);
        ImageIO.write(image, name.endsWith(".png") ? "png" : "jpg", file);
        return Uri.fromFile(file);
    }

    protected static byte[] bytes(Uri picture) throws Exception {
        return Files.readAllBytes(new File(picture.getPath()).toPath());
    }

    /** Lets uploads still running on other threads end. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private ActivityController<SetupLiveRoomFlowFirstActivity> setup;

    /** The first room-setup step, as a new room is made. */
    protected SetupLiveRoomFlowFirstActivity setupScreen() {
        setup = Robolectric.buildActivity(SetupLiveRoomFlowFirstActivity.class).setup();
        idle();
        return setup.get();
    }

    /** The setup step leaves the app's activity registry as it found it. */
    @After
    public void closeSetupScreen() {
        if (setup != null) setup.pause().stop().destroy();
    }

    /** Clicks a row of the caller's list and returns the screen it starts for a result. */
    protected static ShadowActivity.IntentForResult open(Activity caller, int listId, int position) {
        row(caller, listId, position).performClick();
        idle();
        return shadowOf(caller).getNextStartedActivityForResult();
    }

    /** Starts the screen as started for a result by the caller. */
    protected static <T extends Activity> T start(Class<T> type, Intent intent, Activity caller) {
        return start(type, intent, caller.getClass());
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent, Class<?> caller) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        shadowOf(controller.get()).setCallingActivity(new ComponentName(RuntimeEnvironment.getApplication(), caller));
        T activity = controller.setup().get();
        idle();
        return activity;
    }

    /** Hands the finished screen's result back to the caller. */
    protected static void giveBack(Activity caller, ShadowActivity.IntentForResult started, Activity finished) {
        shadowOf(caller).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** The gallery's answer to the pick that clicking this view starts. */
    protected static void pick(Activity activity, View picker, Uri picture) {
        picker.performClick();
        idle();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(picture));
        idle();
    }

    protected static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static void type(View row, int editId, String text) {
        ((EditText) row.findViewById(editId)).setText(text);
    }

    /** Sets the open picker's wheels (null keeps one) and presses its 确定. */
    protected static void pickInDialog(Integer... values) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        int wheel = 0;
        for (View v : views) {
            if (v instanceof NumberPicker && wheel < values.length && values[wheel++] != null) ((NumberPicker) v).setValue(values[wheel - 1]);
        }
        for (View v : views) {
            if (v instanceof Button && ((Button) v).getText().toString().equals("确定")) v.performClick();
        }
        idle();
    }

    private static void collect(View view, List<View> into) {
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), into);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
