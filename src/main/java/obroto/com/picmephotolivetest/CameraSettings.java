package obroto.com.picmephotolivetest;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The settings of camera sessions, kept in the app's preferences.
 */
public class CameraSettings {
    private final SharedPreferences preferences;

    public CameraSettings(Context context) {
        preferences = context.getSharedPreferences("camera", Context.MODE_PRIVATE);
    }
}
