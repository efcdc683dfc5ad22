/*
 * Proxies the media router service binder. Client, router and manager registration and the system
 * route query each go through replaceStringArg before reaching the system. The class comment ties
 * this step to registering as the host.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Wraps the media router service binder: a client or router registers as the host's.
 */
public class MediaRouterServiceHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new MediaRouterServiceHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        // The stub's asInterface, reached through MediaRouterServiceHolder, turns the real binder
        // into the service interface.
        return MediaRouterServiceHolder.MediaRouterServiceStub.asInterface.call(baseBinder);
    }

    class MediaRouterServiceHandler extends HookInvocationHandler {

        private MediaRouterServiceHandler() {}

        @Override
        public IBinder asBinder(Method method, Object... args) {
            // Callers that ask for the binder get the proxy back.
            return MediaRouterServiceHook.this;
        }

        public Object registerClientAsUser(Method method, Object... args) {
            // All four handled calls share this one step; a new call that needs the same treatment
            // can do the same.
            return replaceStringArg(method, args);
        }

        public Object registerRouter2(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object registerManager(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object getSystemRoutes(Method method, Object... args) {
            return replaceStringArg(method, args);
        }
    }
}
