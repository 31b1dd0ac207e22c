// Stand-in for the Aliyun short-video SDK (com.aliyun.*): not served by Maven Central, and its recorder/cropper is native code.
package com.aliyun.struct.recorder;

public enum FlashType {
    ON, OFF
}
