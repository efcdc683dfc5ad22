/*
 * Replaces cached system-service binders with proxy wrappers, choosing which services by runtime
 * configuration and API level. hookService reads the cached binder and does nothing when there is
 * none. A binder that is already a proxy only gets installHook again. Otherwise a proxy is built
 * with its no-argument constructor, the real binder is attached, and the proxy goes back into the
 * cache under the same name. Any failure for one service is swallowed, so later services are still
 * hooked.
 */
package app.hook;

import android.content.Context;
import android.os.Build;
import android.os.IBinder;

import app.net.RuntimeConfig;

public class ServiceHookRegistrar {

    // Replaces the cached system service binder with a proxy of the given type.
    public static void hookService(String service, Class<? extends ServiceBinderProxy> proxy) {
        try {
            IBinder bind = ServiceCache.getService(service);
            if (bind != null) {
                if (bind instanceof ServiceBinderProxy) {
                    ((ServiceBinderProxy) bind).installHook();
                    return;
                }
                // Needs an accessible no-argument constructor; if creation fails, the cached
                // binder is left in place.
                ServiceBinderProxy hook = proxy.newInstance();
                hook.attachBinder(bind);
                ServiceCache.addService(service, hook);
            }
        } catch (Throwable ignored) {
        }
    }

    public static void hookAllServices() {
        // The core-only flag is checked first, so it wins when both flags are set; with neither,
        // nothing is hooked.
        if (RuntimeConfig.shouldHookCoreOnly()) {
            hookService("activity", ActivityManagerHook.class);
            hookService("package", PackageManagerHook.class);
        } else if (RuntimeConfig.shouldHookAll()) {
            // PreServiceHook runs before the activity and package hooks, and HandlerCallbackHook
            // right after them.
            PreServiceHook.install();
            hookService("activity", ActivityManagerHook.class);
            hookService("package", PackageManagerHook.class);
            HandlerCallbackHook.install();
            hookService("account", AccountManagerHook.class);
            hookService("audio", AudioServiceHook.class);
            hookService("clipboard", ClipboardServiceHook.class);
            hookService("connectivity", ConnectivityServiceHook.class);
            hookService("dropbox", DropBoxManagerHook.class);
            hookService("location", LocationServiceHook.class);
            hookService("notification", NotificationManagerHook.class);
            hookService("power", PowerServiceHook.class);
            hookService("search", SearchManagerHook.class);
            hookService("phone", PhoneServiceHook.class);
            hookService("wallpaper", WallpaperServiceHook.class);
            hookService("window", WindowManagerHook.class);
            hookService("input_method", InputMethodManagerHook.class);
            hookService("backup", BackupManagerHook.class);
            hookService("content", ContentObserverHook.class);     // ContentSevice
            hookService("mount", MountServiceHook.class);
            hookService("isms", SmsServiceHook.class);
            hookService("isub", SubServiceHook.class);
            hookService("iphonesubinfo", PhoneSubInfoHook.class);
            hookService("telephony.registry", TelephonyRegistryHook.class);
            // From API 17 on, the user, display and bluetooth_manager services are hooked; earlier
            // releases get only the service named bluetooth.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                hookService("user", UserManagerHook.class);
                hookService("display", DisplayServiceHook.class);
                hookService("bluetooth_manager", BluetoothManagerHook.class);
            } else {
                hookService("bluetooth", BluetoothManagerHook.class);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // From API 31 (S) the vibrator proxy wraps vibrator_manager; below that, vibrator.
                hookService(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? "vibrator_manager" : "vibrator", VibratorServiceHook.class);
                hookService("wifi", WifiServiceHook.class);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                hookService("alarm", AlarmManagerHook.class);
                hookService("appops", AppOpsServiceHook.class);
                hookService("media_router", MediaRouterServiceHook.class);
                hookService("media.camera", CameraServiceHook.class);
            }
            // Each later block adds services only on releases at or above its API level, so lower
            // levels skip them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                hookService("appwidget", AppWidgetServiceHook.class);
                hookService("media_session", SessionServiceHook.class);
                hookService("jobscheduler", JobSchedulerServiceHook.class);
                hookService("restrictions", RestrictionsServiceHook.class);
                hookService("wifiscanner", WifiScannerServiceHook.class);
                hookService("persistent_data_block", PersistentDataBlockHook.class);
                hookService("imms", MmsServiceHook.class);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                hookService("graphicsstats", GraphicsStatsHook.class);
                hookService("network_management", NetworkManagementServiceHook.class);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                hookService(Context.CONTEXTHUB_SERVICE, ContextHubServiceHook.class);
                hookService("shortcut", ShortcutServiceHook.class);
            }
        }
    }


}
