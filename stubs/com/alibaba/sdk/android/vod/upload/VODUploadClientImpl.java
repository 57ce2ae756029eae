// Stand-in for the Aliyun VOD upload SDK's VODUploadClientImpl (com.alibaba.sdk.android.vod.upload),
// which no registry here serves. start() uploads each added file still waiting, one after another on a
// worker thread: it reports the start, takes the upload auth and address the app hands back for that
// file (both Base64 JSON, as the app's server gives them out: address {Endpoint, Bucket, FileName},
// auth {AccessKeyId, AccessKeySecret, SecurityToken}), puts the file OSS-style to
// Endpoint/Bucket/FileName over HTTP, signed with those credentials (Authorization: OSS
// AccessKeyId:signature, x-oss-security-token), and reports progress and success or failure. The
// file goes up in one PUT, so the part size, region, template group and storage location are only
// kept.
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;
import android.util.Base64;

import com.alibaba.sdk.android.vod.upload.common.UploadStateType;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

public class VODUploadClientImpl implements VODUploadClient {
    private final OkHttpClient client = new OkHttpClient();
    private final List<UploadFileInfo> files = new ArrayList<>();
    private final Map<UploadFileInfo, String> auths = new HashMap<>();
    private VODUploadCallback callback = new VODUploadCallback() {};
    private String region, templateGroupId, storageLocation, resumedAuth;
    private boolean recordProgress;
    private long partSize;
    private boolean running;
    private final SimpleDateFormat httpDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);

    /** The context is not needed: the files go up over HTTP. */
    public VODUploadClientImpl(Context context) {
        httpDate.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    @Override public void init(VODUploadCallback callback) { this.callback = callback; }
    @Override public void setRegion(String region) { this.region = region; }
    @Override public void setRecordUploadProgressEnabled(boolean enabled) { recordProgress = enabled; }
    @Override public void setPartSize(long partSize) { this.partSize = partSize; }
    @Override public void setTemplateGroupId(String templateGroupId) { this.templateGroupId = templateGroupId; }
    @Override public void setStorageLocation(String storageLocation) { this.storageLocation = storageLocation; }

    @Override
    public synchronized void addFile(String filePath, VodInfo vodInfo) {
        files.add(new UploadFileInfo(filePath, vodInfo));
    }

    @Override
    public synchronized List<UploadFileInfo> listFiles() {
        return new ArrayList<>(files);
    }

    @Override
    public synchronized void start() {
        if (running) return;
        running = true;
        new Thread(() -> {
            for (UploadFileInfo info; (info = nextWaiting()) != null; ) upload(info);
        }).start();
    }

    /** The next file still waiting; with none, the worker ends and a later start() begins a new one. */
    private synchronized UploadFileInfo nextWaiting() {
        for (UploadFileInfo info : files) {
            if (info.getStatus() == UploadStateType.INIT) return info;
        }
        running = false;
        return null;
    }

    @Override
    public void setUploadAuthAndAddress(UploadFileInfo info, String uploadAuth, String uploadAddress) {
        try {
            JSONObject address = decode(uploadAddress);
            info.setEndpoint(address.getString("Endpoint"));
            info.setBucket(address.getString("Bucket"));
            info.setObject(address.getString("FileName"));
            synchronized (this) {
                auths.put(info, uploadAuth);
            }
        } catch (JSONException | IllegalArgumentException e) {
            info.setEndpoint(null);
        }
    }

    @Override
    public synchronized void resumeWithAuth(String uploadAuth) {
        resumedAuth = uploadAuth;
    }

    private static JSONObject decode(String base64) throws JSONException {
        return new JSONObject(new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8));
    }

    private void upload(final UploadFileInfo info) {
        info.setStatus(UploadStateType.UPLOADING);
        callback.onUploadStarted(info);
        String auth;
        synchronized (this) {
            auth = auths.get(info);
        }
        if (auth == null || info.getEndpoint() == null) {
            fail(info, "InvalidUploadAuthOrAddress", "no valid upload auth and address for " + info.getFilePath());
            return;
        }
        for (boolean retried = false; ; retried = true) {
            try {
                JSONObject credentials = decode(auth);
                String date = httpDate.format(new Date());
                Request request = new Request.Builder()
                        .url(info.getEndpoint() + "/" + info.getBucket() + "/" + info.getObject())
                        .header("Date", date)
                        .header("x-oss-security-token", credentials.optString("SecurityToken"))
                        .header("Authorization", "OSS " + credentials.optString("AccessKeyId") + ":" + sign(credentials, date, info))
                        .put(fileBody(info))
                        .build();
                try (Response response = client.newCall(request).execute()) {
                    if (response.isSuccessful()) {
                        info.setStatus(UploadStateType.SUCCESS);
                        callback.onUploadSucceed(info);
                        return;
                    }
                    String body = response.body() == null ? "" : response.body().string();
                    if (!retried && response.code() == 403 && body.contains("SecurityTokenExpired")) {
                        synchronized (this) {
                            resumedAuth = null;
                        }
                        callback.onUploadTokenExpired();
                        synchronized (this) {
                            if (resumedAuth != null) {
                                auth = resumedAuth;
                                continue;
                            }
                        }
                    }
                    fail(info, String.valueOf(response.code()), body);
                    return;
                }
            } catch (IOException | JSONException | IllegalArgumentException e) {
                fail(info, e.getClass().getSimpleName(), e.getMessage());
                return;
            }
        }
    }

    /** OSS's header signature: Base64 of HMAC-SHA1, keyed by the secret, over the request's method, type, date, x-oss headers and resource. */
    private static String sign(JSONObject credentials, String date, UploadFileInfo info) throws IOException {
        String text = "PUT\n\napplication/octet-stream\n" + date + "\nx-oss-security-token:" + credentials.optString("SecurityToken")
                + "\n/" + info.getBucket() + "/" + info.getObject();
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(credentials.optString("AccessKeySecret").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The file's bytes, reporting how many are sent as they go. */
    private RequestBody fileBody(final UploadFileInfo info) {
        final File file = new File(info.getFilePath());
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long total = file.length(), sent = 0;
                byte[] buffer = new byte[64 * 1024];
                try (InputStream in = new FileInputStream(file)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        sink.write(buffer, 0, n);
                        sent += n;
                        callback.onUploadProgress(info, sent, total);
                    }
                }
            }
        };
    }

    private void fail(UploadFileInfo info, String code, String message) {
        info.setStatus(UploadStateType.FAIlURE);
        callback.onUploadFailed(info, code, message);
    }
}
