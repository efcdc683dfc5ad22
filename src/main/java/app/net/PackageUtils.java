/*
 * Wraps the package manager's activity query so a failure is logged and returned as null; callers
 * such as IntentUtils must treat null like an empty list.
 */
package app.net;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class PackageUtils {

    /**
     * PackageManager.queryIntentActivities; null when the package manager throws.
     */
    public static List<ResolveInfo> queryIntentActivities(Context context, Intent intent, int flags) {
        try {
            return context.getPackageManager().queryIntentActivities(intent, flags);
        } catch (Exception e) {
            Logger.error("queryIntentActivities failed", e);
            return null;
        }
    }
}
