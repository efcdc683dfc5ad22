/*
 * Stands in for the power service binder; createInterface gets the real interface through
 * IPowerManager$Stub. The handler rewrites fixed argument positions of the two wake-lock acquire
 * calls, clears the work source in updateWakeLockWorkSource, and replaces the last string argument
 * of wakeUp before forwarding with invokeOriginal.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Wraps the power service binder: a wake lock is the host's, without a work source (which only
 * the system may give).
 */
public class PowerServiceHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new PowerServiceHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        return PowerManagerStub.asInterface.call(baseBinder);
    }

    class PowerServiceHandler extends HookInvocationHandler {

        private PowerServiceHandler() {}

        @Override
        public IBinder asBinder(Method method, Object... args) {
            return PowerServiceHook.this;
        }

        public Object acquireWakeLock(Method method, Object... args) {
            // Index 3 gets the host package and index 4 (the work source) is cleared, so the call
            // must carry at least five arguments.
            args[3] = getHostPackageName();
            args[4] = null;
            return invokeOriginal(method, args);
        }

        public Object acquireWakeLockAsync(Method method, Object... args) {
            args[3] = getHostPackageName();
            args[4] = null;
            return invokeOriginal(method, args);
        }

        public Object updateWakeLockWorkSource(Method method, Object... args) {
            // For this call the work source sits at index 1.
            args[1] = null;
            return invokeOriginal(method, args);
        }

        public Object wakeUp(Method method, Object... args) {
            // wakeUp has its last string argument replaced rather than its first.
            return replaceLastStringArg(method, args);
        }
    }

    static class PowerManagerStub {
        static final Class<?> TYPE = ClassLookup.resolve(PowerManagerStub.class, "android.os.IPowerManager$Stub");

        @ParamTypes(IBinder.class)
        static StaticMethodRef<IInterface> asInterface;
    }
}
