package com.cyrevik.app.video.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of decoded thumbnails, keyed by file path, sized as a share of the app's heap.
 */
public class ImageCache {
    private final LruCache<String, Bitmap> memoryCache;

    ImageCache(ImageCacheParams params) {
        int maxKb = Math.round(params.memCacheSizePercent * Runtime.getRuntime().maxMemory() / 1024);
        memoryCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    Bitmap get(String key) {
        return memoryCache.get(key);
    }

    void put(String key, Bitmap bitmap) {
        memoryCache.put(key, bitmap);
    }

    void clear() {
        memoryCache.evictAll();
    }

    public static class ImageCacheParams {
        private float memCacheSizePercent = 0.1f;

        /** The share of the app's heap the cache may fill, above 0 and at most 0.8. */
        public void setMemCacheSizePercent(float percent) {
            if (percent <= 0 || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0 and 0.8");
            }
            memCacheSizePercent = percent;
        }
    }
}
