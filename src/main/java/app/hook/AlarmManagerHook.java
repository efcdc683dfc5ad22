/*
 * Wraps the alarm service binder in a proxy whose handler edits some calls before passing them to
 * the real interface built from that binder. set is changed at fixed argument slots, while the
 * other handled calls forward through a string-replacing helper of HookInvocationHandler.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Wraps the alarm service binder: an alarm is set as the host's, without a work source (which
 * only the system may give).
 */
public class AlarmManagerHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new AlarmManagerHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        return AlarmManagerStub.asInterface.call(baseBinder);
    }

    class AlarmManagerHandler extends HookInvocationHandler {

        private AlarmManagerHandler() {}

        /**
         * Hands back this wrapper rather than the base binder, so anything that asks the interface
         * for its binder keeps going through the hook.
         */
        @Override
        public IBinder asBinder(Method method, Object... args) {
            return AlarmManagerHook.this;
        }

        /**
         * Writes into the caller's own argument array before forwarding it: slot 0 gets the
         * package and slot 9 the work source.
         */
        public Object set(Method method, Object... args) {
            args[0] = getHostPackageName();
            args[9] = null;
            return invokeOriginal(method, args);
        }

        public Object removeAll(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object canScheduleExactAlarms(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object hasScheduleExactAlarm(Method method, Object... args) {
            return replaceStringArg(method, args);
        }
    }

    static class AlarmManagerStub {
        static final Class<?> TYPE = ClassLookup.resolve(AlarmManagerStub.class, "android.app.IAlarmManager$Stub");

        @ParamTypes(IBinder.class)
        static StaticMethodRef<IInterface> asInterface;
    }
}
