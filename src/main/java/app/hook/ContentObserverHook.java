/*
 * Supplies a content service proxy whose handler answers observer registration, unregistration and
 * change notification with 0 on Android N (API 24) and later, so there those calls never reach the
 * system service. On earlier releases each of these calls is forwarded unchanged through
 * invokeOriginal.
 */
package app.hook;

import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

public class ContentObserverHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new ContentObserverHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        return ContentServiceStubHolder.ContentServiceStub.asInterface.call(baseBinder);
    }

    class ContentObserverHandler extends HookInvocationHandler {

        private ContentObserverHandler() {}

        @Override
        public IBinder asBinder(Method method, Object... args) {
            return ContentObserverHook.this;
        }

        @SuppressWarnings("unused")
        public Object registerContentObserver(Method method, Object... args) {
            // The same version check is repeated in all three handlers, so changing the cutoff
            // means changing it in each one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return 0;
            }
            return invokeOriginal(method, args);
        }

        public Object unregisterContentObserver(Method method, Object... args) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return 0;
            }
            return invokeOriginal(method, args);
        }

        public Object notifyChange(Method method, Object... args) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return 0;
            }
            return invokeOriginal(method, args);
        }
    }
}
