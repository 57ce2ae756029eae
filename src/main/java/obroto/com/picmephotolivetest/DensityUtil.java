package obroto.com.picmephotolivetest;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The screen width, in px when inPx is true, else in dp. */
    public static float getScreenWidth(Context context, boolean inPx) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return inPx ? metrics.widthPixels : metrics.widthPixels / metrics.density;
    }

    /** The screen height, in px when inPx is true, else in dp. */
    public static float getScreenHeight(Context context, boolean inPx) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return inPx ? metrics.heightPixels : metrics.heightPixels / metrics.density;
    }
}
