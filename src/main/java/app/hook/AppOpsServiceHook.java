/*
 * Wraps the app-ops service binder so the listed operation calls reach the real interface with the
 * host's package name, and with the uid handled by replaceUidArg. Each handler edits the argument
 * array in place and then forwards it, setting the package slot first so that replaceUidArg sees
 * the array already changed.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Wraps the app-ops service binder: an operation is checked and noted for the host's package and
 * uid.
 */
public class AppOpsServiceHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new AppOpsServiceHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        return AppOpsStub.asInterface.call(baseBinder);
    }

    class AppOpsServiceHandler extends HookInvocationHandler {

        private AppOpsServiceHandler() {}

        @Override
        public IBinder asBinder(Method method, Object... args) {
            return AppOpsServiceHook.this;
        }

        /**
         * The package sits at a different slot in each call: index 2 for check and note, 3 for
         * start and finish, and 1 for checkPackage. Reusing one index for a call with another
         * signature would overwrite the wrong argument.
         */
        public Object checkOperation(Method method, Object... args) {
            args[2] = getHostPackageName();
            return replaceUidArg(method, args);
        }

        public Object noteOperation(Method method, Object... args) {
            args[2] = getHostPackageName();
            return replaceUidArg(method, args);
        }

        public Object startOperation(Method method, Object... args) {
            args[3] = getHostPackageName();
            return replaceUidArg(method, args);
        }

        public Object finishOperation(Method method, Object... args) {
            args[3] = getHostPackageName();
            return replaceUidArg(method, args);
        }

        public Object checkPackage(Method method, Object... args) {
            args[1] = getHostPackageName();
            return replaceUidArg(method, args);
        }
    }

    static class AppOpsStub {
        static final Class<?> TYPE = ClassLookup.resolve(AppOpsStub.class, "com.android.internal.app.IAppOpsService$Stub");

        @ParamTypes(IBinder.class)
        static StaticMethodRef<IInterface> asInterface;
    }
}
