// Stand-in for the Pgyer SDK (com.pgyersdk): not served by Maven Central, and the real one reports to the maker's servers.
package com.pgyersdk.capture;

import java.io.File;

public class FileUtils2 {
    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}
