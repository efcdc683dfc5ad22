/*
 * References the static asInterface(IBinder) of android.net.IConnectivityManager$Stub, so a
 * connectivity service binder can be obtained as an IInterface.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

public class ConnectivityServiceHolder {
    public static class ConnectivityServiceStub {
        public static final Class<?> TYPE = ClassLookup.resolve(ConnectivityServiceStub.class, "android.net.IConnectivityManager$Stub");

        @ParamTypes(IBinder.class)
        public static StaticMethodRef<IInterface> asInterface;
    }
}
