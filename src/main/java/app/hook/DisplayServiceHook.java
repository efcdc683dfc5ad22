/*
 * The proxy goes into the mDm field of DisplayManagerGlobal. createInterface takes the interface
 * cached there as the base, and installHook writes the proxy back into that same field.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Wraps the display manager the process uses (DisplayManagerGlobal keeps it from the start): a
 * virtual display is created as the host's.
 */
public class DisplayServiceHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new DisplayServiceHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        Object global = DisplayManagerGlobalHolder.getInstance.call();
        IInterface dm = global != null ? DisplayManagerGlobalHolder.mDm.access(global) : null;
        // Falls back to the stub's asInterface on the base binder when there is no global or its
        // mDm cannot be read.
        return dm != null ? dm : DisplayManagerStubHolder.DisplayManagerStub.asInterface.call(baseBinder);
    }

    @Override
    protected boolean installHook() {
        Object global = DisplayManagerGlobalHolder.getInstance.call();
        IInterface hookProxy = getHookProxy();
        // A second install finds the proxy already in mDm and succeeds without writing. With no
        // global, it fails.
        return global != null && (DisplayManagerGlobalHolder.mDm.access(global) == hookProxy
                || DisplayManagerGlobalHolder.mDm.access(global, hookProxy));
    }

    class DisplayServiceHandler extends HookInvocationHandler {

        private DisplayServiceHandler() {}

        @Override
        public IBinder asBinder(Method method, Object... args) {
            return DisplayServiceHook.this;
        }

        public Object createVirtualDisplay(Method method, Object... args) {
            return replaceLastStringArg(method, args);
        }
    }
}
