package app.hook;

import android.os.IBinder;
import android.os.IInterface;

import com.baidu.multiaccount.engine.helper.MASDKHelper;

import java.lang.reflect.Method;

public class LocationServiceHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new LocationHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        return ServiceStubHelper.asInterface(baseBinder);
    }

    class LocationHandler extends HookInvocationHandler {

        private LocationHandler() {}

        @Override
        public IBinder asBinder(Method method, Object... args) {
            return LocationServiceHook.this;
        }

        @SuppressWarnings({"SuspiciousMethodCalls", "unused"})
        public Object getAddress(Method method, Object[] args) {
            Object o = invokeOriginal(method, args);
            MASDKHelper.CustomerDelegate m = MASDKHelper.getmCustomerDelegate();
            if (m != null)
                return m.getDelegateInfo(2, o, getTargetUid());
            return o;
        }
    }
}
