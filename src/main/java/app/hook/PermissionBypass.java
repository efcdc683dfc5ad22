package app.hook;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.baidu.multiaccount.engine.helper.MASDKHelper;

import app.net.AppContextHolder;

/**
 * A clone's calls reach the system as the host's, which may hold permissions the clone never
 * asked for.
 */
public class PermissionBypass {

    /**
     * Throws SecurityException when the clone of this process requests none of the permissions.
     * Outside a clone process nothing is checked.
     */
    public static void check(String[] permissions) {
        String packageName = ActivityManagerAccess.getInstance().getPackageName();
        if (packageName == null) {
            return;
        }
        PackageInfo info = MASDKHelper.getPackageInfo(packageName, 0, FlagConverter.getCurrentUserId());
        if (info != null && info.requestedPermissions != null) {
            for (String requested : info.requestedPermissions) {
                for (String permission : permissions) {
                    if (requested.equals(permission)) {
                        return;
                    }
                }
            }
        }
        throw new SecurityException(packageName + " does not request " + permissions[0]);
    }

    /**
     * A clone's broadcast action also goes to the host as "_MA_action_" + action, the form the
     * host's receivers listen for.
     */
    public static void handleAction(String action) {
        if (action != null && ActivityManagerAccess.getInstance().getPackageName() != null) {
            AppContextHolder.getContext().sendBroadcast(new Intent("_MA_action_" + action).setPackage(MASDKHelper.REAL_PACKAGE_NAME));
        }
    }
}
