/*
 * Keeps decoded bitmaps in memory keyed by URL, with a byte budget of one eighth of the app's
 * memory class. Drawables are converted to bitmaps on the way in and back on the way out via
 * BitmapUtils. mLruCache is static, so each new instance replaces the cache that all instances
 * share.
 */
package com.baidu.multiaccount.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import app.net.BitmapUtils;

/*
 * 内存中的图片缓存
 */
public class ImageMemoryCache {
    private static LruCache<String, Bitmap> mLruCache;
    private Context mContext;

    public ImageMemoryCache(Context context) {
        mContext = context;

        int memClass = ((ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE)).getMemoryClass();
        // E.g. a memory class of 64 MB gives 8 MB, counted in bytes to match sizeOf.
        int cacheSize = 1024 * 1024 * memClass / 8;
        mLruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                if (value == null) {
                    return 0;
                }

                // A 100x100 ARGB_8888 bitmap has 400 row bytes, so it costs 40000.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public Bitmap getBitmapFromCache(String url) {
        synchronized (mLruCache) {
            return mLruCache.get(url);
        }
    }

    public void addBitmapToCache(String url, Bitmap bitmap) {

        // LruCache rejects null values, hence the check.
        if (bitmap != null) {
            synchronized (mLruCache) {
                mLruCache.put(url, bitmap);
            }
        }
    }

    public Drawable getDrawableFromCache(String url) {
        synchronized (mLruCache) {
            Bitmap bitmap = mLruCache.get(url);
            if (bitmap != null) {
                return BitmapUtils.toDrawable(mContext, bitmap);
            } else {
                return null;
            }
        }
    }

    public void addDrawableToCache(String url, Drawable drawable) {
        if (drawable != null) {
            synchronized (mLruCache) {
                mLruCache.put(url, BitmapUtils.toBitmap(drawable));
            }
        }
    }
}
