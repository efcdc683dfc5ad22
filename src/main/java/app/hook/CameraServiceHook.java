/*
 * Wraps the camera service interface and routes both of its connect calls through the
 * replaceStringArg helpers before they reach the service.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Wraps the camera service binder: a camera is opened as the host's.
 */
public class CameraServiceHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new CameraServiceHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        return CameraServiceHolder.CameraServiceStub.asInterface.call(baseBinder);
    }

    class CameraServiceHandler extends HookInvocationHandler {

        private CameraServiceHandler() {}

        @Override
        public IBinder asBinder(Method method, Object... args) {
            return CameraServiceHook.this;
        }

        public Object connect(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object connectDevice(Method method, Object... args) {
            // connectDevice passes position 2 explicitly, while connect leaves the choice to
            // replaceStringArg.
            return replaceStringArgAt(method, 2, args);
        }
    }
}
