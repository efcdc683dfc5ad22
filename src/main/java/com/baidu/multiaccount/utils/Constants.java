package com.baidu.multiaccount.utils;

import android.os.Environment;

public class Constants {

    /**
     * The app's folder on external storage, ending in "/".
     */
    public static final String APP_PATH =
            Environment.getExternalStorageDirectory().getPath() + "/multiaccount/";

    /**
     * The app's Techain key pair, as issued for the app; placeholders until it has one.
     */
    public static final String TECHAIN_APPKEY = "YOUR_TECHAIN_APPKEY";
    public static final String TECHAIN_SECKEY = "YOUR_TECHAIN_SECKEY";
}
