/*
 * Fixed build settings; verboseLogging and strictMode copy BuildConfig.DEBUG, so both are false in
 * this release build.
 */
package obroto.com.picmephotolivetest;

public class AppConfig {
    public static final boolean verboseLogging = BuildConfig.DEBUG;
    public static final boolean strictMode = BuildConfig.DEBUG;
    public static final int connectTimeoutMs = 700;
    public static final int readTimeoutMs = 30000;
    public static final boolean featureEnabled = true;
    public static final int maxUploadBytes = 1000000;
}
