// Stand-in for the Aliyun VOD upload SDK's VODUploadClientImpl (com.alibaba.sdk.android.vod.upload),
// which no registry here serves. start() uploads each added file still waiting, one after another on a
// worker thread: it reports the start, takes the upload auth and address the app hands back for that
// file (both Base64 JSON, as the app's server gives them out: address {Endpoint, Bucket, FileName},
// auth {AccessKeyId, AccessKeySecret, SecurityToken}), puts the file there with the OSS SDK, and
// reports progress and success or failure. The file goes up in one PUT, so the part size, region,
// template group and storage location are only kept.
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;
import android.util.Base64;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.vod.upload.common.UploadStateType;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VODUploadClientImpl implements VODUploadClient {
    private final Context context;
    private final List<UploadFileInfo> files = new ArrayList<>();
    private final Map<UploadFileInfo, String> auths = new HashMap<>();
    private VODUploadCallback callback = new VODUploadCallback() {};
    private String region, templateGroupId, storageLocation, resumedAuth;
    private boolean recordProgress;
    private long partSize;
    private Thread worker;

    public VODUploadClientImpl(Context context) {
        this.context = context.getApplicationContext();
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
        if (worker != null && worker.isAlive()) return;
        worker = new Thread(() -> {
            for (UploadFileInfo info; (info = nextWaiting()) != null; ) upload(info);
        });
        worker.start();
    }

    private synchronized UploadFileInfo nextWaiting() {
        for (UploadFileInfo info : files) {
            if (info.getStatus() == UploadStateType.INIT) return info;
        }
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
                JSONObject sts = decode(auth);
                // An endpoint given as an IP address is addressed path-style, with this Host header.
                ClientConfiguration conf = new ClientConfiguration();
                conf.setIpWithHeader(URI.create(info.getEndpoint()).getAuthority());
                OSSClient oss = new OSSClient(context, info.getEndpoint(), new OSSStsTokenCredentialProvider(
                        sts.getString("AccessKeyId"), sts.getString("AccessKeySecret"), sts.optString("SecurityToken")), conf);
                PutObjectRequest put = new PutObjectRequest(info.getBucket(), info.getObject(), info.getFilePath());
                put.setProgressCallback((request, current, total) -> callback.onUploadProgress(info, current, total));
                oss.putObject(put);
                info.setStatus(UploadStateType.SUCCESS);
                callback.onUploadSucceed(info);
                return;
            } catch (ServiceException e) {
                if (!retried && "SecurityTokenExpired".equals(e.getErrorCode())) {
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
                fail(info, e.getErrorCode(), e.getRawMessage());
                return;
            } catch (ClientException | JSONException | IllegalArgumentException e) {
                fail(info, e.getClass().getSimpleName(), e.getMessage());
                return;
            }
        }
    }

    private void fail(UploadFileInfo info, String code, String message) {
        info.setStatus(UploadStateType.FAIlURE);
        callback.onUploadFailed(info, code, message);
    }
}
