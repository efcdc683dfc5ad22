/*
 * Puts a proxy over the SMS service's interface in clone processes. createInterface turns the
 * system binder into the interface through the Stub's static asInterface, and createHandler
 * supplies the handler. Each handler method carries the name of a service call and passes its
 * arguments to replaceStringArg before the call goes on.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Wraps the SMS service binder: the calling package of sends and reads becomes the host's.
 */
public class SmsServiceHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new SmsServiceHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        // StaticMethodRef.call returns null instead of throwing when the reflective asInterface
        // call fails.
        return SmsStubHolder.SmsStub.asInterface.call(baseBinder);
    }

    class SmsServiceHandler extends HookInvocationHandler {

        private SmsServiceHandler() {}

        @Override
        public IBinder asBinder(Method method, Object... args) {
            // Returning the wrapper rather than the system binder means that code turning the
            // proxied interface back into a binder gets the hooked binder.
            return SmsServiceHook.this;
        }

        public Object sendTextForSubscriber(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object sendTextForSubscriberWithOptions(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object sendDataForSubscriber(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object sendMultipartTextForSubscriber(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object getAllMessagesFromIccEfForSubscriber(Method method, Object... args) {
            return replaceStringArg(method, args);
        }
    }
}
