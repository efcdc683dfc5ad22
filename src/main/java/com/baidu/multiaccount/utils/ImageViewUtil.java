/*
 * Computes where a bitmap appears inside a view when it is scaled down to fit, keeping its aspect
 * ratio, and centred; it is never scaled up. Both public overloads only gather sizes and defer to
 * the same helper.
 */
package com.baidu.multiaccount.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

public class ImageViewUtil {

    /**
     * Get the rect the bitmap occupies when shown center-inside the view
     */
    public static Rect getBitmapRectCenterInside(Bitmap bitmap,
            View imageView) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int imageViewWidth = imageView.getWidth();
        int imageViewHeight = imageView.getHeight();

        return getBitmapRectCenterInsideHelper(bitmapWidth,
                bitmapHeight,
                imageViewWidth,
                imageViewHeight);
    }

    public static Rect getBitmapRectCenterInside(int bitmapWidth, int bitmapHeight,
            int imageViewWidth, int imageViewHeight) {
        return getBitmapRectCenterInsideHelper(bitmapWidth,
                bitmapHeight,
                imageViewWidth,
                imageViewHeight);
    }

    private static Rect getBitmapRectCenterInsideHelper(int bitmapWidth, int bitmapHeight,
            int imageViewWidth, int imageViewHeight) {
        // Infinity marks an axis that already fits; a finite scale is set only when the view is
        // smaller than the bitmap on that axis.
        double bitmapScaleX = Double.POSITIVE_INFINITY;
        double bitmapScaleY = Double.POSITIVE_INFINITY;

        if (imageViewWidth < bitmapWidth) {
            bitmapScaleX = ((double) imageViewWidth) / bitmapWidth;
        }
        if (imageViewHeight < bitmapHeight) {
            bitmapScaleY = ((double) imageViewHeight) / bitmapHeight;
        }

        double dispBitmapW = 0;
        double dispBitmapH = 0;

        if (bitmapScaleX == Double.POSITIVE_INFINITY && bitmapScaleY == Double.POSITIVE_INFINITY) {
            dispBitmapW = bitmapWidth;
            dispBitmapH = bitmapHeight;
        } else if (bitmapScaleX <= bitmapScaleY) {
            dispBitmapW = imageViewWidth;
            dispBitmapH = dispBitmapW * bitmapHeight / bitmapWidth;
        } else {
            dispBitmapH = imageViewHeight;
            dispBitmapW = dispBitmapH * bitmapWidth / bitmapHeight;
        }

        // Center the displayed bitmap inside the view
        final int left;
        final int top;

        // For that example left is 0 and top is round((100 - 50) / 2) = 25, giving Rect(0, 25,
        // 100, 75). A bitmap smaller than the view, say 50x40 in 100x100, falls to the last
        // branch: Rect(25, 30, 75, 70).
        if (dispBitmapW == imageViewWidth) {
            left = 0;
            top = (int) Math.round((imageViewHeight - dispBitmapH) / 2);
        } else if (dispBitmapH == imageViewHeight) {
            left = (int) Math.round((imageViewWidth - dispBitmapW) / 2);
            top = 0;
        } else {
            left = (int) Math.round((imageViewWidth - dispBitmapW) / 2);
            top = (int) Math.round((imageViewHeight - dispBitmapH) / 2);
        }

        // Rounded up so that a fractional size is fully covered.
        final int rectWidth = (int) Math.ceil(dispBitmapW);
        final int rectHeight = (int) Math.ceil(dispBitmapH);

        return new Rect(left, top, left + rectWidth, top + rectHeight);
    }
}
