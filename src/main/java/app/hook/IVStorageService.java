/*
 * Declares a Binder interface for per-user storage: string and boolean values keyed by name and
 * user id, plus rows of named settings grouped by table. asInterface returns the local Stub
 * in-process or a Proxy otherwise. A Proxy method writes the interface token and its arguments
 * into a Parcel, transacts with the method's code, checks the reply for an exception and reads any
 * result. Stub.onTransact reverses those steps for the same code and calls the abstract method a
 * subclass implements. Booleans cross the wire as the ints 1 or 0, and SettingRow arrays as typed
 * arrays.
 */
package app.hook;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Six calls, numbered 1–6 in declaration order. Each Proxy method writes its arguments in exactly
 * the order the matching onTransact case reads them.
 */
public interface IVStorageService extends IInterface {
    void setString(String name, int userId, String value) throws RemoteException;

    String getString(String name, int userId) throws RemoteException;

    void setBoolean(String name, int userId, boolean value) throws RemoteException;

    boolean getBoolean(String name, int userId) throws RemoteException;

    void setSettingValue(String table, int userId, String name, String value) throws RemoteException;

    SettingRow[] getSettingEntries(String table, int userId, String name) throws RemoteException;

    static abstract class Stub extends Binder implements IVStorageService {
        /**
         * Written first into every request and checked by enforceInterface on arrival; a peer
         * built with any other string is rejected with SecurityException.
         */
        private static final String DESCRIPTOR = "com.baidu.multiaccount.engine.server.vs.IVStorageService";

        public Stub() {
            // attachInterface makes queryLocalInterface on this object return it for this
            // descriptor, which asInterface relies on.
            attachInterface(this, DESCRIPTOR);
        }

        public static IVStorageService asInterface(IBinder binder) {
            IVStorageService result;
            if (binder == null) {
                // Null in, null out.
                result = null;
            } else {
                IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
                // A same-process caller gets the local Stub. Any other binder gets a Proxy.
                result = iinterface != null && iinterface instanceof IVStorageService ?
                        (IVStorageService) iinterface : new Proxy(binder);
            }
            return result;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean flag;
            switch (code) {
                default:
                    // Codes not named here fall through to Binder.onTransact.
                    flag = super.onTransact(code, data, reply, flags);
                    break;
                case INTERFACE_TRANSACTION:
                    // Descriptor query, answered without a token check.
                    reply.writeString(DESCRIPTOR);
                    flag = true;
                    break;
                case 0x1:
                    // Throws SecurityException before setString runs if the request's token is not
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the reads happen as name, userId,
                    // value. That is the order Proxy.setString writes them.
                    setString(data.readString(), data.readInt(), data.readString());
                    // Void calls still write the exception header, because every Proxy method
                    // calls readException after transact.
                    reply.writeNoException();
                    flag = true;
                    break;
                case 0x2:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads name and then userId, the order Proxy.getString writes them.
                    String value = getString(data.readString(), data.readInt());
                    reply.writeNoException();
                    // writeString accepts null, so a missing value arrives as null in
                    // Proxy.getString.
                    reply.writeString(value);
                    flag = true;
                    break;
                case 0x3:
                    data.enforceInterface(DESCRIPTOR);
                    // The third field is an int, and any nonzero value reads as true;
                    // Proxy.setBoolean sends 1 or 0.
                    setBoolean(data.readString(), data.readInt(), data.readInt() != 0);
                    reply.writeNoException();
                    flag = true;
                    break;
                case 0x4:
                    data.enforceInterface(DESCRIPTOR);
                    // flag first holds the boolean result, then is reset to true below to report
                    // the code as handled. Example: getBoolean returns false, the reply carries 0,
                    // and onTransact still returns true.
                    flag = getBoolean(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(flag ? 1 : 0);
                    flag = true;
                    break;
                case 0x5:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads table, userId, name, value in that order, matching the writes in
                    // Proxy.setSettingValue.
                    setSettingValue(data.readString(), data.readInt(), data.readString(), data.readString());
                    reply.writeNoException();
                    flag = true;
                    break;
                case 0x6:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads table, userId, name, the order Proxy.getSettingEntries writes them.
                    SettingRow rows[] = getSettingEntries(data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    // A null array is written with a negative length, and createTypedArray on the
                    // proxy side then returns null. The flag marks the rows as a return value.
                    reply.writeTypedArray(rows, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    flag = true;
                    break;
            }
            return flag;
        }

        /**
         * Client side: holds the remote binder, and each method obtains two Parcels and recycles
         * them in finally whether or not the call throws.
         */
        static class Proxy implements IVStorageService {
            private IBinder binder;

            Proxy(IBinder ibinder) {
                binder = ibinder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public void setString(String name, int userId, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    data.writeInt(userId);
                    data.writeString(value);
                    // Code 1 with flag 0: a blocking call whose reply holds only the exception
                    // header.
                    binder.transact(1, data, reply, 0);
                    // Rethrows an exception the server recorded; for this void call nothing else
                    // is read.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getString(String name, int userId) throws RemoteException {
                String value;
                Parcel data;
                Parcel reply;
                data = Parcel.obtain();
                reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    data.writeInt(userId);
                    binder.transact(2, data, reply, 0);
                    reply.readException();
                    // May be null when the server returned null.
                    value = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return value;
            }

            @Override
            public void setBoolean(String name, int userId, boolean value) throws RemoteException {
                Parcel data;
                Parcel reply;
                data = Parcel.obtain();
                reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    data.writeInt(userId);
                    // Encodes the boolean as 1 or 0 for the int the Stub reads back.
                    data.writeInt(value ? 1 : 0);
                    binder.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean getBoolean(String name, int userId) throws RemoteException {
                boolean result;
                Parcel data;
                Parcel reply;
                data = Parcel.obtain();
                reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    data.writeInt(userId);
                    binder.transact(4, data, reply, 0);
                    reply.readException();
                    // Any nonzero int is true, matching the 1 or 0 the Stub writes.
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void setSettingValue(String table, int userId, String name, String value) throws RemoteException {
                Parcel data;
                Parcel reply;
                data = Parcel.obtain();
                reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(table);
                    data.writeInt(userId);
                    data.writeString(name);
                    data.writeString(value);
                    // Code 5 selects the setSettingValue case on the Stub side.
                    binder.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public SettingRow[] getSettingEntries(String table, int userId, String name) throws RemoteException {
                Parcel _data;
                Parcel _reply;
                SettingRow[] rows;
                _data = Parcel.obtain();
                _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(table);
                    _data.writeInt(userId);
                    _data.writeString(name);
                    binder.transact(6, _data, _reply, 0);
                    _reply.readException();
                    // Each element is rebuilt with SettingRow.CREATOR; the array itself can be
                    // null, matching what the Stub wrote.
                    rows = _reply.createTypedArray(SettingRow.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return rows;
            }
        }
    }
}
