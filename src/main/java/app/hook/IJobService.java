/*
 * Binder interface for job calls, with a hand-written Stub and Proxy. asInterface returns the
 * local Stub when the binder lives in this process and otherwise wraps it in Proxy. Proxy writes
 * the interface token and arguments, transacts with a call code and reads the reply.
 * Stub.onTransact checks the token, dispatches by that code to the abstract methods and writes the
 * result. The parcel layout on each side has to match, argument by argument.
 */
package app.hook;

import android.app.job.JobInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

/**
 * The clones' scheduled jobs as the engine core keeps them; each caller sees its own. Calls are
 * numbered 1–5 in declaration order.
 */
public interface IJobService extends IInterface {
    /**
     * JobScheduler.RESULT_SUCCESS, or RESULT_FAILURE.
     */
    int schedule(JobInfo job) throws RemoteException;

    List<JobInfo> getAllPendingJobs() throws RemoteException;

    void cancelAll() throws RemoteException;

    void cancel(int jobId) throws RemoteException;

    JobRecord getPendingJob(int jobId) throws RemoteException;

    abstract class Stub extends Binder implements IJobService {
        private static final String DESCRIPTOR = "com.baidu.multiaccount.engine.server.job.IJobService";

        public Stub() {
            // Attaching the descriptor lets queryLocalInterface on this binder return the Stub
            // itself.
            attachInterface(this, DESCRIPTOR);
        }

        public static IJobService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
            // A same-process Stub is used directly, with no parceling. Any other binder, including
            // a local one for another interface, is wrapped in Proxy.
            return iinterface instanceof IJobService ? (IJobService) iinterface : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                // INTERFACE_TRANSACTION is answered before the token check because it carries no
                // interface token.
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < 1 || code > 5) {
                // Codes outside 1–5 go to Binder's own handling without touching data.
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when data does not start with this descriptor, as written
            // by Proxy.newData.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case 1: {
                    int result = schedule(data.readTypedObject(JobInfo.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;
                }
                case 2: {
                    List<JobInfo> result = getAllPendingJobs();
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    break;
                }
                case 3:
                    cancelAll();
                    reply.writeNoException();
                    break;
                case 4:
                    cancel(data.readInt());
                    reply.writeNoException();
                    break;
                // Only code 5 reaches default, since codes outside 1–5 have already returned.
                default: {
                    JobRecord result = getPendingJob(data.readInt());
                    reply.writeNoException();
                    // A null record is written as a null marker, which readTypedObject on the
                    // Proxy side turns back into null.
                    reply.writeTypedObject(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
            }
            return true;
        }

        static class Proxy implements IJobService {
            private final IBinder binder;

            Proxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            /**
             * Recycles data; the caller reads and recycles the reply.
             */
            private Parcel transact(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    binder.transact(code, data, reply, 0);
                    // readException rethrows an exception that the Stub side reported in place of
                    // writeNoException.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    // On failure the reply is recycled here, since the caller never receives it.
                    throw e;
                } finally {
                    // data is recycled on every path, so callers must not use it after transact.
                    data.recycle();
                }
            }

            private Parcel newData() {
                Parcel data = Parcel.obtain();
                // The token must come first, because Stub.onTransact checks it before reading any
                // argument.
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public int schedule(JobInfo job) throws RemoteException {
                Parcel data = newData();
                // Flag 0 writes the JobInfo as a call argument, which readTypedObject reads in
                // case 1.
                data.writeTypedObject(job, 0);
                Parcel reply = transact(1, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public List<JobInfo> getAllPendingJobs() throws RemoteException {
                Parcel reply = transact(2, newData());
                try {
                    return reply.createTypedArrayList(JobInfo.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void cancelAll() throws RemoteException {
                // No reply data is read, so the reply is recycled right after the exception check.
                transact(3, newData()).recycle();
            }

            @Override
            public void cancel(int jobId) throws RemoteException {
                Parcel data = newData();
                data.writeInt(jobId);
                transact(4, data).recycle();
            }

            @Override
            public JobRecord getPendingJob(int jobId) throws RemoteException {
                Parcel data = newData();
                data.writeInt(jobId);
                Parcel reply = transact(5, data);
                try {
                    return reply.readTypedObject(JobRecord.CREATOR);
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
