package com.baidu.multiaccount.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Version of the running app, read from its own package info.
 */
public class GlobalStateReader {

    private static PackageInfo getSelfPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionName(Context context, String defValue) {
        PackageInfo info = getSelfPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : defValue;
    }

    public static int getVersionCode(Context context, int defValue) {
        PackageInfo info = getSelfPackageInfo(context);
        return info != null ? info.versionCode : defValue;
    }
}
