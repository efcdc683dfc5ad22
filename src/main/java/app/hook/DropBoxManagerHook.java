/*
 * Wraps the drop box service interface, obtained from the base binder by the nested stub holder,
 * and sends both entry-reading calls through replaceLastStringArg or replaceStringArgAt.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Wraps the drop box service binder: the package reading entries becomes the host's.
 */
public class DropBoxManagerHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new DropBoxManagerHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        return DropBoxStub.asInterface.call(baseBinder);
    }

    class DropBoxManagerHandler extends HookInvocationHandler {

        private DropBoxManagerHandler() {}

        @Override
        public IBinder asBinder(Method method, Object... args) {
            return DropBoxManagerHook.this;
        }

        public Object getNextEntry(Method method, Object... args) {
            // getNextEntry uses its last string, while the attribution variant names position 2
            // instead.
            return replaceLastStringArg(method, args);
        }

        public Object getNextEntryWithAttribution(Method method, Object... args) {
            return replaceStringArgAt(method, 2, args);
        }
    }

    static class DropBoxStub {
        /**
         * Resolved by name when DropBoxStub loads. asInterface is bound to the stub's static
         * method that takes one IBinder.
         */
        static final Class<?> TYPE = ClassLookup.resolve(DropBoxStub.class, "com.android.internal.os.IDropBoxManagerService$Stub");

        @ParamTypes(IBinder.class)
        static StaticMethodRef<IInterface> asInterface;
    }
}
