package obroto.com.picmephotolivetest.Util;

import a.ac;
import a.z;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.androidnetworking.j.c;

/**
 * Static facade over the networking library; initNetwork or initNetworkWithClient must run before
 * requests are built or added.
 */
public class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * Initializes the library.
     *
     * @param context Context.
     */
    public static void initNetwork(Context context) {
        com.androidnetworking.h.d.a(context.getApplicationContext());
        com.androidnetworking.h.b_2.a();
        com.androidnetworking.h.a_2.a();
    }

    /**
     * Initializes the library with a custom OkHttpClient.
     * A disk cache is added if the client has none.
     *
     * @param context  Context.
     * @param okHttpClient OkHttpClient
     */
    public static void initNetworkWithClient(Context context, z okHttpClient){
        // A null client skips this step and is passed through to the library as is.
        if (okHttpClient != null && okHttpClient.h() == null) {
            // 10 * 1024 * 1024 = 10,485,760 bytes (10 MiB), stored under "cache_an" in the
            // application context.
            okHttpClient = okHttpClient.A().a(c.a(context.getApplicationContext(), 10 * 1024 * 1024, "cache_an")).c();
        }
        com.androidnetworking.h.d.a(okHttpClient);
        com.androidnetworking.h.b_2.a();
        com.androidnetworking.h.a_2.a();
    }

    /**
     * Null options are ignored, so earlier settings stay in force.
     */
    public static void setDecodeOptions(BitmapFactory.Options options){
        if(options != null){
            com.androidnetworking.h.a_2.b().a(options);
        }
    }

    /**
     * Adds a new request.
     *
     * @param request the request to add
     */
    public static void addRequest(com.androidnetworking.g.c request) {
        com.androidnetworking.b.d.a().a(request);
    }

    /**
     * Cancel all ongoing requests.
     */
    public static void cancelAllRequests() {
        com.androidnetworking.b.d.a().d();
    }

    /**
     * Default get request builder.
     *
     * @param url Url for the desired request.
     */
    public static com.androidnetworking.b.b_2.d newGetBuilder(String url) {
        return new com.androidnetworking.b.b_2.d<>(url);
    }

    /**
     * Any exception yields "", so callers cannot tell a failed fetch from an empty body. The
     * message, the cause, the stack trace and the url are each logged separately.
     */
    public static String fetchSync(String url){
        try{
            String res = new z().a(new ac.a_2().a(url).d()).b().h().g();
            RemoteLog.logTemp("response:"+res);
            return res;
        }catch (Exception e){
            RemoteLog.logTemp("getSync:error"+(e.getMessage()+";"+e.getCause()));
            RemoteLog.logTemp("getSync:error2"+ RemoteLog.stackTraceOf(e));
            RemoteLog.logTemp("getSync:error3"+url);
            return "";
        }
    }

    /**
     * Default post request builder.
     *
     * @param url Url for the desired request.
     */
    public static com.androidnetworking.b.b_2.e newPostBuilder(String url) {
        return new com.androidnetworking.b.b_2.e(url);
    }

    /**
     * Default put request builder
     *
     * @param url Url for the desired request.
     */
    public static com.androidnetworking.b.b_2.i newPutBuilder(String url) {
        return new com.androidnetworking.b.b_2.i<>(url);
    }

    /**
     * Default delete request builder
     *
     * @param url Url for the desired request.
     */
    public static com.androidnetworking.b.b_2.j newDeleteBuilder(String url) {
        return new com.androidnetworking.b.b_2.j(url);
    }

    /**
     * Default download request builder
     *
     * @param url Url for the desired request.
     */
    public static com.androidnetworking.b.b_2.a_2 newDownloadBuilder(String url) {
        return new com.androidnetworking.b.b_2.a_2(url);
    }

    /**
     * Default upload request builder
     *
     * @param url Url for the desired request.
     */
    public static com.androidnetworking.b.b_2.h newUploadBuilder(String url) {
        return new com.androidnetworking.b.b_2.h(url);
    }

    /**
     * Default multipart upload request builder
     *
     * @param url Url for the desired request.
     */
    public static com.androidnetworking.b.b_2.b_3 newMultipartBuilder(String url, String key, String file) {
        return new com.androidnetworking.b.b_2.b_3<>(url, key, file);
    }

    /**
     * Default bitmap request builder
     *
     * @param url Url for the desired request.
     */
    public static com.androidnetworking.b.b_2.f newBitmapBuilder(String url) {
        return new com.androidnetworking.b.b_2.f<>(url);
    }

    /**
     * Method to cancel a call by tag
     */
    public static void cancelByTag(Object tag) {
        // Same call as cancelByTagForced, differing only in the false flag.
        com.androidnetworking.h.b_2.b().a(tag, false);
    }

    public static void cancelByTagForced(Object tag) {
        com.androidnetworking.h.b_2.b().a(tag, true);
    }

    public static void disableCache() {
        com.androidnetworking.h.b_2.b().a(false);
    }

    public static void enableCache() {
        com.androidnetworking.h.b_2.b().a(true);
    }

    public static void useBasicPriority() {
        setPriority(com.androidnetworking.f.b_2.a_2.BASIC);
    }

    public static void setPriority(com.androidnetworking.f.b_2.a_2 priority) {
        com.androidnetworking.h.d.a(priority);
    }

    /**
     * No-op when no cache exists or the url is null.
     */
    public static void invalidateCache(String url) {
        com.androidnetworking.h.a_2.b_2 cache = com.androidnetworking.h.a_2.b().c();
        if (cache != null && url != null) {
            cache.b(url);
        }
    }

    public static void clearCache() {
        com.androidnetworking.h.a_2.b_2 cache = com.androidnetworking.h.a_2.b().c();
        if (cache != null) {
            cache.a();
        }
    }

    public static void setUserAgent(String userAgent) {
        com.androidnetworking.h.d.a(userAgent);
    }

    public static int getRunningCount() {
        return com.androidnetworking.b.d.a().b();
    }

    public static com.androidnetworking.b.e getExecutor() {
        return com.androidnetworking.b.d.a().c();
    }

    public static void setLogger(com.androidnetworking.g.o.a_2 logger) {
        com.androidnetworking.j.a_2.a(logger);
    }

    /** Clears the cache, cancels all requests and shuts the library down. */
    public static void shutdown() {
        com.androidnetworking.c.b_2.c();
        clearCache();
        com.androidnetworking.b.d.a().d();
        com.androidnetworking.b.d.e();
        com.androidnetworking.j.a_2.b();
    }
}
