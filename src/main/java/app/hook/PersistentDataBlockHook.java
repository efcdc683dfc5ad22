package app.hook;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Wraps the persistent data block binder. Its calls are the system's own and name no calling
 * package, so each passes through.
 */
public class PersistentDataBlockHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new PersistentDataBlockHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        return PersistentDataBlockStub.asInterface.call(baseBinder);
    }

    class PersistentDataBlockHandler extends HookInvocationHandler {

        private PersistentDataBlockHandler() {}

        @Override
        public IBinder asBinder(Method method, Object... args) {
            return PersistentDataBlockHook.this;
        }
    }

    static class PersistentDataBlockStub {
        static final Class<?> TYPE = ClassLookup.resolve(PersistentDataBlockStub.class, "android.service.persistentdata.IPersistentDataBlockService$Stub");

        @ParamTypes(IBinder.class)
        static StaticMethodRef<IInterface> asInterface;
    }
}
