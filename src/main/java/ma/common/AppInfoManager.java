/*
 * Builds AppInfo entries from PackageManager, either for all installed apps or for one package.
 * System apps are dropped unless asked for, and apps with no MAIN/LAUNCHER activity are dropped
 * unless hidden apps are wanted. Both paths go through toAppInfo, which passes labels through
 * TextFormatter.sanitize. One instance, created when the class loads, is shared.
 */
package ma.common;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import app.net.AppContextHolder;

/**
 * The apps installed on the device, filtered by system flag and by having a launcher entry.
 */
public class AppInfoManager {
    private static final AppInfoManager sInstance = new AppInfoManager();

    public static class Query {
        /**
         * Both fields default to false, so a new Query returns only non-system apps that have a
         * launcher entry.
         */
        public boolean includeSystem;
        /** Hidden apps are those without a launcher activity. */
        public boolean includeHidden;
    }

    public static AppInfoManager getInstance() {
        return sInstance;
    }

    public List<AppInfo> getAppList(Query query) {
        List<AppInfo> apps = new ArrayList<AppInfo>();
        PackageManager pm = AppContextHolder.get().getPackageManager();
        // With the filters on, each app costs one launcher-activity query besides the list itself.
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            AppInfo app = toAppInfo(pm, info, query.includeSystem, query.includeHidden);
            if (app != null) {
                apps.add(app);
            }
        }
        return apps;
    }

    /**
     * Null when the package is not installed or the filters leave it out.
     */
    public AppInfo getAppInfo(String pkgName, boolean includeSystem, boolean includeHidden) {
        PackageManager pm = AppContextHolder.get().getPackageManager();
        try {
            // An uninstalled package raises NameNotFoundException, which becomes null.
            return toAppInfo(pm, pm.getApplicationInfo(pkgName, 0), includeSystem, includeHidden);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static AppInfo toAppInfo(PackageManager pm, ApplicationInfo info,
            boolean includeSystem, boolean includeHidden) {
        // Updated system apps keep FLAG_SYSTEM, so they are left out as well.
        if (!includeSystem && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            return null;
        }
        if (!includeHidden) {
            // setPackage limits the launcher query to this package's activities.
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(info.packageName);
            if (pm.queryIntentActivities(launch, 0).isEmpty()) {
                return null;
            }
        }
        // loadLabel returns a CharSequence, which String.valueOf turns into a String before it is
        // sanitized.
        return new AppInfo(info.packageName, TextFormatter.sanitize(
                String.valueOf(info.loadLabel(pm))));
    }
}
