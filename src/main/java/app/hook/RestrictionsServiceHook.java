/*
 * Supplies a restrictions service proxy. createInterface wraps the system binder with the stub's
 * asInterface, and the handler's asBinder reports the hook object itself. Unlike the clipboard
 * hook, this class defines no installHook override.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Wraps the restrictions service binder. Its three handled calls go through replaceStringArg,
 * as the clipboard hook's do.
 */
public class RestrictionsServiceHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new RestrictionsHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        return RestrictionsManagerHolder.RestrictionsManagerStub.asInterface.call(baseBinder);
    }

    class RestrictionsHandler extends HookInvocationHandler {

        private RestrictionsHandler() {}

        @Override
        public IBinder asBinder(Method method, Object... args) {
            return RestrictionsServiceHook.this;
        }

        /**
         * Each handler passes the intercepted Method and the untouched argument array straight to
         * replaceStringArg and returns its result, so covering another call means adding a method
         * of the same shape.
         */
        @SuppressWarnings({"SuspiciousMethodCalls", "unused"})
        public Object getApplicationRestrictions(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        @SuppressWarnings({"SuspiciousMethodCalls", "unused"})
        public Object notifyPermissionResponse(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        @SuppressWarnings({"SuspiciousMethodCalls", "unused"})
        public Object requestPermission(Method method, Object... args) {
            return replaceStringArg(method, args);
        }
    }

}
