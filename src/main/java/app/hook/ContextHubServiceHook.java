/*
 * Wraps the context hub service interface, obtained from the base binder by the stub's
 * asInterface, and routes createClient through replaceLastStringArg.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Wraps the context hub service binder: a client is created as the host's.
 */
public class ContextHubServiceHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new ContextHubServiceHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        return ContextHubServiceHolder.ContextHubServiceStub.asInterface.call(baseBinder);
    }

    class ContextHubServiceHandler extends HookInvocationHandler {

        private ContextHubServiceHandler() {}

        @Override
        public IBinder asBinder(Method method, Object... args) {
            // asBinder answers with the hook, so the binder of this interface is the wrapper.
            return ContextHubServiceHook.this;
        }

        public Object createClient(Method method, Object... args) {
            return replaceLastStringArg(method, args);
        }
    }
}
