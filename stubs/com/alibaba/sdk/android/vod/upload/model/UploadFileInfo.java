// Stand-in for the Aliyun VOD upload SDK's UploadFileInfo (com.alibaba.sdk.android.vod.upload.model):
// one added file, the place it goes to (from its upload address) and its state.
package com.alibaba.sdk.android.vod.upload.model;

import com.alibaba.sdk.android.vod.upload.common.UploadStateType;

public class UploadFileInfo {
    private final String filePath;
    private final VodInfo vodInfo;
    private volatile UploadStateType status = UploadStateType.INIT;
    private String endpoint, bucket, object;

    public UploadFileInfo(String filePath, VodInfo vodInfo) {
        this.filePath = filePath;
        this.vodInfo = vodInfo;
    }

    public String getFilePath() { return filePath; }
    public UploadStateType getStatus() { return status; }
    public String getEndpoint() { return endpoint; }
    public String getBucket() { return bucket; }
    public String getObject() { return object; }
    public VodInfo getVodInfo() { return vodInfo; }
    public void setStatus(UploadStateType status) { this.status = status; }
    public void setEndpoint(String endpoint) { this.endpoint = endpoint; }
    public void setBucket(String bucket) { this.bucket = bucket; }
    public void setObject(String object) { this.object = object; }
}
