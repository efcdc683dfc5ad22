/*
 * Wraps getPackageInfo and getApplicationInfo of the context's package manager. Any Exception,
 * such as NameNotFoundException for an unknown package, becomes a null return.
 */
package ma.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

/**
 * PackageManager lookups that answer null instead of throwing.
 */
public class PackageQueryHelper {

    public static PackageInfo getPackageInfo(Context context, String pkgName, int flags) {
        try {
            // ApkUtils.isPackageInstalled relies on this null, calling with flags 0.
            return context.getPackageManager().getPackageInfo(pkgName, flags);
        } catch (Exception e) {
            return null;
        }
    }

    public static ApplicationInfo getApplicationInfo(Context context, String pkgName, int flags) {
        try {
            return context.getPackageManager().getApplicationInfo(pkgName, flags);
        } catch (Exception e) {
            return null;
        }
    }
}
