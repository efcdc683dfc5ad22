package com.baidu.multiaccount.engine.helper;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import app.hook.ActivityManagerInterface;
import app.hook.IPackageManagerService;
import app.hook.PackageEnv;
import app.hook.PackageManagerService;
import app.hook.RemoteServiceBridge;
import app.net.AppContextHolder;
import app.net.RuntimeConfig;
import ma.engine.HookInstaller;

/**
 * The engine as the host app uses it: clones are installed, listed and removed through the
 * package manager service of the engine core process, and started, stopped and sent broadcasts
 * through its activity manager.
 */
public class MASDKHelper {
    public static final String REAL_PACKAGE_NAME = "com.baidu.multiaccount";

    /**
     * Set by MASDKConfig: the number of stub slots (StubDialog$DialogSlotN and
     * StubProvider$ProviderSlotN), the authority prefix of the slot providers, the badge provider
     * authority (empty: none) and the class name of the host's chooser activity.
     */
    public static int STUB_COUNT;
    public static String STUB_PROVIDER_AUTH;
    public static String STUB_BADGE_PROVIDER_AUTH;
    public static String STUB_CHOOSER_ACTIVITY;

    private static CustomerDelegate mCustomerDelegate;

    /**
     * Lets the host change what a clone sees: type 2 a Bluetooth address, type 4 a task
     * description.
     */
    public interface CustomerDelegate {
        Object getDelegateInfo(int type, Object value, int uid);
    }

    public static CustomerDelegate getCustomerDelegate() {
        return mCustomerDelegate;
    }

    public static void setCustomerDelegate(CustomerDelegate customerDelegate) {
        mCustomerDelegate = customerDelegate;
    }

    /**
     * Runs in every process, from the application's attachBaseContext.
     */
    public static void init(Application application, Context base) {
        AppContextHolder.init(application);
        RuntimeConfig.init(application, new RemoteServiceBridge(application));
        PackageEnv.init(application);
        // A clone slot process runs with the engine's hooks from its start.
        if (RuntimeConfig.isVirtualProcess()) {
            HookInstaller.install();
        }
    }

    private static IPackageManagerService getPackageManager() {
        return IPackageManagerService.Stub.asInterface(RuntimeConfig.getServiceBinder(1, PackageManagerService.SERVICE_NAME));
    }

    /**
     * Clones an installed app; flags as PackageManagerService.installPackage takes them.
     */
    public static int installPackageByName(String packageName, int flags) {
        IPackageManagerService pm = getPackageManager();
        if (pm != null) {
            try {
                return pm.installPackage(packageName, flags);
            } catch (RemoteException ignored) {
            }
        }
        return PackageManagerService.INSTALL_FAILED_INTERNAL_ERROR;
    }

    public static boolean isInstallSuccess(int result) {
        return result == PackageManagerService.INSTALL_SUCCEEDED;
    }

    public static boolean uninstallPackageAsUser(String packageName, int userId) {
        IPackageManagerService pm = getPackageManager();
        if (pm != null) {
            try {
                return pm.uninstallPackage(packageName, userId);
            } catch (RemoteException ignored) {
            }
        }
        return false;
    }

    public static List<String> getInstalledPackageNames(int flags, int userId) {
        IPackageManagerService pm = getPackageManager();
        if (pm != null) {
            try {
                return pm.getInstalledPackageNames(flags, userId);
            } catch (RemoteException ignored) {
            }
        }
        return new ArrayList<>();
    }

    /**
     * Whether a clone of the package is installed for user 0.
     */
    public static boolean isAppInstalled(String packageName) {
        return getApplicationInfo(packageName, 0) != null;
    }

    /**
     * The clone's, with its virtual uid and data directory; null when there is no clone.
     */
    public static ApplicationInfo getApplicationInfo(String packageName, int userId) {
        IPackageManagerService pm = getPackageManager();
        if (pm != null) {
            try {
                return pm.getApplicationInfo(packageName, 0, userId);
            } catch (RemoteException ignored) {
            }
        }
        return null;
    }

    public static PackageInfo getPackageInfo(String packageName, int flags, int userId) {
        IPackageManagerService pm = getPackageManager();
        if (pm != null) {
            try {
                return pm.getPackageInfo(packageName, flags, userId);
            } catch (RemoteException ignored) {
            }
        }
        return null;
    }

    /**
     * The installed app itself, or null.
     */
    public static PackageInfo getRealPackageInfo(String packageName, int flags) {
        try {
            return AppContextHolder.getContext().getPackageManager().getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The launcher intent of the clone, or null when it has no launcher activity.
     */
    public static Intent getLaunchIntent(Context context, String packageName, int userId) {
        IPackageManagerService pm = getPackageManager();
        if (pm != null) {
            try {
                return pm.getLaunchIntent(packageName, userId);
            } catch (RemoteException ignored) {
            }
        }
        return null;
    }

    private static ActivityManagerInterface getActivityManager() {
        return ActivityManagerInterface.Stub.asInterface(RuntimeConfig.getServiceBinder(1, ActivityManagerInterface.SERVICE_NAME));
    }

    /**
     * Starts the clone activity the intent names or resolves to, for that virtual user.
     *
     * @throws ActivityNotFoundException when no clone activity matches or it cannot be started
     */
    public static void startActivity(Intent intent, int userId) {
        ActivityManagerInterface am = getActivityManager();
        int result = -1;
        if (am != null) {
            try {
                result = am.startActivity(intent, null, null, null, null, -1, userId);
            } catch (RemoteException ignored) {
            }
        }
        if (result != 0) {
            throw new ActivityNotFoundException("No clone activity for " + intent);
        }
    }

    /**
     * Starts the service of the clone packageName; null when it has none for the intent.
     */
    public static ComponentName startService(Intent service, String packageName) {
        ActivityManagerInterface am = getActivityManager();
        if (am != null) {
            try {
                Intent intent = new Intent(service).setPackage(packageName);
                return am.startService(null, intent,
                        intent.resolveTypeIfNeeded(AppContextHolder.getContext().getContentResolver()), 0);
            } catch (RemoteException ignored) {
            }
        }
        return null;
    }

    /**
     * Sends the broadcast to the receivers of the clone packageName.
     */
    public static void sendBroadcast(Intent intent, String packageName) {
        ActivityManagerInterface am = getActivityManager();
        if (am != null) {
            try {
                am.sendHostBroadcast(new Intent(intent).setPackage(packageName), new String[]{packageName}, 0);
            } catch (RemoteException ignored) {
            }
        }
    }

    /**
     * Kills the processes of the clone.
     */
    public static void forceStopPackage(String packageName) {
        ActivityManagerInterface am = getActivityManager();
        if (am != null) {
            try {
                am.killPackage(packageName, -1);
            } catch (RemoteException ignored) {
            }
        }
    }

    /**
     * Called in the core process at start-up. It is meant for a system component of one device
     * vendor's phones; the project does not say what that component needs, and no such device is
     * here, so this stands in for it and changes nothing.
     */
    public static void fuckHuaWeiVerifier() {
    }
}
