/*
 * Keeps decoded bitmaps in memory by key, using an LruCache whose limit is a byte budget, so the
 * least recently used images are dropped first.
 */
package com.cyrevik.app.ui.user;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class BitmapCache {
	private LruCache<String, Bitmap> cache;
	public BitmapCache() {
		// One eighth of the heap limit in bytes; sizeOf returns bytes, so both sides of the limit
		// use the same unit.
		int maxMemory = (int) Runtime.getRuntime().maxMemory() / 8;
		// 实例化这个LruCache类
		cache = new LruCache<String,Bitmap>(maxMemory) {

			@Override
			@SuppressLint("NewApi")
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}

		};

	}

	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}

}
