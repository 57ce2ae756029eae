// Stand-in for Fast Android Networking (com.androidnetworking), which no registry here serves:
// a built request and its builders. The request is sent over OkHttp 3 and the listener is called
// back on the main thread.
package com.androidnetworking.common;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interceptors.HttpLoggingInterceptor;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ANRequest {

    private final String method;
    private final String url;
    private final Map<String, String> queryParameters;
    private final Map<String, String> bodyParameters;
    private final Map<String, String> headers;
    private final Object tag;
    /**
     * The priority is kept but never used here; every call is just enqueued on OkHttp, while the
     * library orders its queue by priority.
     */
    private final Priority priority;
    private final OkHttpClient okHttpClient;
    private final String dirPath;
    private final String fileName;
    private DownloadProgressListener downloadProgressListener;

    private ANRequest(RequestBuilder<?> b, String dirPath, String fileName) {
        String u = b.url;
        for (Map.Entry<String, String> e : b.pathParameters.entrySet()) {
            u = u.replace("{" + e.getKey() + "}", e.getValue());
        }
        this.method = b.method;
        this.url = u;
        this.queryParameters = b.queryParameters;
        this.bodyParameters = b.bodyParameters;
        this.headers = b.headers;
        this.tag = b.tag;
        this.priority = b.priority;
        this.okHttpClient = b.okHttpClient;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        this.downloadProgressListener = listener;
        return this;
    }

    /** Sends the request and hands the parsed JSON object body to the listener. */
    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        send(new BodyHandler() {
            public void onBody(String body) {
                final JSONObject json;
                try {
                    json = new JSONObject(body);
                } catch (Exception e) {
                    fail(new ANError("parseError", 0, body, e));
                    return;
                }
                AndroidNetworking.onMainThread(() -> listener.onResponse(json));
            }

            public void fail(ANError error) {
                AndroidNetworking.onMainThread(() -> listener.onError(error));
            }
        });
    }

    /** Sends the request and hands the body as text to the listener. */
    public void getAsString(final StringRequestListener listener) {
        send(new BodyHandler() {
            public void onBody(String body) {
                AndroidNetworking.onMainThread(() -> listener.onResponse(body));
            }

            public void fail(ANError error) {
                AndroidNetworking.onMainThread(() -> listener.onError(error));
            }
        });
    }

    /** Writes the body to dirPath/fileName, reporting progress, then calls onDownloadComplete. */
    public void startDownload(final DownloadListener listener) {
        final long start = System.currentTimeMillis();
        final Call call = newCall();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                AndroidNetworking.finished(c, 0, 0);
                failed(listener, c.isCanceled() ? new ANError("requestCancelledError", 0, null, e)
                        : new ANError("connectionError", 0, null, e));
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        String body = response.body() != null ? response.body().string() : null;
                        AndroidNetworking.finished(c, 0, 0);
                        failed(listener, new ANError("responseFromServerError", response.code(), body, null));
                        return;
                    }
                    File dir = new File(dirPath);
                    if (!dir.exists() && !dir.mkdirs()) {
                        throw new IOException("cannot create " + dirPath);
                    }
                    final long total = response.body().contentLength();
                    long done = 0;
                    try (InputStream in = response.body().byteStream();
                         OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            final long soFar = done;
                            final DownloadProgressListener progress = downloadProgressListener;
                            if (progress != null) {
                                AndroidNetworking.onMainThread(() -> progress.onProgress(soFar, total));
                            }
                        }
                    }
                    AndroidNetworking.finished(c, done, System.currentTimeMillis() - start);
                    AndroidNetworking.onMainThread(listener::onDownloadComplete);
                } catch (IOException e) {
                    AndroidNetworking.finished(c, 0, 0);
                    failed(listener, new ANError("connectionError", 0, null, e));
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void failed(DownloadListener listener, ANError error) {
        AndroidNetworking.onMainThread(() -> listener.onError(error));
    }

    private interface BodyHandler {
        void onBody(String body);

        void fail(ANError error);
    }

    private void send(final BodyHandler handler) {
        final long start = System.currentTimeMillis();
        final Call call = newCall();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                AndroidNetworking.finished(c, 0, 0);
                handler.fail(c.isCanceled() ? new ANError("requestCancelledError", 0, null, e)
                        : new ANError("connectionError", 0, null, e));
            }

            @Override
            public void onResponse(Call c, Response response) {
                String body;
                try {
                    body = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    AndroidNetworking.finished(c, 0, 0);
                    handler.fail(new ANError("connectionError", 0, null, e));
                    return;
                } finally {
                    response.close();
                }
                AndroidNetworking.finished(c, body.length(), System.currentTimeMillis() - start);
                AndroidNetworking.log(method + " " + url + " -> " + response.code(), HttpLoggingInterceptor.Level.BASIC);
                AndroidNetworking.log(body, HttpLoggingInterceptor.Level.BODY);
                if (response.isSuccessful()) {
                    handler.onBody(body);
                } else {
                    handler.fail(new ANError("responseFromServerError", response.code(), body, null));
                }
            }
        });
    }

    private Call newCall() {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            throw new IllegalArgumentException("bad url: " + url);
        }
        HttpUrl.Builder urlBuilder = parsed.newBuilder();
        for (Map.Entry<String, String> e : queryParameters.entrySet()) {
            urlBuilder.addQueryParameter(e.getKey(), e.getValue());
        }
        Request.Builder request = new Request.Builder().url(urlBuilder.build());
        for (Map.Entry<String, String> e : headers.entrySet()) {
            request.addHeader(e.getKey(), e.getValue());
        }
        if (AndroidNetworking.getUserAgent() != null && !headers.containsKey("User-Agent")) {
            request.header("User-Agent", AndroidNetworking.getUserAgent());
        }
        RequestBody body = null;
        if (!method.equals("GET") && !method.equals("HEAD")) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : bodyParameters.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            body = form.build();
        }
        request.method(method, body);
        if (tag != null) {
            request.tag(tag);
        }
        OkHttpClient client = okHttpClient != null ? okHttpClient : AndroidNetworking.getClient();
        Call call = client.newCall(request.build());
        AndroidNetworking.started(call, tag);
        AndroidNetworking.log(method + " " + urlBuilder.build(), HttpLoggingInterceptor.Level.BASIC);
        AndroidNetworking.log(headers.toString(), HttpLoggingInterceptor.Level.HEADERS);
        return call;
    }

    /** What every builder has; T is the builder's own type so that chains keep it. */
    @SuppressWarnings("unchecked")
    public abstract static class RequestBuilder<T extends RequestBuilder<T>> {
        final String method;
        final String url;
        final Map<String, String> queryParameters = new LinkedHashMap<>();
        final Map<String, String> bodyParameters = new LinkedHashMap<>();
        final Map<String, String> pathParameters = new LinkedHashMap<>();
        final Map<String, String> headers = new LinkedHashMap<>();
        Object tag;
        Priority priority = Priority.MEDIUM;
        OkHttpClient okHttpClient;

        RequestBuilder(String method, String url) {
            this.method = method;
            this.url = url;
        }

        public T addQueryParameter(String key, String value) {
            queryParameters.put(key, value);
            return (T) this;
        }

        public T addQueryParameter(Map<String, String> params) {
            if (params != null) queryParameters.putAll(params);
            return (T) this;
        }

        public T addPathParameter(String key, String value) {
            pathParameters.put(key, value);
            return (T) this;
        }

        public T addHeaders(String key, String value) {
            headers.put(key, value);
            return (T) this;
        }

        public T addHeaders(Map<String, String> params) {
            if (params != null) headers.putAll(params);
            return (T) this;
        }

        public T setTag(Object tag) {
            this.tag = tag;
            return (T) this;
        }

        public T setPriority(Priority priority) {
            this.priority = priority;
            return (T) this;
        }

        public T setOkHttpClient(OkHttpClient okHttpClient) {
            this.okHttpClient = okHttpClient;
            return (T) this;
        }

        public ANRequest build() {
            return new ANRequest(this, null, null);
        }
    }

    /** A builder whose request carries a form body. */
    @SuppressWarnings("unchecked")
    public abstract static class BodyRequestBuilder<T extends BodyRequestBuilder<T>> extends RequestBuilder<T> {
        BodyRequestBuilder(String method, String url) {
            super(method, url);
        }

        /**
         * Only form fields can be given here; the library's body builders also take JSON, string,
         * byte and file bodies.
         */
        public T addBodyParameter(String key, String value) {
            bodyParameters.put(key, value);
            return (T) this;
        }

        public T addBodyParameter(Map<String, String> params) {
            if (params != null) bodyParameters.putAll(params);
            return (T) this;
        }
    }

    public static class GetRequestBuilder extends RequestBuilder<GetRequestBuilder> {
        public GetRequestBuilder(String url) {
            super("GET", url);
        }
    }

    public static class PostRequestBuilder extends BodyRequestBuilder<PostRequestBuilder> {
        public PostRequestBuilder(String url) {
            super("POST", url);
        }
    }

    public static class PutRequestBuilder extends BodyRequestBuilder<PutRequestBuilder> {
        public PutRequestBuilder(String url) {
            super("PUT", url);
        }
    }

    public static class DeleteRequestBuilder extends BodyRequestBuilder<DeleteRequestBuilder> {
        public DeleteRequestBuilder(String url) {
            super("DELETE", url);
        }
    }

    public static class PatchRequestBuilder extends BodyRequestBuilder<PatchRequestBuilder> {
        public PatchRequestBuilder(String url) {
            super("PATCH", url);
        }
    }

    /** An upload; its form parts go as a POST body. */
    public static class MultiPartBuilder extends BodyRequestBuilder<MultiPartBuilder> {
        /**
         * Unlike the library's multipart upload, this sends a plain url-encoded form POST and has
         * no file parts.
         */
        public MultiPartBuilder(String url) {
            super("POST", url);
        }
    }

    /** A GET whose body is written to dirPath/fileName by startDownload. */
    public static class DownloadBuilder extends RequestBuilder<DownloadBuilder> {
        private final String dirPath;
        private final String fileName;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            super("GET", url);
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        @Override
        public ANRequest build() {
            return new ANRequest(this, dirPath, fileName);
        }
    }
}
