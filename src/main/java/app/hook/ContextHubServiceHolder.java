/*
 * References the static asInterface(IBinder) of android.hardware.location.IContextHubService$Stub,
 * which returns the context hub service as an IInterface.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

public class ContextHubServiceHolder {
    public static class ContextHubServiceStub {
        public static final Class<?> TYPE = ClassLookup.resolve(ContextHubServiceStub.class, "android.hardware.location.IContextHubService$Stub");

        @ParamTypes(IBinder.class)
        public static StaticMethodRef<IInterface> asInterface;
    }
}
