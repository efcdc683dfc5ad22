/*
 * Wraps the app widget service binder, and every handled call forwards through a string-replacing
 * helper of HookInvocationHandler instead of editing fixed slots. getInstalledProvidersForProfile
 * alone uses replaceLastStringArg, while the rest use replaceStringArg.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Wraps the app widget service binder: a widget host is the host's.
 */
public class AppWidgetServiceHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new AppWidgetServiceHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        return AppWidgetStub.asInterface.call(baseBinder);
    }

    class AppWidgetServiceHandler extends HookInvocationHandler {

        private AppWidgetServiceHandler() {}

        /**
         * Returns this wrapper instead of the base binder, so code that asks the service interface
         * for its binder still reaches the hook.
         */
        @Override
        public IBinder asBinder(Method method, Object... args) {
            return AppWidgetServiceHook.this;
        }

        public Object startListening(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object stopListening(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object allocateAppWidgetId(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object deleteAppWidgetId(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object deleteHost(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        /**
         * This is the only call here that uses the last-string variant, so switching it to
         * replaceStringArg would change which string argument is replaced.
         */
        public Object getInstalledProvidersForProfile(Method method, Object... args) {
            return replaceLastStringArg(method, args);
        }
    }

    static class AppWidgetStub {
        static final Class<?> TYPE = ClassLookup.resolve(AppWidgetStub.class, "com.android.internal.appwidget.IAppWidgetService$Stub");

        @ParamTypes(IBinder.class)
        static StaticMethodRef<IInterface> asInterface;
    }
}
