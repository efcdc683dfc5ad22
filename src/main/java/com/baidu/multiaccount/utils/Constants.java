package com.baidu.multiaccount.utils;

import android.os.Environment;

import com.baidu.multiaccount.home.HomeActivity;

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

    /**
     * The launcher screen, opened from the update failure notification.
     */
    public static final Class<?> HOME_ACTIVITY_CLASS = HomeActivity.class;

    /**
     * Cloned on the first launch (HomeFragment.addPreInstallPkgs). The code names no package
     * for it, so none is.
     */
    public static final String[] PRE_INSTALL_PKGNAMES = {};
}
