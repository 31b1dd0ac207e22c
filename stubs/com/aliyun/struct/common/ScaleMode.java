// Stand-in for the Aliyun short-video SDK (com.aliyun.*): not served by Maven Central, and its recorder/cropper is native code.
package com.aliyun.struct.common;

/** How a picture meets a frame of another shape: PS crops it to fill, LB fits it whole with bars. */
public enum ScaleMode {
    PS, LB
}
