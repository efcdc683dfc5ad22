/*
 * Tests ImageMemoryCache's size limit and least-recently-used eviction order on a heap class set
 * to 16 MB, then that building a second instance empties what the first one holds.
 */
package com.baidu.multiaccount.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageMemoryCacheTest {

    @Test
    public void leastRecentlyUsedIconIsDroppedWhenAnEighthOfTheHeapIsFull() {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryClass(16);
        // 16 MB heap: 2 MB of bitmaps fit, each 512x512 ARGB bitmap takes 1 MB
        ImageMemoryCache cache = new ImageMemoryCache(context);
        Bitmap a = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        Bitmap b = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        cache.addBitmapToCache("a", a);
        cache.addBitmapToCache("b", b);
        // Reading a makes it the most recently used, so b is now the oldest entry.
        assertSame(a, cache.getBitmapFromCache("a"));

        // 512 x 512 pixels x 4 bytes is 1,048,576 bytes, so a third bitmap goes past the 2 MB
        // limit and evicts b, not a.
        cache.addBitmapToCache("c", Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888));
        assertNull(cache.getBitmapFromCache("b"));
        assertSame(a, cache.getBitmapFromCache("a"));
        assertNotNull(cache.getDrawableFromCache("c"));

        // The new instance is discarded; only its construction matters, and it must leave the
        // first cache without a.
        new ImageMemoryCache(context);
        assertNull(cache.getBitmapFromCache("a"));
    }
}
