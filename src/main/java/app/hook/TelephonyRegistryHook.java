/*
 * Proxies the telephony registry's interface in clone processes. createInterface wraps the system
 * binder through the registry Stub's asInterface. The handler's four listener methods pass their
 * arguments to replaceStringArg before the call goes on. Adding and removing a subscription
 * listener therefore get the same rewrite.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Wraps the telephony registry binder: the package of a listener becomes the host's.
 */
public class TelephonyRegistryHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new TelephonyRegistryHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        return TelephonyRegistryStubHolder.TelephonyRegistryStub.asInterface.call(baseBinder);
    }

    class TelephonyRegistryHandler extends HookInvocationHandler {

        private TelephonyRegistryHandler() {}

        @Override
        public IBinder asBinder(Method method, Object... args) {
            // Hands back this wrapper, so the hooked binder stays in place when the interface is
            // turned back into a binder.
            return TelephonyRegistryHook.this;
        }

        public Object listenWithEventList(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object addOnSubscriptionsChangedListener(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object addOnOpportunisticSubscriptionsChangedListener(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object removeOnSubscriptionsChangedListener(Method method, Object... args) {
            return replaceStringArg(method, args);
        }
    }
}
