/*
 * Proxies the window manager's interface without rewriting any argument. The handler overrides
 * only asBinder, which returns this wrapper. WindowManagerStub binds the Stub's static
 * asInterface, which createInterface calls on the system binder.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Wraps the window manager binder. None of its calls names a calling package, so each passes
 * through.
 */
public class WindowManagerHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new WindowManagerHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        return WindowManagerStub.asInterface.call(baseBinder);
    }

    class WindowManagerHandler extends HookInvocationHandler {

        private WindowManagerHandler() {}

        @Override
        public IBinder asBinder(Method method, Object... args) {
            return WindowManagerHook.this;
        }
    }

    static class WindowManagerStub {
        /**
         * The Stub class is looked up by name through ClassLookup, with this holder class passed
         * alongside.
         */
        static final Class<?> TYPE = ClassLookup.resolve(WindowManagerStub.class, "android.view.IWindowManager$Stub");

        @ParamTypes(IBinder.class)
        static StaticMethodRef<IInterface> asInterface;
    }
}
