/*
 * Defines the Binder call contract for the notification records of cloned packages: the interface
 * methods, a Stub that a server subclass extends to receive calls, and a Proxy that a client uses
 * to send them. A client gets an INotificationService from Stub.asInterface. That returns the
 * object itself when the binder lives in the same process, and otherwise wraps the binder in a
 * Proxy. Each Proxy method writes the interface token and its arguments into a parcel in a fixed
 * order, then transacts with the call's number. On the receiving side, onTransact reads the
 * arguments in that same order, calls the matching method, and writes an empty exception header
 * followed by any result. Both sides must keep call numbers and argument order in step, or values
 * land in the wrong parameters.
 */
package app.hook;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.service.notification.StatusBarNotification;

import java.util.List;

/**
 * The clones' notifications as the engine core keeps them. A notification is known by its
 * package, its key (NotificationProxy.buildKey) and id, and its virtual user. Calls are numbered
 * 1–7 in declaration order.
 */
public interface INotificationService extends IInterface {
    /**
     * Call 1; the boolean answer travels as an int, 1 for true and 0 for false.
     */
    boolean isAllowed(String packageName, int userId) throws RemoteException;

    /**
     * Call 2; allowed is sent as 1 or 0 between packageName and userId, and the receiver treats
     * any non-zero int as true.
     */
    void setAllowed(String packageName, boolean allowed, int userId) throws RemoteException;

    /**
     * Records the notification as posted when the package may post; false when it may not.
     */
    boolean checkAndRecord(int id, String key, String packageName, int userId) throws RemoteException;

    /**
     * Call 4. Its argument order (package, key, id, user) differs from checkAndRecord's (id, key,
     * package, user), so each call's writer and reader must follow that call's own declaration.
     */
    void enqueueNotification(String packageName, String key, int id, int userId) throws RemoteException;

    /**
     * Cancels every notification of the package.
     */
    void cancelNotification(String packageName, int userId) throws RemoteException;

    /**
     * Call 6. The single-notification and whole-package forms of cancelNotification are told apart
     * across the binder only by their call numbers, 6 and 5.
     */
    void cancelNotification(String packageName, String key, int id, int userId) throws RemoteException;

    /**
     * Call 7; the list crosses as a typed list and is rebuilt through
     * StatusBarNotification.CREATOR.
     */
    List<StatusBarNotification> getActiveNotifications(String packageName, int userId) throws RemoteException;

    abstract class Stub extends Binder implements INotificationService {
        /**
         * Interface token written first into every request and checked by enforceInterface; both
         * sides must use the same string or every call is refused.
         */
        private static final String DESCRIPTOR = "com.baidu.multiaccount.engine.server.notification.INotificationService";

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface in the same
            // process finds it and asInterface hands it out directly.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder in this process gives the local object, so calls are
         * plain method calls with no parcels. Any other binder gets a new Proxy on each call.
         */
        public static INotificationService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
            return iinterface instanceof INotificationService ? (INotificationService) iinterface : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's query for the descriptor; it is answered
            // before any token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1 to 7 fall back to Binder's default handling, so the call numbers
            // here must stay within that range.
            if (code < 1 || code > 7) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the request's token is not this descriptor, before any
            // argument is read.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case 1: {
                    // Java evaluates arguments left to right, so the reads happen in the order the
                    // proxy wrote them: string, then int.
                    boolean result = isAllowed(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case 2:
                    setAllowed(data.readString(), data.readInt() != 0, data.readInt());
                    reply.writeNoException();
                    break;
                case 3: {
                    boolean result = checkAndRecord(data.readInt(), data.readString(), data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case 4:
                    enqueueNotification(data.readString(), data.readString(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    break;
                case 5:
                    cancelNotification(data.readString(), data.readInt());
                    reply.writeNoException();
                    break;
                case 6:
                    cancelNotification(data.readString(), data.readString(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    break;
                // Only code 7 reaches here, since codes outside 1 to 7 returned earlier.
                default: {
                    List<StatusBarNotification> result = getActiveNotifications(data.readString(), data.readInt());
                    reply.writeNoException();
                    // A null list is written as length -1, which createTypedArrayList on the proxy
                    // side turns back into null.
                    reply.writeTypedList(result);
                    break;
                }
            }
            // True tells the binder the code was handled and the reply is complete.
            return true;
        }

        /**
         * Client side of the contract. Every call passes flags 0, so it blocks until the server
         * has written its reply.
         */
        static class Proxy implements INotificationService {
            private final IBinder binder;

            Proxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            private Parcel newData() {
                // Parcels come from a shared pool and must each be recycled exactly once; transact
                // and readBoolean take care of that.
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Recycles data; the caller reads and recycles the reply.
             */
            private Parcel transact(int code, Parcel data) throws RemoteException {
                // If the server threw, readException rethrows the exception here. On that path, or
                // when transact itself fails, the reply is recycled before rethrowing. On success,
                // ownership of the reply passes to the caller. The data parcel is recycled on
                // every path.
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
             * Takes ownership of the reply: it reads one int as a boolean and recycles the parcel,
             * so the reply must not be touched afterwards.
             */
            private static boolean readBoolean(Parcel reply) {
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isAllowed(String packageName, int userId) throws RemoteException {
                Parcel data = newData();
                data.writeString(packageName);
                data.writeInt(userId);
                return readBoolean(transact(1, data));
            }

            @Override
            public void setAllowed(String packageName, boolean allowed, int userId) throws RemoteException {
                Parcel data = newData();
                data.writeString(packageName);
                data.writeInt(allowed ? 1 : 0);
                data.writeInt(userId);
                // There is no result, but the call still waits for the server, and any server
                // exception is raised by transact before the reply is recycled.
                transact(2, data).recycle();
            }

            @Override
            public boolean checkAndRecord(int id, String key, String packageName, int userId) throws RemoteException {
                Parcel data = newData();
                data.writeInt(id);
                data.writeString(key);
                data.writeString(packageName);
                data.writeInt(userId);
                // Writes id first, matching the stub's read order for call 3, which differs from
                // enqueueNotification's order.
                return readBoolean(transact(3, data));
            }

            @Override
            public void enqueueNotification(String packageName, String key, int id, int userId) throws RemoteException {
                Parcel data = newData();
                data.writeString(packageName);
                data.writeString(key);
                data.writeInt(id);
                data.writeInt(userId);
                transact(4, data).recycle();
            }

            @Override
            public void cancelNotification(String packageName, int userId) throws RemoteException {
                Parcel data = newData();
                data.writeString(packageName);
                data.writeInt(userId);
                // Sends only package and user; the stub tells this overload apart from the keyed
                // one by code 5.
                transact(5, data).recycle();
            }

            @Override
            public void cancelNotification(String packageName, String key, int id, int userId) throws RemoteException {
                Parcel data = newData();
                data.writeString(packageName);
                data.writeString(key);
                data.writeInt(id);
                data.writeInt(userId);
                transact(6, data).recycle();
            }

            @Override
            public List<StatusBarNotification> getActiveNotifications(String packageName, int userId) throws RemoteException {
                Parcel data = newData();
                data.writeString(packageName);
                data.writeInt(userId);
                Parcel reply = transact(7, data);
                try {
                    // A length of -1 in the reply gives null rather than an empty list.
                    return reply.createTypedArrayList(StatusBarNotification.CREATOR);
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
