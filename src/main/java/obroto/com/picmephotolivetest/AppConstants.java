/*
 * Shared constants for status codes, paging, separators, timings and labels. PrintStatus repeats
 * statusNew through statusCancelled as the values 0 to 3, and PrintStatusLabels keys its labels on
 * the PrintStatus values.
 */
package obroto.com.picmephotolivetest;

public class AppConstants {
    public interface PrintStatus{
        int NEW = 0;
        int SUBMITTING = 1;
        int SUBMITTED = 2;
        int CANCELLED = 3;
    }

    public static final int statusNew = 0;
    public static final int statusSubmitting = 1;
    public static final int statusSubmitted = 2;
    public static final int statusCancelled = 3;
    public static final int statusFour = 4;
    public static final int statusFive = 5;
    public static final int statusSix = 6;


    public static final int pageSize = 35;
    public static final int pageSizeSmall = 30;

    public static final int maxCount = 9999999;

    public static final String listSeparator = ",";
    /**
     * A multi-character marker, unlike the single comma in listSeparator.
     */
    public static final String recordSeparator = "<split>";


    public static final float ratioSmall = 3f;
    public static final float ratioLarge = 4f;

    public static final int pollIntervalSeconds = 60;
    public static final int sessionTimeoutSeconds = 1800;

    public static final int delayMs = 2000;

    public static final String wechatAppId = "YOUR_WECHAT_APP_ID";

    public static final String supportPhone = "10000000000";

    /**
     * Chinese for "All".
     */
    public static final String allFilterLabel = "全部";
}
