/*
 * Stands in for the media session service binder, whose interface comes from the Stub's
 * asInterface. createSession and dispatchMediaKeyEvent go through replaceStringArg. The volume-key
 * and adjust-volume calls have both of their first two arguments set to the host package before
 * being forwarded, and asBinder answers with this hook.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Wraps the media session service binder: sessions and key events are the host's.
 */
public class SessionServiceHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new SessionServiceHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        return MediaSessionHolder.SessionManagerStub.asInterface.call(baseBinder);
    }

    class SessionServiceHandler extends HookInvocationHandler {

        private SessionServiceHandler() {}

        @Override
        public IBinder asBinder(Method method, Object... args) {
            return SessionServiceHook.this;
        }

        public Object createSession(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object dispatchMediaKeyEvent(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object dispatchVolumeKeyEvent(Method method, Object... args) {
            // The same host package goes into index 0 and index 1; every other argument is left as
            // given.
            args[0] = args[1] = getHostPackageName();
            return invokeOriginal(method, args);
        }

        public Object dispatchAdjustVolume(Method method, Object... args) {
            args[0] = args[1] = getHostPackageName();
            return invokeOriginal(method, args);
        }
    }
}
