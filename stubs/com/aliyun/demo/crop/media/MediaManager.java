// Stand-in for the Aliyun short-video crop demo module (com.aliyun.demo.crop): not served by Maven Central, and its cropper is native code.
package com.aliyun.demo.crop.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import com.aliyun.jasonparse.JSONSupportImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Finds the pictures and videos in the device's DCIM, Pictures and Movies folders (each folder
 * holding media is a MediaDirectory), newest first. Videos whose known length is outside the
 * duration range are left out. The chosen folder is remembered between visits.
 */
public class MediaManager {
    private static final String PREFS = "aliyun_media";
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<MediaInfo> medias = new ArrayList<MediaInfo>();
    private final List<MediaDirectory> dirs = new ArrayList<MediaDirectory>();
    private MediaDirectory currentDir;
    private int sortMode;
    private int minDuration;
    private int maxDuration = Integer.MAX_VALUE;
    private volatile boolean cancelled;
    private MediaDirChangeListener dirChangeListener;
    private MediaInfoChangeListener infoChangeListener;

    public interface MediaDirChangeListener {
        void onMediaDirChanged();
    }

    public interface MediaInfoChangeListener {
        void onCurrentMediaInfoChanged(MediaInfo info);
    }

    public MediaManager(Context context, JSONSupportImpl json) {
        this.context = context;
        currentDir = new MediaDirectory(-1, null);
    }

    /** Kept for the folder list; files are always listed newest first. */
    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    public void setVideoDurationRange(int minMs, int maxMs) {
        minDuration = minMs;
        maxDuration = maxMs;
    }

    public void setOnMediaDirChangeListener(MediaDirChangeListener listener) {
        dirChangeListener = listener;
    }

    public void setOnCurrentMediaInfoChangeListener(MediaInfoChangeListener listener) {
        infoChangeListener = listener;
    }

    public MediaDirectory getCurrentDir() {
        return currentDir;
    }

    /** Scans on a worker thread, then selects the remembered folder (or all media). */
    public void startFetchmedias() {
        cancelled = false;
        new Thread("MediaManager") {
            @Override
            public void run() {
                final List<MediaInfo> found = new ArrayList<MediaInfo>();
                final List<MediaDirectory> folders = new ArrayList<MediaDirectory>();
                for (String type : new String[] {Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_MOVIES}) {
                    scan(Environment.getExternalStoragePublicDirectory(type), found, folders);
                }
                Collections.sort(found, new Comparator<MediaInfo>() {
                    @Override
                    public int compare(MediaInfo a, MediaInfo b) {
                        return Long.compare(new File(b.filePath).lastModified(), new File(a.filePath).lastModified());
                    }
                });
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled) {
                            return;
                        }
                        medias.clear();
                        medias.addAll(found);
                        dirs.clear();
                        dirs.addAll(folders);
                        int saved = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("dir", -1);
                        MediaDirectory dir = new MediaDirectory(-1, null);
                        for (MediaDirectory d : dirs) {
                            if (d.id == saved) {
                                dir = d;
                            }
                        }
                        setCurrentDir(dir);
                    }
                });
            }
        }.start();
    }

    private void scan(File folder, List<MediaInfo> found, List<MediaDirectory> folders) {
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null || cancelled) {
            return;
        }
        MediaDirectory dir = null;
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file, found, folders);
                continue;
            }
            String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName().replace(' ', '_')).toLowerCase();
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (mime == null || !(mime.startsWith("image") || mime.startsWith("video"))) {
                continue;
            }
            if (mime.startsWith("video") && !inDurationRange(file)) {
                continue;
            }
            if (dir == null) {
                dir = new MediaDirectory(folder.getAbsolutePath().hashCode(), folder.getName());
                folders.add(dir);
            }
            MediaInfo info = new MediaInfo();
            info.filePath = file.getAbsolutePath();
            info.mimeType = mime;
            info.dirId = dir.id;
            found.add(info);
        }
    }

    private boolean inDurationRange(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration == null) {
                return true;
            }
            long ms = Long.parseLong(duration);
            return ms >= minDuration && ms <= maxDuration;
        } catch (RuntimeException e) {
            return true;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // already released
            }
        }
    }

    List<MediaDirectory> getDirs() {
        return dirs;
    }

    /** The media of a folder (all media for id -1). */
    List<MediaInfo> getMedias(MediaDirectory dir) {
        List<MediaInfo> list = new ArrayList<MediaInfo>();
        for (MediaInfo info : medias) {
            if (dir.id == -1 || info.dirId == dir.id) {
                list.add(info);
            }
        }
        return list;
    }

    void setCurrentDir(MediaDirectory dir) {
        currentDir = dir;
        if (dirChangeListener != null) {
            dirChangeListener.onMediaDirChanged();
        }
    }

    /** The user picked a file (null: record a new one). */
    void setCurrentMediaInfo(MediaInfo info) {
        if (infoChangeListener != null) {
            infoChangeListener.onCurrentMediaInfoChanged(info);
        }
    }

    public void saveCurrentDirToCache() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putInt("dir", currentDir.id).apply();
    }

    public void cancelTask() {
        cancelled = true;
    }
}
