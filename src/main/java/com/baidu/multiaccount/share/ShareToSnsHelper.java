/*
 * Static facade over an IShareToSnsConfig that init must install before any other call. Every
 * public method except init reaches ensureConfigSetup, directly or through another method, and
 * that guard throws a RuntimeException while the config is null. Presence checks and icon getters
 * pass a fixed target number to the config, and the share methods forward text, URLs and images to
 * the config's WeChat, Tencent QQ and Weibo calls. The screenshot variants capture a view to a
 * bitmap and save it under the directory given to init. They then share the bitmap or the saved
 * file, falling back to text or returning false when saving fails.
 */
package com.baidu.multiaccount.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import java.io.File;

import app.net.BitmapUtils;
import ma.utils.IoUtils;
import ma.utils.ViewUtils;

public class ShareToSnsHelper {
    private static final String TAG = "ShareToSnsHelper";

    /**
     * Set only by init; ensureConfigSetup turns a null here into an exception.
     */
    private static IShareToSnsConfig sConfig;

    /**
     * Directory handed to IoUtils.getFile for every saved picture; init stores it without
     * checking, and the guard never looks at it.
     */
    private static String sDDSPath;

    private ShareToSnsHelper() {}

    /**
     * Calling init again replaces both values for all later callers; nothing ever resets them.
     */
    public static void init(IShareToSnsConfig config, String sharePath) {
        sConfig = config;
        sDDSPath = sharePath;
    }

    private static void ensureConfigSetup() {
        if (sConfig == null) {
            throw new RuntimeException("lib not configured");
        }
    }

    /**
     * The first isSupport argument is the same target number the icon getters use, 1 here and in
     * getWeChatIcon; the false flag is passed through unchanged.
     */
    public static boolean isWechatExist() {
        ensureConfigSetup();
        return sConfig.isSupport(1, false);
    }

    public static boolean isSinaWeiboExist() {
        ensureConfigSetup();
        return sConfig.isSupport(5, false);
    }

    public static boolean isTencentQQExist() {
        ensureConfigSetup();
        return sConfig.isSupport(3, false);
    }

    public static Drawable getWeChatIcon() {
        ensureConfigSetup();
        return sConfig.getShareAppIcon(1);
    }

    public static Drawable getSinaWeiboIcon() {
        ensureConfigSetup();
        return sConfig.getShareAppIcon(5);
    }

    public static Drawable getWeChatTimeLineIcon() {
        ensureConfigSetup();
        return sConfig.getShareAppIcon(2);
    }

    public static Drawable getQQIcon() {
        ensureConfigSetup();
        return sConfig.getShareAppIcon(3);
    }

    public static Drawable getQzoneIcon() {
        ensureConfigSetup();
        return sConfig.getShareAppIcon(4);
    }

    public static boolean shareToWeChatWithMessage(String message, boolean isTimeline) {
        ensureConfigSetup();
        return shareToWeChatWithUrlMessage(message, isTimeline, null, null);
    }

    public static boolean shareToWeChatWithUrlMessage(String message, boolean isTimeline,
            String url, String title) {
        ensureConfigSetup();
        // The target number stays 1 for both chat and timeline, so isTimeline alone selects
        // between them; the image slot is null on this text-only path.
        return sConfig.shareToWechat(1, url, title, message, null, isTimeline);
    }

    public static boolean shareToWeChatWithImageBitmap(Bitmap image, String message,
            boolean isTimeline) {
        return shareToWeChatWithUrlImageBitmap(image, null, message, isTimeline, null);
    }

    public static boolean shareToWeChatWithUrlImageBitmap(Bitmap image, String url, String message,
            boolean isTimeline, String title) {

        ensureConfigSetup();
        return sConfig.shareToWechat(1, url, title, message, image, isTimeline);
    }

    public static boolean shareToWeChatWithScreenshot(Context context, View shareView,
            String message, boolean isTimeline, String fileName) {
        return shareToWeChatWithScreenshot(context, shareView,
                message, isTimeline, fileName, null, null);
    }

    public static boolean shareToWeChatWithScreenshot(Context context, View shareView,
            String message, boolean isTimeline, String fileName, String url, String title) {
        ensureConfigSetup();

        // Any earlier file with the same name is deleted before the new capture is saved.
        Bitmap bitmap = ViewUtils.captureView(context, shareView);
        File sharePicFile = IoUtils.getFile(sDDSPath, fileName);
        if (sharePicFile.exists()) {
            sharePicFile.delete();
        }

        // On a successful save the captured bitmap is shared with the URL and title; on failure
        // the same message goes out as text only, so the call still attempts a share instead of
        // returning false.
        if (BitmapUtils.saveBitmap(bitmap, sharePicFile.getPath())) {
            return shareToWeChatWithUrlImageBitmap(bitmap, url, message, isTimeline, title);
        }
        return shareToWeChatWithUrlMessage(message, isTimeline, url, title);
    }

    public static boolean shareToQQWithImage(Activity activity,
            String summary, String targetUrl, String title, String imageUrl, String appName) {

        return shareToQQWithImageText(activity, summary, targetUrl, title, imageUrl, appName,
                false);
    }

    public static boolean shareToQQWithImageText(Activity activity,
            String summary, String targetUrl, String title, String imageUrl, String appName,
            boolean isAll) {
        ensureConfigSetup();

        // isAll picks the second argument, 31 when true and 32 when false; the target number is 3
        // here and 4 in the Qzone methods.
        return sConfig.shareToTencentQQ(3, isAll ? 31 : 32,
                activity, targetUrl, title, appName, summary, imageUrl);
    }

    public static boolean shareToQQWithScreenshot(Activity activity, String summary,
            View shareView, String targetUrl, String title, String imageUrl, String appName) {
        return shareToQQWithScreenshot(activity, summary, shareView, targetUrl, title, imageUrl,
                appName, false);
    }

    public static boolean shareToQQWithScreenshot(Activity activity, String summary,
            View shareView, String targetUrl, String title, String imageUrl, String appName,
            boolean isAll) {
        ensureConfigSetup();

        // The appName argument doubles as the screenshot file name; a failed save returns false
        // without calling the config.
        File sharePicFile = getScreenshotFile(activity, shareView, appName);
        if (sharePicFile == null) {
            return false;
        }

        return sConfig.shareToTencentQQ(3, isAll ? 31 : 32,
                activity, targetUrl, title, appName, summary, sharePicFile.getAbsolutePath());
    }

    public static boolean shareToQzoneWithImageText(Activity activity, String summary,
            String targetUrl, String title, String imageUrl, String appName) {

        ensureConfigSetup();

        // Qzone always passes 31 here and 32 in the screenshot variant below, since neither method
        // takes an isAll flag.
        return sConfig.shareToTencentQQ(4, 31, activity,
                targetUrl, title, appName, summary, imageUrl);
    }

    public static boolean shareToQzoneWithScreenshot(Activity activity, String summary,
            View shareView, String targetUrl, String title, String imageUrl, String appName) {
        ensureConfigSetup();

        File sharePicFile = getScreenshotFile(activity, shareView, appName);
        if (sharePicFile == null) {
            return false;
        }

        return sConfig.shareToTencentQQ(4, 32, activity, targetUrl,
                title, appName, summary, sharePicFile.getAbsolutePath());
    }

    /**
     * The Weibo methods return nothing, so callers cannot learn whether the config's share went
     * through.
     */
    public static void shareToSinaWeiBoWithMessage(Activity activity, String message) {
        ensureConfigSetup();
        sConfig.shareToWeibo(5, activity, null, message);
    }

    public static void shareToSinaWeiboWithImage(Activity activity, String imageUri, String message) {
        ensureConfigSetup();
        sConfig.shareToWeibo(5, activity, imageUri, message);
    }

    public static void shareToSinaWeiboWithScreenshot(Activity activity, String message,
            View shareView, String fileName) {
        ensureConfigSetup();

        File sharePicFile = getScreenshotFile(activity, shareView, fileName);
        if (sharePicFile != null) {
            // The saved picture is handed over as a file: URI string built from the file; when
            // saving fails, only the message is shared.
            shareToSinaWeiboWithImage(activity, Uri.fromFile(sharePicFile).toString(), message);
        } else {
            shareToSinaWeiBoWithMessage(activity, message);
        }
    }

    /**
     * Captures the view and saves it under sDDSPath, using fileName as the file name. It returns
     * null if saving fails. Reusing the same name means each share overwrites the previous
     * picture.
     */
    private static File getScreenshotFile(Context context, View shareView, String fileName) {
        // Uses the same capture, delete and save sequence as the WeChat screenshot method, but
        // returns the file instead of sharing it.
        ensureConfigSetup();

        Bitmap bitmap = ViewUtils.captureView(context, shareView);
        File sharePicFile = IoUtils.getFile(sDDSPath, fileName);
        if (sharePicFile.exists()) {
            sharePicFile.delete();
        }

        if (BitmapUtils.saveBitmap(bitmap, sharePicFile.getPath())) {
            return sharePicFile;
        }

        return null;
    }

    /**
     * Saves a bitmap the caller supplies instead of a capture, with the same replace-then-save
     * rule; it returns the file on success and null when saveBitmap reports failure.
     */
    public static File getSharePicFile(String fileName, Bitmap bitmap) {
        ensureConfigSetup();

        File sharePicFile = IoUtils.getFile(sDDSPath, fileName);
        if (sharePicFile.exists()) {
            sharePicFile.delete();
        }

        if (BitmapUtils.saveBitmap(bitmap, sharePicFile.getPath())) {
            return sharePicFile;
        }

        return null;
    }
}
