/*
 * Proxies the Wi-Fi manager's interface in clone processes. Eight handler methods, from
 * getConnectionInfo through reconnect, pass their arguments to replaceStringArg. acquireWifiLock
 * instead writes two slots itself and calls invokeOriginal directly. The Stub's asInterface, held
 * by WifiServiceHolder, turns the system binder into the interface that createInterface returns.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Wraps the Wi-Fi service binder: the calling package becomes the host's, and a Wi-Fi lock has no
 * work source (which only the system may give).
 */
public class WifiServiceHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new WifiServiceHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        return WifiServiceHolder.WifiManagerStub.asInterface.call(baseBinder);
    }

    class WifiServiceHandler extends HookInvocationHandler {

        private WifiServiceHandler() {}

        @Override
        public IBinder asBinder(Method method, Object... args) {
            return WifiServiceHook.this;
        }

        public Object getConnectionInfo(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object getScanResults(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object startScan(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object setWifiEnabled(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object getConfiguredNetworks(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object getDhcpInfo(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object disconnect(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object reconnect(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object acquireWifiLock(Method method, Object... args) {
            // These are fixed slots: slot 3 is cleared and slot 4 receives the host package name,
            // so the call needs at least five arguments.
            args[3] = null;
            args[4] = getHostPackageName();
            // Because replaceStringArg is skipped, the other String arguments of the lock call are
            // not rewritten here.
            return invokeOriginal(method, args);
        }
    }
}
