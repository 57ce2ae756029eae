package obroto.com.picmephotolivetest.Util;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ConnectionQuality;
import com.androidnetworking.interceptors.HttpLoggingInterceptor;
import com.androidnetworking.interfaces.ConnectionQualityChangeListener;
import com.androidnetworking.interfaces.Parser;

/**
 * Static facade over the networking library. initNetwork or initNetworkWithClient may run first;
 * without them the library sets itself up on the first request.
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
        AndroidNetworking.initialize(context.getApplicationContext());
    }

    /**
     * Initializes the library with a custom OkHttpClient.
     * A disk cache is added if the client has none.
     *
     * @param context  Context.
     * @param okHttpClient OkHttpClient
     */
    public static void initNetworkWithClient(Context context, OkHttpClient okHttpClient){
        // A null client skips this step and is passed through to the library as is.
        if (okHttpClient != null && okHttpClient.cache() == null) {
            // 10 * 1024 * 1024 = 10,485,760 bytes (10 MiB), stored under "cache_an" in the
            // application context.
            okHttpClient = okHttpClient.newBuilder().cache(new okhttp3.Cache(new java.io.File(context.getApplicationContext().getCacheDir(), "cache_an"), 10 * 1024 * 1024)).build();
        }
        AndroidNetworking.initialize(context.getApplicationContext(), okHttpClient);
    }

    /**
     * Null options are ignored, so earlier settings stay in force.
     */
    public static void setDecodeOptions(BitmapFactory.Options options){
        if(options != null){
            AndroidNetworking.setBitmapDecodeOptions(options);
        }
    }

    /**
     * Sets the listener told when the measured connection quality changes.
     *
     * @param listener the listener
     */
    public static void setConnectionQualityChangeListener(ConnectionQualityChangeListener listener) {
        AndroidNetworking.setConnectionQualityChangeListener(listener);
    }

    /**
     * Removes the connection quality listener.
     */
    public static void removeConnectionQualityChangeListener() {
        AndroidNetworking.removeConnectionQualityChangeListener();
    }

    /**
     * Default get request builder.
     *
     * @param url Url for the desired request.
     */
    public static ANRequest.GetRequestBuilder newGetBuilder(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    /**
     * Get request builder.
     *
     * @param url Url for the desired request.
     */
    public static ANRequest.GetRequestBuilder get(String url) {
        return newGetBuilder(url);
    }

    /**
     * Request builder for a plain query; it sends a GET.
     *
     * @param url Url for the desired request.
     */
    public static ANRequest.GetRequestBuilder request(String url) {
        return newGetBuilder(url);
    }

    /**
     * Post request builder.
     *
     * @param url Url for the desired request.
     */
    public static ANRequest.PostRequestBuilder post(String url) {
        return newPostBuilder(url);
    }

    /**
     * Any exception yields "", so callers cannot tell a failed fetch from an empty body. The
     * message, the cause, the stack trace and the url are each logged separately.
     */
    public static String fetchSync(String url){
        try{
            String res = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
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
    public static ANRequest.PostRequestBuilder newPostBuilder(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    /**
     * Default put request builder
     *
     * @param url Url for the desired request.
     */
    public static ANRequest.PutRequestBuilder newPutBuilder(String url) {
        return new ANRequest.PutRequestBuilder(url);
    }

    /**
     * Default delete request builder
     *
     * @param url Url for the desired request.
     */
    public static ANRequest.DeleteRequestBuilder newDeleteBuilder(String url) {
        return new ANRequest.DeleteRequestBuilder(url);
    }

    /**
     * Delete request builder, the same as newDeleteBuilder.
     *
     * @param url Url for the desired request.
     */
    public static ANRequest.DeleteRequestBuilder newDeleteRequestBuilder(String url) {
        return new ANRequest.DeleteRequestBuilder(url);
    }

    /**
     * Default patch request builder
     *
     * @param url Url for the desired request.
     */
    public static ANRequest.PatchRequestBuilder newPatchBuilder(String url) {
        return new ANRequest.PatchRequestBuilder(url);
    }

    /**
     * Default download request builder
     *
     * @param url Url for the desired request.
     */
    public static ANRequest.DownloadBuilder newDownloadBuilder(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }

    /**
     * Default multipart upload request builder
     *
     * @param url Url for the desired request.
     */
    public static ANRequest.MultiPartBuilder newUploadBuilder(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }

    /**
     * Method to cancel a call by tag
     */
    public static void cancelByTag(Object tag) {
        // Like cancelByTagForced, except that it does not force the cancel.
        AndroidNetworking.cancel(tag);
    }

    public static void cancelByTagForced(Object tag) {
        AndroidNetworking.forceCancel(tag);
    }

    public static void cancelAll() {
        AndroidNetworking.cancelAll();
    }

    public static void forceCancelAll() {
        AndroidNetworking.forceCancelAll();
    }

    public static void enableLogging() {
        enableLogging(HttpLoggingInterceptor.Level.BASIC);
    }

    public static void enableLogging(HttpLoggingInterceptor.Level level) {
        AndroidNetworking.enableLogging(level);
    }

    /**
     * No-op when the url is null.
     */
    public static void evictBitmap(String url) {
        if (url != null) {
            AndroidNetworking.evictBitmap(url);
        }
    }

    public static void evictAllBitmaps() {
        AndroidNetworking.evictAllBitmap();
    }

    public static void setUserAgent(String userAgent) {
        AndroidNetworking.setUserAgent(userAgent);
    }

    public static int getCurrentBandwidth() {
        return AndroidNetworking.getCurrentBandwidth();
    }

    public static ConnectionQuality getCurrentConnectionQuality() {
        return AndroidNetworking.getCurrentConnectionQuality();
    }

    public static void setParserFactory(Parser.Factory factory) {
        AndroidNetworking.setParserFactory(factory);
    }

    /** Clears the cache, cancels all requests and shuts the library down. */
    public static void shutdown() {
        AndroidNetworking.cancelAll();
        evictAllBitmaps();
        AndroidNetworking.removeConnectionQualityChangeListener();
        AndroidNetworking.shutDown();
    }
}
