// Stand-in for the Aliyun VOD upload SDK's VodInfo (com.alibaba.sdk.android.vod.upload.model): the
// video's description that goes with an added file.
package com.alibaba.sdk.android.vod.upload.model;

import java.util.List;

public class VodInfo {
    private String title, desc, coverUrl;
    private Integer cateId, priority;
    private Boolean isProcess, isShowWaterMark;
    private List<String> tags;

    public void setTitle(String title) { this.title = title; }
    public void setDesc(String desc) { this.desc = desc; }
    public void setCateId(Integer cateId) { this.cateId = cateId; }
    public void setIsProcess(Boolean isProcess) { this.isProcess = isProcess; }
    public void setCoverUrl(String coverUrl) { this.coverUrl = coverUrl; }
    public void setTags(List<String> tags) { this.tags = tags; }
    public void setIsShowWaterMark(Boolean isShowWaterMark) { this.isShowWaterMark = isShowWaterMark; }
    public void setPriority(Integer priority) { this.priority = priority; }
}
