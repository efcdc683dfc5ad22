/*
 * Proxies the Wi-Fi scanner service. createInterface goes through the scanner Stub's asInterface,
 * which WifiScannerServiceHolder holds. The handler rewrites the arguments of the channel,
 * listener, result and scan calls before they continue. Four methods only call replaceStringArg,
 * while startScan first clears one slot.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Wraps the Wi-Fi scanner binder: scans and their results are asked for as the host's, without a
 * work source (which only the system may give).
 */
public class WifiScannerServiceHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new WifiScannerServiceHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        return WifiScannerServiceHolder.WifiScannerStub.asInterface.call(baseBinder);
    }

    class WifiScannerServiceHandler extends HookInvocationHandler {

        private WifiScannerServiceHandler() {}

        @Override
        public IBinder asBinder(Method method, Object... args) {
            return WifiScannerServiceHook.this;
        }

        public Object getAvailableChannels(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object registerScanListener(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object getScanResults(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object getSingleScanResults(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object startScan(Method method, Object... args) {
            // The slot is cleared before replaceStringArg runs. The call must carry at least three
            // arguments, or the write throws ArrayIndexOutOfBoundsException.
            args[2] = null;
            return replaceStringArg(method, args);
        }
    }
}
