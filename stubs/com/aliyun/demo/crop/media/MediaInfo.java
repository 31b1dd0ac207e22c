// Stand-in for the Aliyun short-video crop demo module (com.aliyun.demo.crop): not served by Maven Central, and its cropper is native code.
package com.aliyun.demo.crop.media;

/** A picture or video file on the device. */
public class MediaInfo {
    public String filePath;
    public String mimeType;
    /** The folder (MediaDirectory.id) the file is in. */
    int dirId;
}
