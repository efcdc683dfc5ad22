package app.hook;

import android.os.IBinder;
import android.os.IInterface;

/**
 * An application thread binder as the IApplicationThread it is.
 */
public class ApplicationThreadHolder {
    public static final Class<?> TYPE = ClassLookup.resolve(ApplicationThreadHolder.class, "android.app.IApplicationThread$Stub");

    @ParamTypes(IBinder.class)
    static StaticMethodRef<IInterface> asInterface;

    /**
     * Null for a null binder.
     */
    public static IInterface asInterface(IBinder binder) {
        return binder != null ? asInterface.call(binder) : null;
    }
}
