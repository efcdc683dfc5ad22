/*
 * Stands in for a system service binder. Every IBinder call except queryLocalInterface goes to the
 * wrapped binder, while queryLocalInterface returns a dynamic proxy. attachBinder must be called
 * first, since it sets the binder and context the other methods read. Subclasses supply the stub
 * interface for the real binder and the handler. getHookProxy builds the proxy once, on first
 * query, using double-checked locking on the volatile field.
 */
package app.hook;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.os.ShellCallback;

import java.io.FileDescriptor;
import java.lang.reflect.Proxy;

import app.net.AppContextHolder;

public abstract class ServiceBinderProxy implements IBinder {

    private IBinder binder;
    private volatile IInterface hookProxy;
    protected Context context;

    /**
     * Returns true with no other effect here. attachBinder calls it, and ServiceHookRegistrar
     * calls it again for a binder that is already a proxy.
     */
    protected boolean installHook() {
        return true;
    }

    public void attachBinder(IBinder binder) {
        this.context = AppContextHolder.getContext();
        this.binder = binder;
        installHook();
    }

    @Override
    public String getInterfaceDescriptor() throws RemoteException {
        return binder.getInterfaceDescriptor();
    }

    @Override
    public boolean pingBinder() {
        return binder.pingBinder();
    }

    @Override
    public boolean isBinderAlive() {
        return binder.isBinderAlive();
    }

    protected IInterface getHookProxy() {
        if (hookProxy == null) {
            synchronized (this) {
                if (hookProxy == null) {
                    IInterface interface_ = createInterface(binder);
                    HookInvocationHandler handler = createHandler();
                    // init runs before the proxy exists, so the handler's method table and target
                    // are ready before any call can reach it.
                    handler.init(context, interface_, handler.getClass());
                    // The proxy implements every interface found for the stub's class, so casting
                    // it to the service interface works.
                    Class<?>[] interfaces = InterfaceUtils.getInterfaces(interface_.getClass());
                    hookProxy = (IInterface) Proxy.newProxyInstance(ServiceBinderProxy.class.getClassLoader(), interfaces, handler);
                }
            }
        }
        return hookProxy;
    }

    protected abstract IInterface createInterface(IBinder binder);

    protected abstract HookInvocationHandler createHandler();

    @Override
    public IInterface queryLocalInterface(String descriptor) {
        // The descriptor is ignored; the same proxy is returned for any descriptor.
        return getHookProxy();
    }

    @Override
    public void dump(FileDescriptor fd, String[] args) throws RemoteException {
        binder.dump(fd, args);
    }

    @Override
    public void dumpAsync(FileDescriptor fd, String[] args) throws RemoteException {
        binder.dumpAsync(fd, args);
    }

    @Override
    public void shellCommand(FileDescriptor in, FileDescriptor out, FileDescriptor err, String[] args,
                             ShellCallback callback, ResultReceiver resultReceiver) throws RemoteException {
        binder.shellCommand(in, out, err, args, callback, resultReceiver);
    }

    @Override
    public boolean transact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return binder.transact(code, data, reply, flags);
    }

    @Override
    public void linkToDeath(DeathRecipient recipient, int flags) throws RemoteException {
        binder.linkToDeath(recipient, flags);
    }

    @Override
    public boolean unlinkToDeath(DeathRecipient recipient, int flags) {
        return binder.unlinkToDeath(recipient, flags);
    }

}
