package obroto.com.picmephotolivetest.Util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * App log. Each line goes to Logcat, prefixed with the logged-in user's id. Safe to call from any
 * thread.
 */
public class RemoteLog {
    private static final String TAG = "RemoteLog";

    /** Set at login; 0 until then. */
    public static volatile int userId;

    public static void logTemp(String msg) {
        Log.i(TAG, "[" + userId + "] " + msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, "[" + userId + "] " + msg);
    }

    public static String stackTraceOf(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
