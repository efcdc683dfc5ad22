/*
 * Defines a two-call Binder interface that reports a component name and hands back a binder, with
 * a Stub for the serving side and a Proxy for callers in other processes. A client gets an
 * instance from Stub.asInterface. Each Proxy method packs the call into a Parcel, transacts it
 * with a numeric code and unpacks the reply. Stub.onTransact dispatches on the same code to the
 * subclass's implementation and writes the reply. Codes 1 and 2 and the descriptor must match on
 * both sides, and both replies carry the exception header before any result.
 */
package app.hook;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Each method here is a remote call when reached through Proxy, so it can throw RemoteException if
 * the other process cannot be reached.
 */
public interface IBinderDelegateService extends IInterface {
    ComponentName getComponentName() throws RemoteException;

    IBinder getBinder() throws RemoteException;

    /**
     * Abstract serving side: a subclass supplies getComponentName and getBinder, and the Binder
     * framework routes incoming transactions into onTransact.
     */
    static abstract class Stub extends Binder implements IBinderDelegateService {
        /**
         * Proxy writes this token and onTransact checks it with enforceInterface. Both sides must
         * use the identical string.
         */
        private static final String DESCRIPTOR = "com.baidu.multiaccount.engine.server.IBinderDelegateService";

        public Stub() {
            // Registering the descriptor makes queryLocalInterface on this object return it, which
            // is what gives same-process callers the direct path in asInterface.
            attachInterface(this, DESCRIPTOR);
        }

        public static IBinderDelegateService asInterface(IBinder binder) {
            IBinderDelegateService result;
            // A null binder yields a null interface rather than a Proxy around nothing.
            if (binder == null) {
                result = null;
            } else {
                // A caller in the same process gets the local Stub back with no marshalling. Any
                // other binder is wrapped in Proxy.
                IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
                if (iinterface != null && iinterface instanceof IBinderDelegateService) {
                    result = (IBinderDelegateService) iinterface;
                } else {
                    result = new Proxy(binder);
                }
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
                // Codes this switch does not name fall through to Binder.onTransact.
                default:
                    flag = super.onTransact(code, data, reply, flags);
                    break;
                case INTERFACE_TRANSACTION:
                    // Answers a descriptor query without checking an interface token, since such a
                    // request carries none.
                    reply.writeString(DESCRIPTOR);
                    flag = true;
                    break;
                case 0x1:
                    // enforceInterface throws SecurityException if the request's token differs
                    // from DESCRIPTOR, so a mismatched client fails before the implementation
                    // runs.
                    data.enforceInterface(DESCRIPTOR);
                    ComponentName componentname = getComponentName();
                    // The no-exception header must come before the result, because Proxy calls
                    // readException before reading anything else.
                    reply.writeNoException();
                    if (componentname != null) {
                        // A 1/0 presence marker comes before the component, so a null result can
                        // cross the wire. Proxy reads this marker to decide whether to build a
                        // ComponentName.
                        reply.writeInt(1);
                        componentname.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    flag = true;
                    break;
                case 0x2:
                    data.enforceInterface(DESCRIPTOR);
                    IBinder ibinder = getBinder();
                    reply.writeNoException();
                    // writeStrongBinder accepts null, so a null result from getBinder comes back
                    // as null from readStrongBinder in Proxy.
                    reply.writeStrongBinder(ibinder);
                    flag = true;
                    break;
            }
            return flag;
        }

        static class Proxy implements IBinderDelegateService {
            private IBinder binder;

            Proxy(IBinder ibinder) {
                binder = ibinder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public ComponentName getComponentName() throws RemoteException {
                ComponentName result;
                Parcel data;
                Parcel reply;
                // Both parcels come from the pool and go back in finally, so they are recycled
                // even when transact or readException throws.
                data = Parcel.obtain();
                reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a two-way call whose reply is filled before transact
                    // returns. Code 1 must match the getComponentName case in onTransact.
                    binder.transact(1, data, reply, 0);
                    // Rethrows an exception the remote side recorded in the reply; otherwise it
                    // just consumes the header written by writeNoException.
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = ComponentName.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public IBinder getBinder() throws RemoteException {
                IBinder result;
                Parcel data;
                Parcel reply;
                data = Parcel.obtain();
                reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 2 selects the getBinder case in onTransact.
                    binder.transact(2, data, reply, 0);
                    reply.readException();
                    result = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }
}
