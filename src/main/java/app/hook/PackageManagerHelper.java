/*
 * Calls setLastChosenActivity on the package manager interface held in
 * ActivityThreadAccess.sPackageManager, and references the static asInterface of
 * IPackageManager$Stub.
 */
package app.hook;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.IInterface;

public class PackageManagerHelper {
    @ParamTypes({
            Intent.class,
            String.class,
            int.class,
            IntentFilter.class,
            int.class,
            ComponentName.class
    })
    private static MethodRef<Void> setLastChosenActivity;

    public static void setLastChosenActivity(Intent intent, String resolvedType, int flags, IntentFilter filter,
                                             int match, ComponentName activity) throws Throwable {
        // The target interface comes from a static field, so the caller passes no receiver. The
        // six arguments are passed in the order the ParamTypes list declares them.
        IInterface pm = ActivityThreadAccess.sPackageManager.access();
        setLastChosenActivity.invokeChecked(pm, intent, resolvedType, flags, filter, match, activity);
    }

    public static class PackageManagerStub {
        public static final Class<?> TYPE = ClassLookup.resolve(PackageManagerStub.class, "android.content.pm.IPackageManager$Stub");

        @ParamTypes(IBinder.class)
        public static StaticMethodRef<IInterface> asInterface;
    }
}
