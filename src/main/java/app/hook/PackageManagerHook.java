/*
 * Intercepts the package-manager calls of the process through a proxy built by the
 * ServiceBinderProxy base. createInterface picks the interface to wrap, createHandler supplies a
 * handler whose methods are named like the package-manager calls, and installHook puts the proxy
 * where ActivityThread and the context's PackageManager read it. In a clone process, package and
 * application lookups ask MASDKHelper first and fall back to the real manager. The installed lists
 * come from the real manager and are filtered afterwards.
 */
package app.hook;

import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;

import com.baidu.multiaccount.engine.helper.MASDKHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.net.RuntimeConfig;

/**
 * Wraps the package manager the process uses. In a clone process a clone's package is the
 * engine's (its virtual uid and data directory), the host is not among the installed packages,
 * and permissions are checked for the host, which runs the clone.
 */
public class PackageManagerHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new PackageManagerHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        // The interface ActivityThread already holds is preferred; only when that returns null is
        // one built on the base binder.
        IInterface pm = ActivityThreadFields.getPackageManager.call();
        return pm != null ? pm : PackageManagerHelper.PackageManagerStub.asInterface.call(baseBinder);
    }

    /**
     * ActivityThread and the process's PackageManager keep the interface from the start.
     */
    @Override
    protected boolean installHook() {
        IInterface hookProxy = getHookProxy();
        PackageManager pm = context.getPackageManager();
        // The && short-circuits: when setting ActivityThread's sPackageManager fails, mPM is left
        // alone and false is returned. mPM is written only when it does not already hold the
        // proxy, so a repeated install succeeds without a second write.
        return ActivityThreadAccess.sPackageManager.access(hookProxy)
                && (PackageManagerFields.mPM.access(pm) == hookProxy || PackageManagerFields.mPM.access(pm, hookProxy));
    }

    class PackageManagerHandler extends HookInvocationHandler {

        private PackageManagerHandler() {}

        @Override
        public IBinder asBinder(Method method, Object... args) {
            // Callers that ask the proxy for its binder get this hook, not the binder of the real
            // manager.
            return PackageManagerHook.this;
        }

        public Object getPackageInfo(Method method, Object... args) {
            // args[0] is the package name and args[1] the flags. A null from MASDKHelper, as for a
            // package without a clone, and any call outside a clone process go to the real
            // manager.
            PackageInfo info = RuntimeConfig.isVirtualProcess() ? MASDKHelper.getPackageInfo((String) args[0],
                    ((Number) args[1]).intValue(), VirtualUids.getCurrentUserId()) : null;
            return info != null ? info : invokeOriginal(method, args);
        }

        public Object getApplicationInfo(Method method, Object... args) {
            ApplicationInfo info = RuntimeConfig.isVirtualProcess() ? MASDKHelper.getApplicationInfo((String) args[0],
                    VirtualUids.getCurrentUserId()) : null;
            return info != null ? info : invokeOriginal(method, args);
        }

        public Object checkPermission(Method method, Object... args) {
            // Delegates to replaceStringArgAt with index 1, the package-name position in
            // checkPermission(permName, pkgName, userId).
            return replaceStringArgAt(method, 1, args);
        }

        /**
         * A clone's components are the engine's: the real app's stay as they are.
         */
        public Object setComponentEnabledSetting(Method method, Object... args) {
            ComponentName component = (ComponentName) args[0];
            if (RuntimeConfig.isVirtualProcess() && PackageHelper.isVirtualPackage(component.getPackageName())) {
                // Returns without calling the real manager, so a clone process does not change the
                // enabled state of the real app's component.
                return 0;
            }
            return invokeOriginal(method, args);
        }

        public Object getInstalledPackages(Method method, Object... args) {
            List<PackageInfo> visible = new ArrayList<>();
            // The result is unwrapped with the method, so the filtered list can be wrapped back
            // the same way; a null list gives an empty result.
            List<PackageInfo> all = ParceledListSliceHelper.unwrapSlice(method, invokeOriginal(method, args));
            if (all != null) {
                for (PackageInfo info : all) {
                    // Entries without applicationInfo cannot be checked and are kept.
                    if (info.applicationInfo == null || !isNotVisiblePackage(info.applicationInfo)) {
                        visible.add(info);
                    }
                }
            }
            return ParceledListSliceHelper.wrapAsSlice(method, visible);
        }

        public Object getInstalledApplications(Method method, Object... args) {
            List<ApplicationInfo> visible = new ArrayList<>();
            List<ApplicationInfo> all = ParceledListSliceHelper.unwrapSlice(method, invokeOriginal(method, args));
            if (all != null) {
                for (ApplicationInfo info : all) {
                    if (!isNotVisiblePackage(info)) {
                        visible.add(info);
                    }
                }
            }
            return ParceledListSliceHelper.wrapAsSlice(method, visible);
        }
    }

    static class ActivityThreadFields {
        static final Class<?> TYPE = ClassLookup.resolve(ActivityThreadFields.class, "android.app.ActivityThread");
        static StaticMethodRef<IInterface> getPackageManager;
    }

    static class PackageManagerFields {
        static final Class<?> TYPE = ClassLookup.resolve(PackageManagerFields.class, "android.app.ApplicationPackageManager");
        static FieldRef<IInterface> mPM;
    }
}
