package app.hook;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.RemoteException;

import app.net.RuntimeConfig;

/**
 * A process's client of the virtual package manager of the engine core: which clone component an
 * intent or authority names. Null when none does or the manager cannot be reached.
 */
public class PackageHelper {

    private static IPackageManagerService getService() {
        return IPackageManagerService.Stub.asInterface(RuntimeConfig.getServiceBinder(1, PackageManagerService.SERVICE_NAME));
    }

    public static ProviderInfo resolveContentProvider(String authority, int flags, int userId) {
        try {
            return getService().resolveContentProvider(authority, userId);
        } catch (RemoteException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Whether a clone of the package is installed for the current user.
     */
    public static boolean isVirtualPackage(String packageName) {
        try {
            return getService().getApplicationInfo(packageName, 0, VirtualUids.getCurrentUserId()) != null;
        } catch (RemoteException | RuntimeException e) {
            return false;
        }
    }

    public static ActivityInfo resolveActivityInfo(Intent intent, int userId) {
        try {
            return getService().resolveActivity(intent, userId);
        } catch (RemoteException | RuntimeException e) {
            return null;
        }
    }

    public static ServiceInfo resolveServiceInfo(Intent intent, int userId) {
        try {
            return getService().resolveService(intent, userId);
        } catch (RemoteException | RuntimeException e) {
            return null;
        }
    }
}
