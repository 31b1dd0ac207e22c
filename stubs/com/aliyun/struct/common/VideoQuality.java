// Stand-in for the Aliyun short-video SDK (com.aliyun.*): not served by Maven Central, and its recorder/cropper is native code.
package com.aliyun.struct.common;

/** Output quality, best first. */
public enum VideoQuality {
    SSD, HD, SD, LD
}
