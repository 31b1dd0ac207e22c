// Stand-in for the Aliyun short-video crop demo module (com.aliyun.demo.crop): not served by Maven Central, and its cropper is native code.
package com.aliyun.demo.crop.media;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the gallery's thumbnail loads off the main thread. */
public class MediaTaskManager {
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public MediaTaskManager(Context context) {
    }

    synchronized void execute(Runnable task) {
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(task);
    }

    public synchronized void cancelAllTask() {
        executor.shutdownNow();
    }
}
