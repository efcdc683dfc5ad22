/*
 * A hand-written binder interface. On the slot process's side, Stub decodes transactions 1 to 3
 * and calls getBinder, acquireProvider or scheduleReceiver. On the caller's side, Proxy encodes
 * the same arguments in the same order. Both sides must agree on the descriptor, the transaction
 * codes and the field order. Only scheduleReceiver is one-way; the other two calls wait for a
 * reply that holds a binder.
 */
package app.hook;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The client a slot process attaches to the activity manager with: its application thread, the
 * clone providers installed in it, and the delivery of a clone's manifest receiver. Calls are
 * numbered 1–3 in declaration order.
 */
public interface SlotClient extends IInterface {
    /**
     * Transaction 1; the reply is one strong binder, which may be null.
     */
    IBinder getBinder() throws RemoteException;

    /**
     * Transaction 2; returns the binder that the slot process gives for the given ProviderInfo.
     */
    IBinder acquireProvider(ProviderInfo info) throws RemoteException;

    /**
     * An ordered delivery reports its result with ActivityManagerInterface.setResult, this client
     * being the token.
     */
    void scheduleReceiver(Intent intent, ActivityInfo info, int resultCode, String resultData, Bundle resultExtras,
                          boolean ordered, int userId) throws RemoteException;

    abstract class Stub extends Binder implements SlotClient {
        /**
         * Both sides write this token and check it with enforceInterface, so every client must use
         * the identical string.
         */
        private static final String DESCRIPTOR = "com.baidu.multiaccount.engine.server.am.ProviderHolder";

        public Stub() {
            // attachInterface lets queryLocalInterface find this object within the same process,
            // so asInterface can return it without a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static SlotClient asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
            // A binder that belongs to this process yields the local object directly; a remote
            // binder is wrapped in a Proxy, which encodes each call.
            return iinterface instanceof SlotClient ? (SlotClient) iinterface : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case 1:
                    // enforceInterface throws SecurityException if the caller wrote a different
                    // interface token.
                    data.enforceInterface(DESCRIPTOR);
                    IBinder binder = getBinder();
                    // The no-exception header must come first, because the Proxy's readException
                    // reads it before the binder.
                    reply.writeNoException();
                    reply.writeStrongBinder(binder);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    IBinder provider = acquireProvider(data.readTypedObject(ProviderInfo.CREATOR));
                    reply.writeNoException();
                    reply.writeStrongBinder(provider);
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads follow Proxy.scheduleReceiver's writes exactly: intent, info,
                    // resultCode, resultData, extras, ordered as an int, then userId. Java
                    // evaluates the arguments left to right, so the read order holds. No reply is
                    // written because the call is one-way.
                    scheduleReceiver(data.readTypedObject(Intent.CREATOR), data.readTypedObject(ActivityInfo.CREATOR),
                            data.readInt(), data.readString(), data.readBundle(SlotClient.class.getClassLoader()),
                            data.readInt() != 0, data.readInt());
                    return true;
                default:
                    // Any other code, including an unknown one, goes to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static class Proxy implements SlotClient {
            private final IBinder binder;

            Proxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            /**
             * Shared by the two calls that return a binder. It sends the call, rethrows any
             * exception the Stub wrote, and then reads the binder. The finally recycles both
             * parcels, so callers must not use data afterwards.
             */
            private IBinder transactForBinder(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    binder.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder getBinder() throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return transactForBinder(1, data);
            }

            @Override
            public IBinder acquireProvider(ProviderInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                // For a null info, writeTypedObject writes a null marker, which readTypedObject on
                // the Stub side turns back into null.
                data.writeTypedObject(info, 0);
                return transactForBinder(2, data);
            }

            /**
             * One-way: the slot process answers through setResult.
             */
            @Override
            public void scheduleReceiver(Intent intent, ActivityInfo info, int resultCode, String resultData,
                                         Bundle resultExtras, boolean ordered, int userId) throws RemoteException {
                // With FLAG_ONEWAY the transact returns without waiting and takes no reply parcel,
                // so errors inside the slot process never reach this caller.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedObject(intent, 0);
                    data.writeTypedObject(info, 0);
                    data.writeInt(resultCode);
                    data.writeString(resultData);
                    data.writeBundle(resultExtras);
                    // The boolean is sent as 1 or 0, which the Stub decodes with readInt() != 0.
                    data.writeInt(ordered ? 1 : 0);
                    data.writeInt(userId);
                    binder.transact(3, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
