// Stand-in for the Aliyun short-video crop demo module (com.aliyun.demo.crop): not served by Maven Central, and its cropper is native code.
package com.aliyun.demo.crop.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies the app's assets (folders included) into its files directory, keeping their paths. */
public class AssetCopier {
    public static void copyAll(Context context) {
        copy(context.getAssets(), "", context.getFilesDir());
    }

    private static void copy(AssetManager assets, String path, File target) {
        try {
            String[] children = assets.list(path);
            if (children != null && children.length > 0) {
                for (String child : children) {
                    copy(assets, path.isEmpty() ? child : path + "/" + child, target);
                }
                return;
            }
            File out = new File(target, path);
            out.getParentFile().mkdirs();
            InputStream in = assets.open(path);
            OutputStream os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                os.write(buffer, 0, n);
            }
            os.close();
            in.close();
        } catch (IOException e) {
            // a folder entry that cannot be opened as a file: nothing to copy
        }
    }
}
