package app.hook;

import android.content.Context;

import ma.common.PrefsHelper;

/**
 * The notification-storage switch of a clone, where NotificationStorageConfig keeps it: prefs file
 * "shared_pre_noti", the package name as key, off by default. Readable from every process.
 */
public class NotificationSettings {

    public static boolean readPreferenceFlag(Context context, String packageName) {
        return PrefsHelper.getInstance().getBoolean(context, "shared_pre_noti", packageName, false);
    }
}
