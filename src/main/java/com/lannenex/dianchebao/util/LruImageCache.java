/*
 * Keeps one process-wide in-memory bitmap cache for Volley's ImageLoader, keyed by the string that
 * ImageLoader passes. It is bounded in bytes to an eighth of the heap limit. instance() creates it
 * lazily under the class lock, so every loader built on it shares the same entries and evictions.
 */
package com.lannenex.dianchebao.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 全局唯一的图片内存缓存，按位图字节数计算大小
 */
public final class LruImageCache implements ImageLoader.ImageCache {

    private static LruImageCache sInstance;

    private final LruCache<String, Bitmap> mCache;

    private LruImageCache() {
        // 使用最大可用内存的1/8
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Entries are counted in bytes to match maxSize, e.g. a 100x100 ARGB_8888 bitmap
                // has 400 row bytes and counts as 40000.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    public static synchronized LruImageCache instance() {
        if (sInstance == null) {
            sInstance = new LruImageCache();
        }
        return sInstance;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return mCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mCache.put(url, bitmap);
    }
}
