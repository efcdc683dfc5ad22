/*
 * Wraps the Bluetooth manager interface so that getAddress can be answered differently: the real
 * address is always fetched first, then handed to an optional customer delegate.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

import com.baidu.multiaccount.engine.helper.MASDKHelper;

import java.lang.reflect.Method;

public class BluetoothManagerHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new BluetoothManagerHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        return BluetoothManagerHolder.asInterface(baseBinder);
    }

    class BluetoothManagerHandler extends HookInvocationHandler {

        private BluetoothManagerHandler() {}

        @Override
        public IBinder asBinder(Method method, Object... args) {
            return BluetoothManagerHook.this;
        }

        @SuppressWarnings({"SuspiciousMethodCalls", "unused"})
        public Object getAddress(Method method, Object[] args) {
            Object address = invokeOriginal(method, args);
            MASDKHelper.CustomerDelegate delegate = MASDKHelper.getCustomerDelegate();
            // With a delegate present, its answer replaces the address; the real address and the
            // target uid are passed to it along with the code 2.
            if (delegate != null)
                return delegate.getDelegateInfo(2, address, getTargetUid());
            return address;
        }
    }
}
