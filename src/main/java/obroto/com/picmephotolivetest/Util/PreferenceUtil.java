/*
 * Reads and writes string values in private SharedPreferences files chosen by name. The
 * two-argument forms use the file name as the key too, so getPreference reads back only what
 * savePreference wrote. Missing keys read as an empty string.
 */
package obroto.com.picmephotolivetest.Util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
    /**
     * Holds a key name only; the caller chooses the file it is used with.
     */
    public static String lastHalfAutoUploadTimeKey="lastHalfAutoUploadTime";

    public static String getPreference(Context context, String preferenceName) {
        return getPreferenceValue(context, preferenceName, preferenceName);
    }

    public static String getPreferenceValue(Context context, String preferenceName, String preferenceKey) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                preferenceName, Context.MODE_PRIVATE);
        return sharedPref.getString(preferenceKey, "");
    }

    public static void savePreference(Context context, String preferenceName, String preferenceValue) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(preferenceName, preferenceValue);
        // apply writes to disk in the background, so the value is visible in memory at once but
        // may not be stored on disk yet.
        editor.apply();
    }

    public static void savePreferenceValue(Context context, String preferenceName, String preferenceKey, String preferenceValue) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(preferenceKey, preferenceValue);
        editor.apply();
    }

    public static void savePreferenceValueSync(Context context, String preferenceName, String preferenceKey, String preferenceValue){
        SharedPreferences sharedPref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(preferenceKey, preferenceValue);
        // commit blocks until the write finishes, and its success result is discarded.
        editor.commit();
    }
}
