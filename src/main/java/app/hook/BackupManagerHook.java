/*
 * Puts a proxy in front of the backup service interface: createInterface turns the base binder
 * into that interface through the stub's asInterface, and createHandler supplies the handler,
 * whose methods carry the names of interface methods. The handler answers both data-changed calls
 * itself.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Wraps the backup service binder. A clone's data is no backup of the host's: its data-changed
 * calls end here.
 */
public class BackupManagerHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new BackupManagerHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        return BackupManagerStub.asInterface.call(baseBinder);
    }

    class BackupManagerHandler extends HookInvocationHandler {

        private BackupManagerHandler() {}

        @Override
        public IBinder asBinder(Method method, Object... args) {
            return BackupManagerHook.this;
        }

        public Object dataChanged(Method method, Object... args) {
            // Returns 0 without invoking the original, so the backup service never receives the
            // change notice.
            return 0;
        }

        public Object dataChangedForUser(Method method, Object... args) {
            return 0;
        }
    }

    static class BackupManagerStub {
        static final Class<?> TYPE = ClassLookup.resolve(BackupManagerStub.class, "android.app.backup.IBackupManager$Stub");

        @ParamTypes(IBinder.class)
        static StaticMethodRef<IInterface> asInterface;
    }
}
