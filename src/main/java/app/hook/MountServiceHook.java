/*
 * Proxies the storage service binder so that calls naming a calling package carry the host's
 * package instead. getVolumeList writes the host package at args[1] directly and then applies
 * replaceUidArg. mkdirs uses replaceStringArg. The two allocation calls use replaceLastStringArg.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Wraps the storage service binder: the calling package and uid become the host's.
 */
public class MountServiceHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new MountServiceHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        return StorageManagerStub.asInterface.call(baseBinder);
    }

    class MountServiceHandler extends HookInvocationHandler {

        private MountServiceHandler() {}

        @Override
        public IBinder asBinder(Method method, Object... args) {
            return MountServiceHook.this;
        }

        public Object getVolumeList(Method method, Object... args) {
            // The package slot is set by position before replaceUidArg deals with the uid, so this
            // call does not depend on which String a helper would pick.
            args[1] = getHostPackageName();
            return replaceUidArg(method, args);
        }

        public Object mkdirs(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object getAllocatableBytes(Method method, Object... args) {
            // This call uses replaceLastStringArg, not replaceStringArg as mkdirs does; keep that
            // split when adding calls.
            return replaceLastStringArg(method, args);
        }

        public Object allocateBytes(Method method, Object... args) {
            return replaceLastStringArg(method, args);
        }
    }

    static class StorageManagerStub {
        /**
         * Looked up by name; asInterface is bound on it with an IBinder parameter.
         */
        static final Class<?> TYPE = ClassLookup.resolve(StorageManagerStub.class, "android.os.storage.IStorageManager$Stub");

        @ParamTypes(IBinder.class)
        static StaticMethodRef<IInterface> asInterface;
    }
}
