/*
 * References the static asInterface(IBinder) of android.os.INetworkManagementService$Stub, which
 * returns the network management service as an IInterface.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

public class NetworkManagementStubHolder {
    public static class NetworkManagementStub {
        public static final Class<?> TYPE = ClassLookup.resolve(NetworkManagementStub.class, "android.os.INetworkManagementService$Stub");

        @ParamTypes(IBinder.class)
        public static StaticMethodRef<IInterface> asInterface;
    }
}
