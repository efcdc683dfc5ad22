/*
 * References the static asInterface(IBinder) of android.net.wifi.IWifiScanner$Stub, which returns
 * the Wi-Fi scanner service as an IInterface.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

public class WifiScannerServiceHolder {
    public static class WifiScannerStub {
        public static final Class<?> TYPE = ClassLookup.resolve(WifiScannerStub.class, "android.net.wifi.IWifiScanner$Stub");

        @ParamTypes(IBinder.class)
        public static StaticMethodRef<IInterface> asInterface;
    }
}
