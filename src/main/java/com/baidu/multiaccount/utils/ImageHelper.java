/*
 * Builds new bitmaps: one flattens translucent pixels onto white so the result is opaque, the
 * other two draw one bitmap onto a mutable ARGB_8888 copy of another. Both compositing methods
 * recycle one input after drawing, so callers must not reuse it. Each returns one input as it is
 * when the other is null.
 */
package com.baidu.multiaccount.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

public class ImageHelper {

    @SuppressWarnings("unused")
    private static final String TAG = "ImageUtils";

    /**
     * 将图片的每个像素与白色背景混合，返回不透明的新图片
     */
    public static Bitmap changeBackgroundWhite(Bitmap bmp) {
        if (null == bmp) {
            return null;
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();

        // Pixels are stored row by row with stride w, the layout createBitmap expects: in a 4-wide
        // image, pixel (2, 1) goes to index 6.
        int[] pixs = new int[w * h];

        int pos = 0;
        for (int i = 0; i < h; ++i) {
            for (int j = 0; j < w; ++j) {
                int color = bmp.getPixel(j, i);
                int mixWhite = getMixtureWhite(color);
                pixs[pos ++] = mixWhite;
            }
        }

        return Bitmap.createBitmap(pixs, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * 将带透明度的颜色与白色背景混合
     */
    private static int getMixtureWhite(int color) {
        // 透明度
        int alpha = Color.alpha(color);
        // 红色分量
        int red = Color.red(color);
        // 绿色分量
        int green = Color.green(color);
        // 蓝色分量
        int blue = Color.blue(color);
        // 透明度的混色白
        int rw = getSingleMixtureWhite(red, alpha);
        int gw = getSingleMixtureWhite(green, alpha);
        int bw = getSingleMixtureWhite(blue, alpha);
        return Color.rgb(rw, gw, bw);
    }

    /**
     * 算法：分量 * 透明度 / 255 + 255 - 透明度，最大为 255
     */
    private static int getSingleMixtureWhite(int colorFull, int alpha) {
        // E.g. component 200 with alpha 128: 200*128/255 = 100 by integer division, then 255 + 100
        // - 128 = 227. Alpha 0 gives 255, and alpha 255 keeps the component.
        int colorResult = 255 + (colorFull * alpha / 255) - alpha;
        return colorResult <= 255 ? colorResult : 255;
    }

    /**
     * 在图片的右下角绘制标记
     */
    public static Bitmap createBitmapWithMark(Bitmap sourceBmp, Bitmap mark) {
        if (null == sourceBmp) {
            return null;
        }

        if (mark == null) {
            return sourceBmp;
        }

        int w = sourceBmp.getWidth();
        int h = sourceBmp.getHeight();
        int markWidth = mark.getWidth();
        int markHeight = mark.getHeight();
        Bitmap newBitmap = sourceBmp.copy(Bitmap.Config.ARGB_8888, true);
        Canvas cv = new Canvas(newBitmap);
        // Puts the mark's bottom-right corner on the source's; a mark larger than the source gets
        // negative offsets and is clipped.
        int left = w - markWidth;
        int top = h - markHeight;
        cv.drawBitmap(mark, left, top, null);
        mark.recycle();
        cv.save();
        cv.restore();

        return newBitmap;
    }

    /**
     * 制作不带边框的选中图片
     */
    public static Bitmap createBitmapSelected(Bitmap bmp, Bitmap ands) {
        if(bmp == null) {
            return null;
        }
        if(ands == null) {
            return bmp;
        }

        int w = bmp.getWidth();
        int h = bmp.getHeight();

        int andsw = ands.getWidth();
        int andsh = ands.getHeight();

        // ands is the base: it is copied, then recycled, and bmp is centred on the copy, e.g. base
        // width 100 and bmp width 60 put bmp at x = 20.
        Bitmap newbmp = ands.copy(Bitmap.Config.ARGB_8888, true);
        ands.recycle();
        Canvas cv = new Canvas(newbmp);

        cv.drawBitmap(bmp, (andsw - w) / 2F, (andsh - h) / 2F, null);

        cv.save();
        cv.restore();

        return newbmp;
    }

}
