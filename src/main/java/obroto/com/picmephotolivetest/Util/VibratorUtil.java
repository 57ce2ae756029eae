/*
 * Starts device vibration through the Activity's Vibrator service, either for a set time or as a
 * pattern. The app needs the VIBRATE permission.
 */
package obroto.com.picmephotolivetest.Util;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

public class VibratorUtil {

    /**
     * Activity实现震动提醒
     */
    public static void vibrate(Activity activity, long milliseconds) {
        Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    /**
     * Activity按模式实现震动提醒
     */
    public static void vibratePattern(Activity activity, long[] pattern,boolean isRepeat) {
        Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        // Repeat index 1 loops the pattern from its second entry, skipping the initial delay,
        // until the vibration is cancelled. A value of -1 plays it once.
        vib.vibrate(pattern, isRepeat ? 1 : -1);
    }
}
