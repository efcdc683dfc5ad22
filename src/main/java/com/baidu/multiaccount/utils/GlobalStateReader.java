/*
 * Both methods fetch this app's own package info through PackageQueryHelper with flags 0 and
 * return the caller's default when no info comes back.
 */
package com.baidu.multiaccount.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import ma.common.PackageQueryHelper;

/**
 * Version of the running app, read from its own package info.
 */
public class GlobalStateReader {

    public static String getVersionName(Context context, String defValue) {
        PackageInfo info = PackageQueryHelper.getPackageInfo(context, context.getPackageName(), 0);
        // A manifest may leave versionName out, so a null name also yields defValue.
        return info != null && info.versionName != null ? info.versionName : defValue;
    }

    public static int getVersionCode(Context context, int defValue) {
        PackageInfo info = PackageQueryHelper.getPackageInfo(context, context.getPackageName(), 0);
        return info != null ? info.versionCode : defValue;
    }
}
