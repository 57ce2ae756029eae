// Stand-in for Fast Android Networking (com.androidnetworking), which no registry here serves.
// A small working replacement over OkHttp 3: requests go out with their method, query, form and
// header parameters, JSON bodies are parsed, downloads are written to disk, and listeners are
// called back on the main thread. It initialises itself on first use.
package com.androidnetworking;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ConnectionQuality;
import com.androidnetworking.interceptors.HttpLoggingInterceptor;
import com.androidnetworking.interfaces.ConnectionQualityChangeListener;
import com.androidnetworking.interfaces.Parser;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.OkHttpClient;

public class AndroidNetworking {

    private static final String TAG = "AndroidNetworking";
    private static OkHttpClient client;
    private static String userAgent;
    private static HttpLoggingInterceptor.Level logLevel = HttpLoggingInterceptor.Level.NONE;
    private static BitmapFactory.Options bitmapDecodeOptions;
    private static Parser.Factory parserFactory;
    private static ConnectionQualityChangeListener qualityListener;
    private static int bandwidth;
    /**
     * Nothing in this stub ever puts a bitmap here, so evicting has no effect, while the library
     * keeps the images it loads in such a cache.
     */
    private static final Map<String, Bitmap> bitmapCache = new HashMap<>();
    private static final Map<Call, Object> running = new HashMap<>();

    private AndroidNetworking() {
    }

    /** Sets up the client with a 10 MiB disk cache under the app's cache dir. */
    public static synchronized void initialize(Context context) {
        client = defaultBuilder()
                .cache(new Cache(new File(context.getApplicationContext().getCacheDir(), "cache_an"), 10 * 1024 * 1024))
                .build();
    }

    /** Uses the given client; a client without a cache gets the 10 MiB disk cache. */
    public static synchronized void initialize(Context context, OkHttpClient okHttpClient) {
        if (okHttpClient != null && okHttpClient.cache() == null) {
            okHttpClient = okHttpClient.newBuilder()
                    .cache(new Cache(new File(context.getApplicationContext().getCacheDir(), "cache_an"), 10 * 1024 * 1024))
                    .build();
        }
        client = okHttpClient;
    }

    private static OkHttpClient.Builder defaultBuilder() {
        return new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);
    }

    /** The client requests use when they set none; made on first use if initialize never ran. */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = defaultBuilder().build();
        }
        return client;
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    public static ANRequest.PutRequestBuilder put(String url) {
        return new ANRequest.PutRequestBuilder(url);
    }

    public static ANRequest.DeleteRequestBuilder delete(String url) {
        return new ANRequest.DeleteRequestBuilder(url);
    }

    public static ANRequest.PatchRequestBuilder patch(String url) {
        return new ANRequest.PatchRequestBuilder(url);
    }

    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }

    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }

    public static void setBitmapDecodeOptions(BitmapFactory.Options options) {
        // The options are only stored; nothing in this stub decodes images, while the library uses
        // them when it decodes bitmaps for its image requests.
        bitmapDecodeOptions = options;
    }


    public static synchronized void setConnectionQualityChangeListener(ConnectionQualityChangeListener listener) {
        qualityListener = listener;
    }

    public static synchronized void removeConnectionQualityChangeListener() {
        qualityListener = null;
    }

    /** The bandwidth in kbit/s measured on the last response, 0 before any. */
    public static synchronized int getCurrentBandwidth() {
        return bandwidth;
    }

    public static synchronized ConnectionQuality getCurrentConnectionQuality() {
        return ConnectionQuality.of(bandwidth);
    }

    public static void cancel(Object tag) {
        cancelMatching(tag);
    }

    public static void forceCancel(Object tag) {
        cancelMatching(tag);
    }

    public static void cancelAll() {
        cancelMatching(null);
    }

    public static void forceCancelAll() {
        cancelMatching(null);
    }

    private static synchronized void cancelMatching(Object tag) {
        for (Iterator<Map.Entry<Call, Object>> it = running.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Call, Object> e = it.next();
            if (tag == null || tag.equals(e.getValue())) {
                e.getKey().cancel();
                it.remove();
            }
        }
    }

    public static void enableLogging() {
        enableLogging(HttpLoggingInterceptor.Level.BASIC);
    }

    public static void enableLogging(HttpLoggingInterceptor.Level level) {
        // Only sets the level that log checks; unlike the library, no logging interceptor is added
        // to the OkHttp client.
        logLevel = level;
    }

    public static synchronized void evictBitmap(String key) {
        bitmapCache.remove(key);
    }

    public static synchronized void evictAllBitmap() {
        bitmapCache.clear();
    }

    public static void setUserAgent(String agent) {
        userAgent = agent;
    }

    public static String getUserAgent() {
        return userAgent;
    }

    public static void setParserFactory(Parser.Factory factory) {
        // The factory is stored but never used here, since this stub has none of the library's
        // object-parsing requests such as getAsObject.
        parserFactory = factory;
    }

    /** Cancels everything and forgets the client, the caches and the listener. */
    public static synchronized void shutDown() {
        cancelMatching(null);
        bitmapCache.clear();
        qualityListener = null;
        parserFactory = null;
        bandwidth = 0;
        client = null;
    }

    // ---- used by ANRequest ----

    public static synchronized void started(Call call, Object tag) {
        running.put(call, tag == null ? "" : tag);
    }

    public static synchronized void finished(Call call, long bytes, long millis) {
        running.remove(call);
        if (bytes <= 0 || millis <= 0) return;
        ConnectionQuality before = ConnectionQuality.of(bandwidth);
        // Only the last response sets the bandwidth here, while the library averages its samples
        // over many responses.
        bandwidth = (int) (bytes * 8 / millis);
        final ConnectionQuality after = ConnectionQuality.of(bandwidth);
        final ConnectionQualityChangeListener listener = qualityListener;
        final int now = bandwidth;
        if (listener != null && after != before) {
            onMainThread(() -> listener.onChange(after, now));
        }
    }

    public static void log(String line, HttpLoggingInterceptor.Level needed) {
        if (logLevel.ordinal() >= needed.ordinal() && needed != HttpLoggingInterceptor.Level.NONE) {
            Log.d(TAG, line);
        }
    }

    public static void onMainThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
