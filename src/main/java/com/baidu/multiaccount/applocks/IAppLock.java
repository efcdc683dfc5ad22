package com.baidu.multiaccount.applocks;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A Binder interface. Stub and Proxy must agree on transaction codes, the descriptor and the order
 * in which arguments are written and read.
 */
public interface IAppLock extends IInterface {
    public void ctrlLockServiceLoop(int ctrlType) throws RemoteException;
    public void appLockStateChanged(String packageName, boolean locked) throws RemoteException;
    public void addVerifiedApp(String packageName) throws RemoteException;
    public void setLockType(int lockType) throws RemoteException;

    public abstract class Stub extends Binder implements IAppLock {
        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IAppLock interface,
         * generating a proxy if needed.
         */
        public static IAppLock asInterface(IBinder obj) {
            // A null binder gives a null interface, not a Proxy.
            if ((obj == null)) {
                return null;
            }
            // In the same process the local object is returned directly, so calls skip parceling.
            // Otherwise a Proxy wraps the remote binder.
            IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
            if (((iIn != null) && (iIn instanceof IAppLock))) {
                return ((IAppLock) iIn);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers descriptor queries from the framework.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_ctrlLockServiceLoop: {
                    // Rejects a parcel whose interface token is not DESCRIPTOR. Arguments are then
                    // read in the order the Proxy wrote them.
                    data.enforceInterface(DESCRIPTOR);
                    int ctrlType = data.readInt();
                    this.ctrlLockServiceLoop(ctrlType);
                    // Writes the no-exception header that the Proxy's readException expects.
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_appLockStateChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    // A boolean travels as an int, and any non-zero value is true.
                    boolean locked = data.readInt() != 0;
                    this.appLockStateChanged(packageName, locked);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_addVerifiedApp: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    this.addVerifiedApp(packageName);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_setLockType: {
                    data.enforceInterface(DESCRIPTOR);
                    int lockType = data.readInt();
                    this.setLockType(lockType);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements IAppLock {
            private IBinder mRemote;
            Proxy(IBinder remote) {
                mRemote = remote;
            }
            @Override
            public IBinder asBinder() {
                return mRemote;
            }
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void ctrlLockServiceLoop(int ctrlType) throws RemoteException {
                // A synchronous call (flags 0). readException rethrows an exception the remote
                // side reported. Both parcels are recycled in finally, even when transact throws.
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(ctrlType);
                    mRemote.transact(TRANSACTION_ctrlLockServiceLoop, data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void appLockStateChanged(String packageName, boolean locked) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    // Written as 1 or 0, matching the non-zero check in onTransact.
                    data.writeInt(locked ? 1 : 0);
                    mRemote.transact(TRANSACTION_appLockStateChanged, data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addVerifiedApp(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    mRemote.transact(TRANSACTION_addVerifiedApp, data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setLockType(int lockType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(lockType);
                    mRemote.transact(TRANSACTION_setLockType, data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
            }
        }

        private static final String DESCRIPTOR = "com.baidu.multiaccount.applocks.IAppLock";
        /**
         * The codes are contiguous from FIRST_CALL_TRANSACTION. Inserting or reordering one shifts
         * the others, so both ends must share this numbering.
         */
        static final int TRANSACTION_ctrlLockServiceLoop = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_appLockStateChanged = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_addVerifiedApp = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setLockType = FIRST_CALL_TRANSACTION + 3;
    }
}
