/*
 * A boolean layer over AppLocksTable for locking, unlocking and reading one package's lock state,
 * and for listing every stored record.
 */
package com.baidu.multiaccount.applocks.db;

import android.content.Context;

import com.baidu.multiaccount.applocks.models.LockedAppInfo;

import java.util.List;

public class AppLocksDbHelper {

    private static final String TAG = "AL_Helper";
    private static final boolean DEBUG = false;

    /**
     * An existing row goes through update, which gives -1 only when the resolver throws.
     */
    public static boolean lockApp(Context context, String pkgName) {
        LockedAppInfo appInfo = new LockedAppInfo();
        appInfo.setPkgName(pkgName);
        appInfo.setLocked(true);
        return AppLocksTable.insert(context, appInfo) != -1;
    }

    /**
     * Unlocking deletes the package's row. It gives true even when no row existed, since only a
     * thrown resolver call yields -1.
     */
    public static boolean unlockApp(Context context, String pkgName) {
        return AppLocksTable.delete(context, pkgName) != -1;
    }

    /**
     * A missing row and a failed query both read as unlocked.
     */
    public static boolean isAppLocked(Context context, String pkgName) {
        LockedAppInfo info = AppLocksTable.query(context, pkgName);
        if (info == null) {
            return false;
        } else {
            return info.isLocked();
        }
    }

    public static List<LockedAppInfo> getLockedApps(Context context) {
        return AppLocksTable.query(context);
    }
}
