package com.cyrevik.app.ui.user;

import android.content.Context;

import java.io.File;

/**
 * Folder for downloaded files such as images: the given path (e.g. "/sdcard/cyrevik/") is
 * created when it is missing.
 */
public class FileStorage {

    public FileStorage(Context context, String path) {
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            android.util.Log.w("FileStorage", "cannot create " + path);
        }
    }
}
