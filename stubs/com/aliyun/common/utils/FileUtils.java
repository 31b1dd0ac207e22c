// Stand-in for the Aliyun short-video SDK (com.aliyun.*): not served by Maven Central, and its recorder/cropper is native code.
package com.aliyun.common.utils;

import java.io.File;

public class FileUtils {
    /** Deletes the file (or empty directory) at path; false if nothing was deleted. */
    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}
