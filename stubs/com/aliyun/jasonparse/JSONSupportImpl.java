// Stand-in for the Aliyun short-video SDK (com.aliyun.*): not served by Maven Central, and its recorder/cropper is native code.
package com.aliyun.jasonparse;

/** The JSON codec handed to the media gallery; the stand-in gallery keeps no JSON, so it has no members. */
public class JSONSupportImpl {
}
