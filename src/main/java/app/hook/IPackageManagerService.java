/*
 * Defines the Binder call contract through which other processes query and change the virtual
 * package manager: installing and uninstalling, listing and describing packages, building launch
 * intents, and resolving activities, services and providers. It follows the same Stub/Proxy
 * pattern: asInterface gives the local object or a Proxy. Each Proxy method writes the token and
 * its arguments in a fixed order and transacts with the call's number. onTransact reads them back
 * in that order and writes an exception header and the result. Parcelable values cross with
 * writeParcelable, which records the class name before the object, so each reader passes a class
 * loader to rebuild it. A null value crosses as null.
 */
package app.hook;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

/**
 * The virtual package manager as the engine core serves it to the other processes. Calls are
 * numbered 1–9 in declaration order.
 */
public interface IPackageManagerService extends IInterface {
    /**
     * Call 1; flags are sent as given and the server's int result is passed back unchanged.
     */
    int installPackage(String packageName, int flags) throws RemoteException;

    /**
     * Call 2; the result travels as 1 or 0.
     */
    boolean uninstallPackage(String packageName, int userId) throws RemoteException;

    /**
     * Call 3; flags precede userId. The list crosses through writeStringList and comes back as an
     * ArrayList, with null staying null.
     */
    List<String> getInstalledPackageNames(int flags, int userId) throws RemoteException;

    /**
     * Call 4; a null PackageInfo from the server reaches the caller as null.
     */
    PackageInfo getPackageInfo(String packageName, int flags, int userId) throws RemoteException;

    /**
     * Call 5; same argument order as getPackageInfo: name, flags, user.
     */
    ApplicationInfo getApplicationInfo(String packageName, int flags, int userId) throws RemoteException;

    /**
     * Call 6; the Intent comes back as a parcelable read with this interface's class loader.
     */
    Intent getLaunchIntent(String packageName, int userId) throws RemoteException;

    /**
     * The clone activity, service or provider the intent or authority names for the user, or null.
     */
    ActivityInfo resolveActivity(Intent intent, int userId) throws RemoteException;

    /**
     * Call 8; the intent is written as a parcelable with flags 0, so a null intent crosses as
     * null.
     */
    ServiceInfo resolveService(Intent intent, int userId) throws RemoteException;

    /**
     * Call 9; unlike calls 7 and 8, the key is a plain string, the authority.
     */
    ProviderInfo resolveContentProvider(String authority, int userId) throws RemoteException;

    abstract class Stub extends Binder implements IPackageManagerService {
        /**
         * Interface token checked by enforceInterface; client and server must agree on it exactly.
         */
        private static final String DESCRIPTOR = "com.baidu.multiaccount.engine.server.pm.IPackageManagerService";

        /**
         * Class loader the stub hands to readParcelable when it rebuilds the Intent arguments of
         * calls 7 and 8.
         */
        private static final ClassLoader LOADER = IPackageManagerService.class.getClassLoader();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder; the local object for an in-process binder; otherwise a new Proxy
         * each time.
         */
        public static IPackageManagerService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
            return iinterface instanceof IPackageManagerService ? (IPackageManagerService) iinterface : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor query from the framework is answered before any token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Calls are numbered 1 to 9; anything else goes to Binder's default handling.
            if (code < 1 || code > 9) {
                return super.onTransact(code, data, reply, flags);
            }
            // A request whose token differs from DESCRIPTOR is refused with SecurityException
            // here.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case 1: {
                    int result = installPackage(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;
                }
                case 2: {
                    boolean result = uninstallPackage(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case 3: {
                    // Both ints are read in order: flags first, then userId.
                    List<String> result = getInstalledPackageNames(data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeStringList(result);
                    break;
                }
                case 4: {
                    PackageInfo result = getPackageInfo(data.readString(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    // PARCELABLE_WRITE_RETURN_VALUE marks the object as a return value, which lets
                    // a Parcelable that holds resources release them once written. writeParcelable
                    // puts the class name first, so the proxy can recreate the right type.
                    reply.writeParcelable(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case 5: {
                    ApplicationInfo result = getApplicationInfo(data.readString(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeParcelable(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case 6: {
                    Intent result = getLaunchIntent(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeParcelable(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case 7: {
                    // The proxy wrote the intent with writeParcelable, so it is read back the same
                    // way using LOADER; then the int user id follows.
                    ActivityInfo result = resolveActivity(data.readParcelable(LOADER), data.readInt());
                    reply.writeNoException();
                    reply.writeParcelable(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case 8: {
                    ServiceInfo result = resolveService(data.readParcelable(LOADER), data.readInt());
                    reply.writeNoException();
                    reply.writeParcelable(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                // Only code 9 reaches here, since codes outside 1 to 9 returned earlier.
                default: {
                    ProviderInfo result = resolveContentProvider(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeParcelable(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
            }
            // True marks the code as handled.
            return true;
        }

        /**
         * Client side; every call is synchronous, with flags 0, and blocks until the server
         * replies.
         */
        static class Proxy implements IPackageManagerService {
            private final IBinder binder;

            Proxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            private Parcel newData() {
                // Parcels are pooled; each one obtained here is recycled by transact.
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Recycles data; the caller reads and recycles the reply.
             */
            private Parcel transact(int code, Parcel data) throws RemoteException {
                // A server exception is rethrown by readException. On that path the reply is
                // recycled before rethrowing; on success the caller owns and must recycle it. The
                // request parcel is recycled in every case.
                Parcel reply = Parcel.obtain();
                try {
                    binder.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            /**
             * The result type is inferred from the caller and not checked here. If the server's
             * object is of another class, the ClassCastException surfaces at the caller's return.
             * The reply is recycled whether or not reading succeeds.
             */
            private <T extends Parcelable> T readParcelable(Parcel reply) {
                try {
                    return reply.readParcelable(IPackageManagerService.class.getClassLoader());
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int installPackage(String packageName, int flags) throws RemoteException {
                Parcel data = newData();
                data.writeString(packageName);
                data.writeInt(flags);
                // Reads the plain int result and recycles the reply in finally; the other
                // primitive and list results follow the same pattern.
                Parcel reply = transact(1, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean uninstallPackage(String packageName, int userId) throws RemoteException {
                Parcel data = newData();
                data.writeString(packageName);
                data.writeInt(userId);
                Parcel reply = transact(2, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public List<String> getInstalledPackageNames(int flags, int userId) throws RemoteException {
                Parcel data = newData();
                data.writeInt(flags);
                data.writeInt(userId);
                Parcel reply = transact(3, data);
                try {
                    // Rebuilds the list written by writeStringList; a length of -1 gives null.
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public PackageInfo getPackageInfo(String packageName, int flags, int userId) throws RemoteException {
                Parcel data = newData();
                data.writeString(packageName);
                data.writeInt(flags);
                data.writeInt(userId);
                // Argument order must match the stub's reads for call 4: string, flags, then user.
                return readParcelable(transact(4, data));
            }

            @Override
            public ApplicationInfo getApplicationInfo(String packageName, int flags, int userId) throws RemoteException {
                Parcel data = newData();
                data.writeString(packageName);
                data.writeInt(flags);
                data.writeInt(userId);
                return readParcelable(transact(5, data));
            }

            @Override
            public Intent getLaunchIntent(String packageName, int userId) throws RemoteException {
                Parcel data = newData();
                data.writeString(packageName);
                data.writeInt(userId);
                return readParcelable(transact(6, data));
            }

            @Override
            public ActivityInfo resolveActivity(Intent intent, int userId) throws RemoteException {
                Parcel data = newData();
                // The intent is written with its class name and read back by the stub with LOADER;
                // a null intent is allowed.
                data.writeParcelable(intent, 0);
                data.writeInt(userId);
                return readParcelable(transact(7, data));
            }

            @Override
            public ServiceInfo resolveService(Intent intent, int userId) throws RemoteException {
                Parcel data = newData();
                data.writeParcelable(intent, 0);
                data.writeInt(userId);
                return readParcelable(transact(8, data));
            }

            @Override
            public ProviderInfo resolveContentProvider(String authority, int userId) throws RemoteException {
                Parcel data = newData();
                data.writeString(authority);
                data.writeInt(userId);
                return readParcelable(transact(9, data));
            }
        }
    }
}
