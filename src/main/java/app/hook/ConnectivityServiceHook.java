/*
 * Puts a proxy in front of the connectivity service interface, which it obtains from the base
 * binder through the stub's asInterface. Seven capability, request, listen and route calls all go
 * through replaceStringArg in the same way. asBinder returns the hook object itself, so the
 * interface hands out the wrapper rather than the base binder.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Wraps the connectivity service binder: the calling package of network requests and queries
 * becomes the host's.
 */
public class ConnectivityServiceHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new ConnectivityServiceHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        return ConnectivityServiceHolder.ConnectivityServiceStub.asInterface.call(baseBinder);
    }

    class ConnectivityServiceHandler extends HookInvocationHandler {

        private ConnectivityServiceHandler() {}

        @Override
        public IBinder asBinder(Method method, Object... args) {
            // Returning the hook means a binder taken from this interface leads back through the
            // proxy.
            return ConnectivityServiceHook.this;
        }

        public Object getNetworkCapabilities(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object getDefaultNetworkCapabilitiesForUser(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object requestNetwork(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object listenForNetwork(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object pendingRequestForNetwork(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object pendingListenForNetwork(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object requestRouteToHostAddress(Method method, Object... args) {
            return replaceStringArg(method, args);
        }
    }
}
