// Stand-in for the Aliyun VOD upload SDK (com.alibaba.sdk.android.vod.upload): not served by Maven Central, and the real one uploads to the maker's OSS servers.
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;
import android.util.Base64;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads nothing: on a worker thread each queued file is started (the callback then sets its
 * upload auth and address), reported fully sent and succeeded, so the file stays where it was
 * given. A missing file fails with code "FileNotExist". The upload address, as the VOD service
 * issues it, is Base64 of a JSON object with "Endpoint", "Bucket" and "FileName"; these fill the
 * file's endpoint, bucket and object.
 */
public class VODUploadClientImpl implements VODUploadClient {
    private final List<UploadFileInfo> files = new ArrayList<UploadFileInfo>();
    private VODUploadCallback callback;

    public VODUploadClientImpl(Context context) {
    }

    @Override
    public void init(VODUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setUploadAuthAndAddress(UploadFileInfo info, String uploadAuth, String uploadAddress) {
        try {
            JSONObject address = new JSONObject(new String(Base64.decode(uploadAddress, Base64.DEFAULT), "UTF-8"));
            info.setEndpoint(address.optString("Endpoint", null));
            info.setBucket(address.optString("Bucket", null));
            info.setObject(address.optString("FileName", null));
        } catch (Exception e) {
            // not a VOD upload address: where the file goes stays unknown
        }
    }

    @Override
    public void addFile(String filePath, VodInfo vodInfo) {
        UploadFileInfo info = new UploadFileInfo();
        info.setFilePath(filePath);
        info.setVodInfo(vodInfo);
        synchronized (files) {
            files.add(info);
        }
    }

    @Override
    public void start() {
        new Thread("VODUpload") {
            @Override
            public void run() {
                uploadPending();
            }
        }.start();
    }

    /** Continues with the files not yet sent. */
    @Override
    public void resume() {
        start();
    }

    private void uploadPending() {
        List<UploadFileInfo> pending = new ArrayList<UploadFileInfo>();
        synchronized (files) {
            for (UploadFileInfo info : files) {
                if ("INIT".equals(info.getStatus())) {
                    info.setStatus("UPLOADING");
                    pending.add(info);
                }
            }
        }
        for (UploadFileInfo info : pending) {
            File file = new File(info.getFilePath());
            if (!file.isFile()) {
                info.setStatus("FAILURE");
                callback.onUploadFailed(info, "FileNotExist", "The file does not exist: " + info.getFilePath());
                continue;
            }
            callback.onUploadStarted(info);
            callback.onUploadProgress(info, file.length(), file.length());
            info.setStatus("SUCCESS");
            callback.onUploadSucceed(info);
        }
    }
}
