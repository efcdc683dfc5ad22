package com.baidu.multiaccount.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * The share targets behind ShareToSnsHelper. appStats: 1 WeChat, 2 WeChat timeline, 3 QQ,
 * 4 Qzone, 5 Sina Weibo; QQ type: 31 web page, 32 picture.
 */
public interface IShareToSnsConfig {

    boolean isSupport(int appStats, boolean checkApiSupport);

    Drawable getShareAppIcon(int appStats);

    boolean shareToWechat(int appStats, String url, String title, String text, Bitmap bmp,
            boolean timeline);

    boolean shareToTencentQQ(int appStats, int type, Activity activity, String linkUrl,
            String title, String appName, String summary, String imageLocalUrl);

    void shareToWeibo(int appStats, Activity activity, String path, String text);
}
