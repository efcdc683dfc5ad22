package com.baidu.multiaccount.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.baidu.multiaccount.R;

import java.io.File;

/**
 * Shares through ShareToSnsHelper once the target app is found, else tells the user it is not
 * there. A picture is saved under fileName in the share folder and handed on as a file; a
 * shareView, when given, is captured instead.
 */
public class CommonShare {

    public static boolean shareToWeChat(Activity activity, Bitmap image, String message,
            String url, String title, boolean isTimeline) {
        if (!ShareToSnsHelper.isWechatExist()) {
            Toast.makeText(activity, R.string.sharetosns_wechat_not_found, Toast.LENGTH_SHORT).show();
            return false;
        }
        return ShareToSnsHelper.shareToWeChatWithUrlImageBitmap(image, url, message, isTimeline,
                title);
    }

    public static boolean shareToQQ(Activity activity, View shareView, Bitmap image,
            String summary, String targetUrl, String title, String imageUrl, String fileName,
            boolean isAll) {
        if (!ShareToSnsHelper.isTencentQQExist()) {
            Toast.makeText(activity, R.string.sharetosns_failed, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (shareView != null) {
            return ShareToSnsHelper.shareToQQWithScreenshot(activity, summary, shareView,
                    targetUrl, title, imageUrl, fileName, isAll);
        }
        return ShareToSnsHelper.shareToQQWithImageText(activity, summary, targetUrl, title,
                savePicture(image, imageUrl, fileName), activity.getString(R.string.app_name),
                isAll);
    }

    public static boolean shareToQzone(Activity activity, View shareView, Bitmap image,
            String summary, String targetUrl, String title, String imageUrl, String fileName) {
        if (!ShareToSnsHelper.isTencentQQExist()) {
            Toast.makeText(activity, R.string.sharetosns_failed, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (shareView != null) {
            return ShareToSnsHelper.shareToQzoneWithScreenshot(activity, summary, shareView,
                    targetUrl, title, imageUrl, fileName);
        }
        return ShareToSnsHelper.shareToQzoneWithImageText(activity, summary, targetUrl, title,
                savePicture(image, imageUrl, fileName), activity.getString(R.string.app_name));
    }

    public static void shareToSinaWeibo(Activity activity, View shareView, Bitmap image,
            String message, String title, String fileName, String url) {
        if (!ShareToSnsHelper.isSinaWeiboExist()) {
            Toast.makeText(activity, R.string.sharetosns_weibo_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        String text = TextUtils.isEmpty(url) ? message : message + " " + url;
        if (shareView != null) {
            ShareToSnsHelper.shareToSinaWeiboWithScreenshot(activity, text, shareView, fileName);
            return;
        }
        File picFile = image == null ? null : ShareToSnsHelper.getSharePicFile(fileName, image);
        if (picFile != null) {
            ShareToSnsHelper.shareToSinaWeiboWithImage(activity, Uri.fromFile(picFile).toString(),
                    text);
        } else {
            ShareToSnsHelper.shareToSinaWeiBoWithMessage(activity, text);
        }
    }

    /**
     * The saved picture's path, or imageUrl when there is no picture or it cannot be saved.
     */
    private static String savePicture(Bitmap image, String imageUrl, String fileName) {
        File picFile = image == null ? null : ShareToSnsHelper.getSharePicFile(fileName, image);
        return picFile == null ? imageUrl : picFile.getAbsolutePath();
    }
}
