/*
 * Proxies the vibrator manager service for clone processes. Each of its three handler methods
 * writes the host package name straight into a fixed argument slot. It then lets replaceUidArg
 * handle the uid before the call continues. The Stub holder resolves the interface class by name
 * for createInterface.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Wraps the vibrator manager binder: a vibration's package and uid become the host's.
 */
public class VibratorServiceHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new VibratorServiceHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        return VibratorManagerStub.asInterface.call(baseBinder);
    }

    class VibratorServiceHandler extends HookInvocationHandler {

        private VibratorServiceHandler() {}

        @Override
        public IBinder asBinder(Method method, Object... args) {
            return VibratorServiceHook.this;
        }

        public Object vibrate(Method method, Object... args) {
            // Slot 2 is overwritten without a type check, so the call must carry at least three
            // arguments or this throws ArrayIndexOutOfBoundsException.
            args[2] = getHostPackageName();
            return replaceUidArg(method, args);
        }

        public Object performHapticFeedback(Method method, Object... args) {
            args[2] = getHostPackageName();
            return replaceUidArg(method, args);
        }

        public Object setAlwaysOnEffect(Method method, Object... args) {
            // Here the package sits at slot 1, not slot 2 as in vibrate and performHapticFeedback.
            args[1] = getHostPackageName();
            return replaceUidArg(method, args);
        }
    }

    static class VibratorManagerStub {
        static final Class<?> TYPE = ClassLookup.resolve(VibratorManagerStub.class, "android.os.IVibratorManagerService$Stub");

        @ParamTypes(IBinder.class)
        static StaticMethodRef<IInterface> asInterface;
    }
}
