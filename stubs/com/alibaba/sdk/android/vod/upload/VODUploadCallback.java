// Stand-in for the Aliyun VOD upload SDK's VODUploadCallback (com.alibaba.sdk.android.vod.upload):
// what the uploader reports, from its worker thread.
package com.alibaba.sdk.android.vod.upload;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;

public abstract class VODUploadCallback {
    /** The app answers with setUploadAuthAndAddress for this file. */
    public void onUploadStarted(UploadFileInfo info) {}
    public void onUploadProgress(UploadFileInfo info, long uploadedSize, long totalSize) {}
    public void onUploadSucceed(UploadFileInfo info) {}
    public void onUploadFailed(UploadFileInfo info, String code, String message) {}
    /** The app answers with resumeWithAuth. */
    public void onUploadTokenExpired() {}
    public void onUploadRetry(String code, String message) {}
    public void onUploadRetryResume() {}
}
