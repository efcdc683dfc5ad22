/*
 * Stands in for the telephony service binder inside the process. createInterface turns the real
 * binder into its interface through the Stub's asInterface, and createHandler supplies the handler
 * whose methods carry the names of the telephony calls they take. Every listed device-id, cell,
 * network-type, call-state and radio query is routed through replaceStringArg from
 * HookInvocationHandler, and asBinder answers with this hook.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Wraps the telephony service binder: the calling package of device and network queries becomes
 * the host's.
 */
public class PhoneServiceHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new PhoneServiceHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        return TelephonyStubHolder.TelephonyStub.asInterface.call(baseBinder);
    }

    class PhoneServiceHandler extends HookInvocationHandler {

        private PhoneServiceHandler() {}

        /**
         * Callers that ask the interface for its binder get the wrapper, not the real service
         * binder.
         */
        @Override
        public IBinder asBinder(Method method, Object... args) {
            return PhoneServiceHook.this;
        }

        /**
         * The device, slot and feature variants below are all routed the same way; each one
         * changes only the string argument that replaceStringArg picks and then forwards the call.
         */
        public Object getDeviceId(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object getDeviceIdWithFeature(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object getImeiForSlot(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object getMeidForSlot(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object getCellLocation(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object getAllCellInfo(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object getDataNetworkType(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object getNetworkTypeForSubscriber(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object getCallStateForSubscription(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object isRadioOn(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object isRadioOnWithFeature(Method method, Object... args) {
            return replaceStringArg(method, args);
        }
    }
}
