/*
 * Stands in for the shortcut service binder, whose interface comes from the Stub's asInterface.
 * Only the handler's listed calls are changed: the queries and removals by id, enable and disable,
 * usage reports, and the limit queries. Each of these has its string argument replaced by
 * replaceStringArg before forwarding. Calls that carry a ShortcutInfo have no method here.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Wraps the shortcut service binder: the calls on a package's shortcuts by id are the host's.
 * Calls that carry a clone's ShortcutInfo pass through, and the system refuses them.
 */
public class ShortcutServiceHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new ShortcutServiceHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        return ShortcutServiceHolder.ShortcutServiceStub.asInterface.call(baseBinder);
    }

    class ShortcutServiceHandler extends HookInvocationHandler {

        private ShortcutServiceHandler() {}

        /**
         * Code that asks the interface for its binder gets this wrapper.
         */
        @Override
        public IBinder asBinder(Method method, Object... args) {
            return ShortcutServiceHook.this;
        }

        /**
         * Every method below follows the same one-line pattern, so adding a call means adding
         * another method with the exact service method name.
         */
        public Object getShortcuts(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object removeDynamicShortcuts(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object removeAllDynamicShortcuts(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object enableShortcuts(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object disableShortcuts(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object reportShortcutUsed(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object getMaxShortcutCountPerActivity(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object getRemainingCallCount(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object getIconMaxDimensions(Method method, Object... args) {
            return replaceStringArg(method, args);
        }
    }
}
