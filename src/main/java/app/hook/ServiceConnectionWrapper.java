package app.hook;

import android.app.IServiceConnection;
import android.content.ComponentName;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.HashMap;

/**
 * Stands for a clone's service connection at the virtual activity manager, which hands it the
 * service wrapped in an IBinderDelegateService; the clone gets the service itself.
 */
public class ServiceConnectionWrapper extends IServiceConnection.Stub {
    private static final HashMap<IBinder, ServiceConnectionWrapper> sWrappers = new HashMap<>();

    private final IServiceConnection connection;

    private ServiceConnectionWrapper(IServiceConnection connection) {
        this.connection = connection;
    }

    /**
     * One wrapper per connection, so binding again and unbinding find the same one.
     */
    public static ServiceConnectionWrapper wrap(IServiceConnection connection) {
        synchronized (sWrappers) {
            ServiceConnectionWrapper wrapper = sWrappers.get(connection.asBinder());
            if (wrapper == null) {
                wrapper = new ServiceConnectionWrapper(connection);
                sWrappers.put(connection.asBinder(), wrapper);
            }
            return wrapper;
        }
    }

    public static ServiceConnectionWrapper find(IServiceConnection connection) {
        synchronized (sWrappers) {
            return sWrappers.get(connection.asBinder());
        }
    }

    @Override
    public void connected(ComponentName name, IBinder service, boolean dead) throws RemoteException {
        IBinderDelegateService delegate = IBinderDelegateService.Stub.asInterface(service);
        if (delegate != null) {
            name = delegate.getComponentName();
            service = delegate.getBinder();
        }
        connection.connected(name, service, dead);
    }
}
