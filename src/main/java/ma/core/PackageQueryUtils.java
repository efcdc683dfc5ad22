package ma.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

import app.net.PackageUtils;
import ma.common.PackageQueryHelper;

/**
 * Other names of the safe PackageManager lookups.
 */
public class PackageQueryUtils {

    /**
     * Never null: an empty list when the package manager fails.
     */
    public static List<ResolveInfo> queryIntentActivities(Context context, Intent intent,
            int flags) {
        List<ResolveInfo> list = PackageUtils.queryIntentActivities(context, intent, flags);
        return list != null ? list : new ArrayList<ResolveInfo>();
    }

    public static ApplicationInfo getApplicationInfo(Context context, String pkgName, int flags) {
        return PackageQueryHelper.getApplicationInfo(context, pkgName, flags);
    }
}
