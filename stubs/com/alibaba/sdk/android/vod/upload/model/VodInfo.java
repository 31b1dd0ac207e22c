// Stand-in for the Aliyun VOD upload SDK (com.alibaba.sdk.android.vod.upload): not served by Maven Central, and the real one uploads to the maker's OSS servers.
package com.alibaba.sdk.android.vod.upload.model;

/** Processing options sent with a video: transcode, watermark, priority. */
public class VodInfo {
    private Boolean isProcess;
    private Boolean isShowWaterMark;
    private Integer priority;

    public void setIsProcess(Boolean isProcess) {
        this.isProcess = isProcess;
    }

    public void setIsShowWaterMark(Boolean isShowWaterMark) {
        this.isShowWaterMark = isShowWaterMark;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }
}
