/*
 * Static pass-throughs to the PackageManagerService that the engine registers in
 * LocalServiceRegistry. Each call fetches the service anew by SERVICE_NAME and forwards its
 * arguments. Nothing is cached here, so the service must be registered before the first call.
 */
package app.hook;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import java.util.List;

/**
 * The engine core's own calls into the package manager service it hosts.
 */
public class VirtualPackageManager {

    private static PackageManagerService getService() {
        // If nothing is registered under the name, each caller fails with a NullPointerException;
        // an object of another type gives a ClassCastException.
        return (PackageManagerService) LocalServiceRegistry.get(PackageManagerService.SERVICE_NAME);
    }

    public static LoadedPackage getLoadedPackage(String packageName, int flags) {
        // flags is not forwarded: the service looks the package up by name only.
        return getService().getLoadedPackage(packageName);
    }

    public static void updatePackageState(String packageName, int flags, boolean hidden) {
        getService().updatePackageState(packageName, flags, hidden);
    }

    public static ServiceInfo resolveService(Intent intent, int userId) {
        return getService().resolveService(intent, userId);
    }

    public static ActivityInfo getActivityInfo(Intent intent, int userId) {
        return getService().getActivityInfo(intent, userId);
    }

    public static ApplicationInfo getApplicationInfo(String packageName, int flags, int userId) {
        return getService().getApplicationInfo(packageName, flags, userId);
    }

    public static void setPackageSuspended(String packageName, boolean suspended, int userId) {
        getService().setPackageSuspended(packageName, suspended, userId);
    }

    /**
     * A new list each call, which the caller may change.
     */
    public static List<ResolveInfo> queryIntentReceivers(Intent intent, String resolvedType, int flags, int userId) {
        // flags is dropped here too; resolution uses only the intent, the resolved type and the
        // user.
        return getService().queryIntentReceivers(intent, resolvedType, userId);
    }

    public static boolean isAccessible(String packageName, int userId) {
        return getService().isAccessible(packageName, userId);
    }
}
