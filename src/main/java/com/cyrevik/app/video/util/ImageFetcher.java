package com.cyrevik.app.video.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads video thumbnails into ImageViews off the main thread: a frame of the video file, cut to a
 * square of the image size, kept in the ImageCache. Loading can be paused (while the list flings)
 * and stopped (when the screen goes away); a view that was rebound meanwhile keeps its new image.
 */
public class ImageFetcher {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /** The path each view waits for; touched on the main thread only. */
    private final Map<ImageView, String> targets = new WeakHashMap<ImageView, String>();
    private final Object pauseLock = new Object();
    private boolean pauseWork;
    private volatile boolean exitTasksEarly;
    private volatile int imageSize;
    private int loadingImage;
    private ImageCache imageCache;

    public ImageFetcher(Context context, int imageSize) {
        this.imageSize = imageSize;
    }

    /** A size of 0 (a view not laid out yet) keeps the current size. */
    public void setImageSize(int size) {
        if (size > 0) {
            imageSize = size;
        }
    }

    /** Shown while a thumbnail loads. */
    public void setLoadingImage(int resId) {
        loadingImage = resId;
    }

    /** Thumbnails are kept in a cache made from these params (the cache lives with this fetcher). */
    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        imageCache = new ImageCache(cacheParams);
    }

    public void loadImage(final String path, final ImageView imageView) {
        targets.put(imageView, path);
        Bitmap cached = (path == null || imageCache == null) ? null : imageCache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        if (loadingImage != 0) {
            imageView.setImageResource(loadingImage);
        }
        if (path == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                waitWhilePaused();
                if (exitTasksEarly) {
                    return;
                }
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                if (bitmap == null) {
                    return;
                }
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, imageSize, imageSize, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                if (imageCache != null) {
                    imageCache.put(path, bitmap);
                }
                final Bitmap thumbnail = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!exitTasksEarly && path.equals(targets.get(imageView))) {
                            imageView.setImageBitmap(thumbnail);
                        }
                    }
                });
            }
        });
    }

    private void waitWhilePaused() {
        synchronized (pauseLock) {
            while (pauseWork && !exitTasksEarly) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Paused loads wait, without decoding, until loading resumes. */
    public void setPauseWork(boolean pause) {
        synchronized (pauseLock) {
            pauseWork = pause;
            if (!pause) {
                pauseLock.notifyAll();
            }
        }
    }

    /** While set, queued loads end without decoding. */
    public void setExitTasksEarly(boolean exitEarly) {
        exitTasksEarly = exitEarly;
        setPauseWork(false);
    }

    /** Stops the loading threads; for when the screen is destroyed. */
    public void closeCache() {
        setExitTasksEarly(true);
        executor.shutdownNow();
    }

    public void clearCache() {
        if (imageCache != null) {
            imageCache.clear();
        }
    }
}
