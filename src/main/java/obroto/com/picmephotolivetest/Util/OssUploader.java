package obroto.com.picmephotolivetest.Util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import java.io.File;
import java.net.URI;

import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.Model.AliOssToken;

/**
 * Uploads one file to OSS under a key, signed with the user's STS token. upload blocks, so callers
 * run it on a worker thread; the listeners are called back on the main thread.
 */
public class OssUploader {
    private static final String bucketName = "example-bucket";

    public ResultListener resultListener;
    public ProgressListener progressListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface ResultListener {
        void onSuccess(String servicePath);
    }

    public interface ProgressListener {
        void onProgress(int progress);
    }

    /**
     * Puts the file under objectKey, reporting whole percents, then hands the key to resultListener.
     * A failure (no token, no such file, an OSS error) closes the progress dialogs and shows a toast.
     */
    public void upload(final Context context, File file, final String objectKey) {
        int userId = context.getSharedPreferences("login", Context.MODE_PRIVATE).getInt("userId", -100);
        AliOssToken token = AliOssTokenUtil.fetchToken(userId);
        try {
            if (token == null) throw new ClientException("no STS token");
            // An endpoint given as an IP address is addressed path-style, with this Host header.
            ClientConfiguration conf = new ClientConfiguration();
            conf.setIpWithHeader(URI.create(ApiUrls.ossEndpoint).getAuthority());
            OSS oss = new OSSClient(context, ApiUrls.ossEndpoint, new OSSStsTokenCredentialProvider(
                    token.getAccessKeyId(), token.getAccessKeySecret(), token.getSecurityToken()), conf);
            PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, file.getPath());
            put.setProgressCallback((request, currentSize, totalSize) -> {
                final int progress = (int) (currentSize * 100 / totalSize);
                mainHandler.post(() -> {
                    if (progressListener != null) progressListener.onProgress(progress);
                });
            });
            oss.putObject(put);
            mainHandler.post(() -> {
                if (resultListener != null) resultListener.onSuccess(objectKey);
            });
        } catch (ClientException | ServiceException e) {
            RemoteLog.logError("OssUploader", objectKey + ": " + e.getMessage());
            mainHandler.post(DialogUtil::dismissAllDialogs);
            DialogUtil.showToastOnMainThread("上传失败", context);
        }
    }

    public void uploadImage(Context context, File file, String objectKey) {
        upload(context, file, objectKey);
    }
}
