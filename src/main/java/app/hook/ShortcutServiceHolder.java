/*
 * References the static asInterface(IBinder) of android.content.pm.IShortcutService$Stub, which
 * returns the shortcut service as an IInterface.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

public class ShortcutServiceHolder {
    public static class ShortcutServiceStub {
        public static final Class<?> TYPE = ClassLookup.resolve(ShortcutServiceStub.class, "android.content.pm.IShortcutService$Stub");

        @ParamTypes(IBinder.class)
        public static StaticMethodRef<IInterface> asInterface;
    }
}
