// Stand-in for the Aliyun VOD upload SDK (com.alibaba.sdk.android.vod.upload): not served by Maven Central, and the real one uploads to the maker's OSS servers.
package com.alibaba.sdk.android.vod.upload;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

public interface VODUploadClient {
    void init(VODUploadCallback callback);

    void setUploadAuthAndAddress(UploadFileInfo info, String uploadAuth, String uploadAddress);

    void addFile(String filePath, VodInfo vodInfo);

    void start();

    void resume();
}
