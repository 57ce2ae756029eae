package obroto.com.picmephotolivetest.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    @Test
    public void registryKeepsEachLiveActivityOnceUntilRemoved() {
        Activity first = Robolectric.buildActivity(Activity.class).get();
        Activity second = Robolectric.buildActivity(Activity.class).get();
        AppManager manager = AppManager.getInstance();

        manager.addActivity(first);
        manager.addActivity(second);
        manager.addActivity(first);
        assertEquals(Arrays.asList(first, second), manager.getActivities());

        manager.removeActivity(first);
        assertEquals(Arrays.asList(second), manager.getActivities());
        manager.removeActivity(second);
    }

    @Test
    public void registryComesBackAfterLeavingTheLiveRoomClearedIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // What leaving a live room does.
        AppManager.getInstance().instance = null;
        AppManager.getInstance().activities = null;

        assertTrue(AppManager.getInstance().getActivities().isEmpty());
        AppManager.getInstance().addActivity(activity);
        assertEquals(Arrays.asList(activity), AppManager.getInstance().getActivities());
        AppManager.getInstance().removeActivity(activity);
    }

    @Test
    public void finishingWhileWalkingTheListIsSafe() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        AppManager.getInstance().addActivity(activity);
        for (Activity a : AppManager.getInstance().getActivities()) {
            AppManager.getInstance().removeActivity(a);
        }
        assertTrue(AppManager.getInstance().getActivities().isEmpty());
    }
}
