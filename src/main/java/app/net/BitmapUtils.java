/*
 * Converts between Drawable and Bitmap, and reads and writes image files. toBitmap renders any
 * drawable into a fresh ARGB_8888 bitmap. decodeFile and saveBitmap report failures by logging and
 * returning null or false rather than throwing.
 */
package app.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {

    /**
     * Draws the drawable into a new bitmap of its intrinsic size (at least 1x1), so the caller
     * may recycle the result without touching the drawable's own bitmap.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // Drawables without a size, such as a plain color, report -1. max(1, -1) gives 1, since
        // createBitmap rejects a width or height of 0 or less.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the drawable passed in, and its bounds stay at the bitmap size after
        // the call.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        return toBitmap(drawable);
    }

    public static BitmapDrawable toBitmapDrawable(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Drawable toDrawable(Context context, Bitmap bitmap) {
        return toBitmapDrawable(context, bitmap);
    }

    public static Bitmap decodeFile(String path) {
        try {
            // BitmapFactory returns null for a missing or undecodable file. Catching Throwable
            // also turns an OutOfMemoryError into null.
            return BitmapFactory.decodeFile(path);
        } catch (Throwable e) {
            Logger.error("decodeFile failed " + path, e);
            return null;
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, path, Bitmap.CompressFormat.PNG);
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (bitmap == null || path == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            File parent = new File(path).getParentFile();
            if (parent != null && !parent.exists()) {
                // The result of mkdirs is not checked. If the folder cannot be made, the
                // FileOutputStream below throws and the method returns false.
                parent.mkdirs();
            }
            out = new FileOutputStream(path);
            // Quality 100 matters only for lossy formats such as JPEG or WEBP; PNG ignores it.
            return bitmap.compress(format, 100, out);
        } catch (Exception e) {
            Logger.error("saveBitmap failed " + path, e);
            return false;
        } finally {
            IoUtils.close(out);
        }
    }
}
