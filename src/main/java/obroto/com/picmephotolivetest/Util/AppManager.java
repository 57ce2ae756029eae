package obroto.com.picmephotolivetest.Util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the activities that are alive: each adds itself in onCreate and removes itself when
 * it finishes. Leaving a live room sets instance and activities to null, so both are made again
 * on the next use.
 */
public class AppManager {
    public static AppManager instance;
    public List<Activity> activities = new ArrayList<>();

    private AppManager() {
    }

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        if (activities == null) {
            activities = new ArrayList<>();
        }
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        if (activities != null) {
            activities.remove(activity);
        }
    }

    /** A copy, so callers may finish activities while they walk it. */
    public synchronized List<Activity> getActivities() {
        if (activities == null) {
            activities = new ArrayList<>();
        }
        return new ArrayList<>(activities);
    }
}
