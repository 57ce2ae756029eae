package obroto.com.picmephotolivetest;

public final class BuildConfig {
    public static final String APPLICATION_ID = "obroto.com.picmephotolivetest";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 23;
    public static final String VERSION_NAME = "2.1.0";
    public static final boolean DEBUG = false;
}
