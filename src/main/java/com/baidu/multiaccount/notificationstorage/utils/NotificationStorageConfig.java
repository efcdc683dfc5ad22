/*
 * Keeps per-package notification-storage switches and a tips flag as booleans in one preferences
 * file through PrefsHelper; both default to false.
 */
package com.baidu.multiaccount.notificationstorage.utils;

import android.content.Context;

import com.baidu.multiaccount.notificationstorage.NotifyDataManager;

import ma.common.PrefsHelper;

/**
 *
 * [一句话功能简述]通知存储配置工具
 *
 */
public class NotificationStorageConfig {
    private static final String PREFS_FILE = "shared_pre_noti";
    private static final String PREFS_KEY_SHOW_TIPS = "sp_key_sh_ti";

    /**
     * The package name itself is the preference key, so it shares the file's key space with
     * PREFS_KEY_SHOW_TIPS.
     */
    public static boolean getNotificationSwitch(Context context, String pkgName) {
        return PrefsHelper.getInstance().getBoolean(context, PREFS_FILE, pkgName, false);
    }

    public static void setNotificationSwitch(Context context, String pkgName, boolean value) {
        // Turning a package off first deletes its stored notifications and then records false.
        // Turning it on only writes the flag.
        if (!value) {
            NotifyDataManager.getInstance(context).clearDataByPkg(pkgName);
        }
        PrefsHelper.getInstance().putBoolean(context, PREFS_FILE, pkgName,
                value);
    }

    public static boolean isShowTips(Context context) {
        return PrefsHelper.getInstance().getBoolean(context, PREFS_FILE, PREFS_KEY_SHOW_TIPS,
                false);
    }

    public static void setShowTips(Context context, boolean value) {
        PrefsHelper.getInstance().putBoolean(context, PREFS_FILE, PREFS_KEY_SHOW_TIPS, value);
    }
}
