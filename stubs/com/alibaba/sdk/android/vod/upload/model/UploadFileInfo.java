// Stand-in for the Aliyun VOD upload SDK (com.alibaba.sdk.android.vod.upload): not served by Maven Central, and the real one uploads to the maker's OSS servers.
package com.alibaba.sdk.android.vod.upload.model;

/** One queued file: its local path, where it goes (endpoint, bucket, object) and its state. */
public class UploadFileInfo {
    private String filePath;
    private VodInfo vodInfo;
    private String endpoint;
    private String bucket;
    private String object;
    private String status = "INIT";

    public String getFilePath() {
        return filePath;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getBucket() {
        return bucket;
    }

    public String getObject() {
        return object;
    }

    public String getStatus() {
        return status;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setVodInfo(VodInfo vodInfo) {
        this.vodInfo = vodInfo;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
