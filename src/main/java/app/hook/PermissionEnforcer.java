package app.hook;

import android.content.pm.PackageInfo;
import android.os.IInterface;

import com.baidu.multiaccount.engine.helper.MASDKHelper;

/**
 * A clone's calls reach the system as the host's, which may hold permissions the clone never
 * asked for.
 */
public class PermissionEnforcer {

    /**
     * Throws SecurityException when the clone of this process requests none of the permissions.
     * Outside a clone process nothing is checked.
     */
    public static void check(String[] permissions) {
        String packageName = CloneProcessInfo.getInstance().getPackageName();
        if (packageName == null) {
            return;
        }
        PackageInfo info = MASDKHelper.getPackageInfo(packageName, 0, VirtualUids.getCurrentUserId());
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
     * A broadcast only the system may send (a protected broadcast) is refused to a clone, as the
     * system refuses it to an app: the clone's broadcasts go to the engine, not to the system.
     */
    public static void checkBroadcastAllowed(String action) {
        IInterface pm = PackageManagerHook.ActivityThreadFields.getPackageManager.call();
        if (action != null && pm != null && Boolean.TRUE.equals(PackageManagerCalls.isProtectedBroadcast.call(pm, action))) {
            throw new SecurityException("Permission Denial: not allowed to send broadcast " + action);
        }
    }

    static class PackageManagerCalls {
        static final Class<?> TYPE = ClassLookup.resolve(PackageManagerCalls.class, "android.content.pm.IPackageManager");

        @ParamTypes(String.class)
        static MethodRef<Boolean> isProtectedBroadcast;
    }
}
