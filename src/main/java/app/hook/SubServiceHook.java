/*
 * Proxies the subscription service for clone processes in the same way as the other service hooks.
 * The Stub's asInterface wraps the system binder, and the handler's methods carry the names of the
 * service's calls. Six of them hand their arguments to replaceStringArg as they are. The ICC-id
 * lookup instead asks replaceStringArgAt for position 1.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Wraps the subscription service binder: the calling package becomes the host's.
 */
public class SubServiceHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new SubServiceHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        // StaticMethodRef.call yields null, not an exception, if the reflective call fails.
        return SubStubHolder.SubStub.asInterface.call(baseBinder);
    }

    class SubServiceHandler extends HookInvocationHandler {

        private SubServiceHandler() {}

        @Override
        public IBinder asBinder(Method method, Object... args) {
            return SubServiceHook.this;
        }

        public Object getActiveSubscriptionInfo(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object getActiveSubscriptionInfoList(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object getActiveSubInfoCount(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object getActiveSubscriptionInfoForSimSlotIndex(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object getAllSubInfoList(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object getPhoneNumber(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object getActiveSubscriptionInfoForIccId(Method method, Object... args) {
            // This is the only method here that names a position explicitly; the others leave the
            // choice of argument to replaceStringArg.
            return replaceStringArgAt(method, 1, args);
        }
    }
}
