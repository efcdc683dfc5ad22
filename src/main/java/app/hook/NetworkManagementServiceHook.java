package app.hook;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Wraps the network management binder. Its calls name interfaces and no calling package, so each
 * passes through.
 */
public class NetworkManagementServiceHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new NetworkManagementServiceHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        return NetworkManagementStubHolder.NetworkManagementStub.asInterface.call(baseBinder);
    }

    class NetworkManagementServiceHandler extends HookInvocationHandler {

        private NetworkManagementServiceHandler() {}

        @Override
        public IBinder asBinder(Method method, Object... args) {
            return NetworkManagementServiceHook.this;
        }
    }
}
