package com.baidu.multiaccount.share;

import com.baidu.multiaccount.utils.Constants;

public class ShareConstants {

    /**
     * Where the pictures handed to other apps are saved; those apps read them by path.
     */
    public static final String DDS_PATH = Constants.APP_PATH + "share/";

    public static final String[] SHARE_PKG_SINA_WEIBO = {
            "com.sina.weibo", "com.sina.weibolite"
    };

    public static final String[] SHARE_PKG_TECENT_QQ = {
            "com.tencent.mobileqq", "com.tencent.qqlite", "com.tencent.mobileqqi"
    };
}
