/*
 * Stands in for the phone subscriber info binder. createInterface obtains the real interface
 * through the Stub's asInterface, and createHandler supplies the handler whose methods are named
 * after the identity calls they take. Every listed query for device id, IMEI, subscriber id, ICC
 * serial and line number is routed through replaceStringArg, and asBinder hands back this hook
 * rather than the real binder.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Wraps the phone subscriber info binder: the calling package of identity queries becomes the
 * host's.
 */
public class PhoneSubInfoHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new PhoneSubInfoHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        return PhoneSubInfoStubHolder.PhoneSubInfoStub.asInterface.call(baseBinder);
    }

    class PhoneSubInfoHandler extends HookInvocationHandler {

        private PhoneSubInfoHandler() {}

        /**
         * Any code that asks the interface for its binder receives the wrapper.
         */
        @Override
        public IBinder asBinder(Method method, Object... args) {
            return PhoneSubInfoHook.this;
        }

        /**
         * Both the plain calls and their ForSubscriber or WithFeature variants share this one
         * path; the only change replaceStringArg makes before forwarding is to the string argument
         * it picks.
         */
        public Object getDeviceId(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object getDeviceIdWithFeature(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object getImeiForSubscriber(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object getSubscriberId(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object getSubscriberIdWithFeature(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object getSubscriberIdForSubscriber(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object getIccSerialNumber(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object getIccSerialNumberForSubscriber(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object getLine1Number(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object getLine1NumberForSubscriber(Method method, Object... args) {
            return replaceStringArg(method, args);
        }
    }
}
