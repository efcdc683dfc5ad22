/*
 * Persists the keep-alive job interval, in milliseconds as KeepLiveService reads it, under one key
 * in a dedicated preferences file; a stored 0, which is also the default, makes the service keep
 * its own interval.
 */
package com.baidu.multiaccount.keeplive;

import android.content.Context;

import com.baidu.multiaccount.utils.SharedPrefsManager;

public class KeepLiveConfig {
    public static final String PREFS_KEY_KEEP_LIVE_INTERNAL = "keep_live_internal";
    private static final String PREFS_FILE = "com.baidu.multiaccount_preferenceskp_le";

    public static long getKeepLiveInternal(Context context) {
        return SharedPrefsManager.getLong(context, PREFS_FILE, PREFS_KEY_KEEP_LIVE_INTERNAL, 0);
    }

    public static void setKeepLiveInternal(Context context, long internal) {
        SharedPrefsManager.putLong(context, PREFS_FILE, PREFS_KEY_KEEP_LIVE_INTERNAL, internal);
    }
}
