/*
 * References the static asInterface(IBinder) of android.net.wifi.IWifiManager$Stub, which returns
 * the Wi-Fi manager service as an IInterface.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

public class WifiServiceHolder {
    public static class WifiManagerStub {
        public static final Class<?> TYPE = ClassLookup.resolve(WifiManagerStub.class, "android.net.wifi.IWifiManager$Stub");

        @ParamTypes(IBinder.class)
        public static StaticMethodRef<IInterface> asInterface;
    }
}
