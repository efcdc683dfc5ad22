/*
 * Defines the binder protocol between slot processes and the engine core's virtual activity
 * manager, and implements both ends by hand. Stub is the server side: onTransact checks the
 * interface token, decodes the arguments for a code, calls the matching abstract method and writes
 * the result. Proxy is the client side: each method writes the token and arguments, sends the code
 * and reads the reply. The two sides agree only by position, so Proxy's writes and Stub's reads
 * must list the same fields in the same order and encoding. Booleans travel as int 1 or 0.
 */
package app.hook;

import android.app.ActivityManager;
import android.app.IServiceConnection;
import android.app.Notification;
import android.content.ComponentName;
import android.content.IIntentReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * The virtual activity manager as the engine core serves it to the other processes. Calls are
 * numbered 1–46 in declaration order. A userId is a virtual user; a slot is the number N of a stub
 * slot (StubDialog$DialogSlotN, StubProvider$ProviderSlotN).
 */
public interface ActivityManagerInterface extends IInterface {
    /**
     * Name under which the core's binder is looked up; ActivityManagerFacade passes it to
     * RuntimeConfig.getServiceBinder.
     */
    String SERVICE_NAME = "VActivity";

    /**
     * Starts the clone activity in the stub activity of its process's slot; info null: resolved for
     * userId (a virtual user). 0 on success.
     */
    int startActivity(Intent intent, ActivityInfo info, IBinder resultTo, Bundle options, String resultWho,
            int requestCode, int userId) throws RemoteException;

    /**
     * Transaction 2. Intents travel as a typed array and resolved types as a string array, and
     * either may be null; returns an int status.
     */
    int startActivities(Intent[] intents, String[] resolvedTypes, IBinder resultTo, Bundle options,
            int userId) throws RemoteException;

    /**
     * The package of the clone that created the intent sender.
     */
    String getPackageForIntentSender(IBinder token) throws RemoteException;

    /**
     * Transaction 4: a typed BinderRecord for the sender token, which may be null.
     */
    BinderRecord getIntentSenderRecord(IBinder token) throws RemoteException;

    /**
     * Remembers the package of the clone that created the intent sender.
     */
    void setPackageForIntentSender(IBinder token, String name) throws RemoteException;

    /**
     * Transaction 6. It still blocks until the core replies, since Proxy sends every call with
     * flags 0.
     */
    void cancelIntentSender(IBinder token) throws RemoteException;

    /**
     * The uid the engine core runs as.
     */
    int getEngineUid() throws RemoteException;

    /**
     * A clone activity was created in the calling slot process: its caller, component, token,
     * intent, task affinity, real task id and launch mode.
     */
    void onActivityLaunched(ComponentName caller, ComponentName component, IBinder token, Intent intent, String affinity,
            int taskId, int launchMode, int userId) throws RemoteException;

    /**
     * Transaction 9; ActivityManagerFacade asks isKnownActivity before sending this.
     */
    void finishActivity(IBinder token) throws RemoteException;

    /**
     * Whether the token is a clone activity the manager knows.
     */
    boolean isKnownActivity(IBinder token) throws RemoteException;

    /**
     * The clone activities of a real task, or null.
     */
    TaskInfo getTaskInfo(int taskId) throws RemoteException;

    /**
     * The package of the activity that started the one of token.
     */
    String getCallingPackage(IBinder token) throws RemoteException;

    /**
     * The component of the activity of token.
     */
    ComponentName getActivityClassForToken(IBinder token) throws RemoteException;

    /**
     * The clone provider's binder from the slot process that runs it; for attached slot processes
     * only.
     */
    IBinder getProvider(int userId, ProviderInfo info) throws RemoteException;

    /**
     * The component of the activity that started the one of token.
     */
    ComponentName getCallingActivity(IBinder token) throws RemoteException;

    /**
     * The package of the activity of token.
     */
    String getPackageForToken(IBinder token) throws RemoteException;

    /**
     * Null when no clone service matches or its process cannot run.
     */
    ComponentName startService(IBinder caller, Intent service, String resolvedType, int userId) throws RemoteException;

    /**
     * Transaction 18. It returns an int status, which the facade replaces with 0 on failure.
     */
    int stopService(IBinder caller, Intent service, String resolvedType, int userId) throws RemoteException;

    /**
     * Transaction 19: component, token, startId and userId in that order, with the boolean answer
     * sent as an int.
     */
    boolean stopServiceToken(ComponentName component, IBinder token, int startId, int userId) throws RemoteException;

    /**
     * Service.startForeground (id not 0) and stopForeground (id 0, flags its STOP_FOREGROUND_*).
     */
    void setServiceForeground(ComponentName component, IBinder token, int id, Notification notification, int flags,
            int userId) throws RemoteException;

    /**
     * Transaction 21. Caller and token travel as two binders in that order. The connection travels
     * as its binder and is rebuilt with IServiceConnection.Stub.asInterface on the other side.
     */
    int bindService(IBinder caller, IBinder token, Intent service, String resolvedType,
            IServiceConnection connection, int flags, int userId) throws RemoteException;

    /**
     * Transaction 22: the connection goes as its binder, followed by the user id.
     */
    boolean unbindService(IServiceConnection connection, int userId) throws RemoteException;

    /**
     * The service's onUnbind returned doRebind.
     */
    void unbindFinished(IBinder token, Intent intent, boolean doRebind, int userId) throws RemoteException;

    /**
     * Whether the token is a clone service's.
     */
    boolean isServiceToken(IBinder token) throws RemoteException;

    /**
     * A service finished a lifecycle call; event 2: it was destroyed.
     */
    void serviceDoneExecuting(IBinder token, int event, int arg1, int arg2, int pid) throws RemoteException;

    /**
     * Transaction 26: the service binder, which may be null.
     */
    IBinder peekService(Intent service, String resolvedType, int userId) throws RemoteException;

    /**
     * The service published its binder for the intent.
     */
    void publishService(IBinder token, Intent intent, IBinder service, int userId) throws RemoteException;

    /**
     * The running clone services of the user.
     */
    ParcelableList<ActivityManager.RunningServiceInfo> getServices(int limit, int flags,
            int userId) throws RemoteException;

    /**
     * A slot process claims its slot for the clone process; true when it holds it.
     */
    boolean claimSlot(int slot, String packageName, String processName, int userId) throws RemoteException;

    /**
     * The slot process attaches its client; the answer names the clone process it runs
     * (_MA_e_vuid_, _MA_e_pname_, _MA_e_pkgname_), null when the slot is free.
     */
    Bundle attachClient(int slot, SlotClient holder) throws RemoteException;

    /**
     * The slot of the clone process, started when needed; -1 when it cannot run.
     */
    int obtainProcessSlot(String packageName, String processName, int userId) throws RemoteException;

    /**
     * The vuid of the clone process of a real pid, else this process's uid.
     */
    int getVuidForPid(int pid) throws RemoteException;

    /**
     * Kills every clone process.
     */
    void killAllProcesses() throws RemoteException;

    /**
     * Kills the processes running the package for the virtual user, -1 for all users.
     */
    void killPackage(String packageName, int userId) throws RemoteException;

    /**
     * Transaction 35: package name then user id, with true sent as 1.
     */
    boolean isProcessRunning(String packageName, int userId) throws RemoteException;

    /**
     * Transaction 36: process name and uid.
     */
    void forceStop(String processName, int uid) throws RemoteException;

    /**
     * Transaction 37, with no arguments.
     */
    void onShutdown() throws RemoteException;

    /**
     * What the clone process of a real pid is (_MA_e_vuid_, _MA_e_pname_, _MA_e_pkglist_), or null.
     */
    Bundle getAppExtras(int pid) throws RemoteException;

    /**
     * Kills the clone processes of the virtual user.
     */
    int killUserProcesses(int userId) throws RemoteException;

    /**
     * Keeps the original intent of an intent sender a clone created.
     */
    void setIntentForIntentSender(IBinder token, Intent intent) throws RemoteException;

    /**
     * Transaction 41: a typed Intent, which may be null.
     */
    Intent getIntentForIntentSender(IBinder token) throws RemoteException;

    /**
     * Sends a broadcast from the host to the clones of the user.
     */
    boolean sendHostBroadcast(Intent intent, String[] packages, int userId) throws RemoteException;

    /**
     * Delivers to the matching registered receivers and manifest receivers of clones; an ordered
     * one hands on each receiver's result and ends at resultTo.
     */
    boolean sendBroadcast(int callerSlot, Intent intent, String resolvedType, IIntentReceiver resultTo,
            int resultCode, String resultData, Bundle resultExtras, String[] requiredPermissions, boolean serialized,
            int userId) throws RemoteException;

    /**
     * A receiver of an ordered broadcast finished (finishReceiver).
     */
    void setResult(IBinder token, int resultCode, String resultData, Bundle resultExtras,
            boolean abort) throws RemoteException;

    /**
     * Transaction 45. The caller's slot comes first, then the receiver's binder, the filter, the
     * permission and the user.
     */
    Intent registerReceiver(int callerSlot, IIntentReceiver receiver, IntentFilter filter, String permission,
            int userId) throws RemoteException;

    /**
     * Transaction 46: only the receiver's binder is sent.
     */
    void unregisterReceiver(IIntentReceiver receiver) throws RemoteException;

    /**
     * Server side; a concrete subclass supplies the 46 methods, and incoming transactions arrive
     * at onTransact.
     */
    abstract class Stub extends Binder implements ActivityManagerInterface {
        /**
         * Interface token written by every Proxy call and checked by enforceInterface; both ends
         * must use this exact string.
         */
        private static final String DESCRIPTOR = "com.baidu.multiaccount.engine.server.am.ActivityManagerInterface";
        /**
         * Class loader used to unparcel Bundles, so parcelables of this app's classes inside them
         * can be resolved.
         */
        private static final ClassLoader LOADER = ActivityManagerInterface.class.getClassLoader();

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // hands back the object itself.
            attachInterface(this, DESCRIPTOR);
        }

        public static ActivityManagerInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // In the owning process this finds the Stub, and calls go direct without parceling.
            // Elsewhere it is null and a Proxy wraps the remote binder.
            IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
            return iinterface instanceof ActivityManagerInterface ? (ActivityManagerInterface) iinterface
                    : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answered before enforceInterface, because this system query carries no interface
            // token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1 to 46 go to Binder's own handling untouched, before any token check.
            if (code < 1 || code > 46) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the caller wrote a different token, so a mismatched
            // client fails instead of misreading arguments.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case 1: {
                    // Reads in Proxy.startActivity's write order: intent, info, resultTo, options,
                    // resultWho, requestCode, userId. Reordering either side would shift every
                    // later field.
                    int result = startActivity(data.readTypedObject(Intent.CREATOR),
                            data.readTypedObject(ActivityInfo.CREATOR), data.readStrongBinder(),
                            data.readBundle(LOADER), data.readString(), data.readInt(), data.readInt());
                    // The no-exception marker must precede the result, because Proxy.transact
                    // consumes it with readException before the value is read.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 2: {
                    // createTypedArray and createStringArray pair with writeTypedArray and
                    // writeStringArray and give null for a null array.
                    int result = startActivities(data.createTypedArray(Intent.CREATOR), data.createStringArray(),
                            data.readStrongBinder(), data.readBundle(LOADER), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 3: {
                    String result = getPackageForIntentSender(data.readStrongBinder());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 4: {
                    BinderRecord result = getIntentSenderRecord(data.readStrongBinder());
                    reply.writeNoException();
                    // PARCELABLE_WRITE_RETURN_VALUE marks the object as a return value. A null
                    // result is written as a marker that readTypedObject turns back into null.
                    reply.writeTypedObject(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case 5: {
                    // Void calls still write the no-exception marker, which Proxy reads before
                    // recycling the reply.
                    setPackageForIntentSender(data.readStrongBinder(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    cancelIntentSender(data.readStrongBinder());
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    int result = getEngineUid();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 8: {
                    // Eight values. Both ComponentNames are typed and so may be null, which the
                    // facade uses when it sends no caller.
                    onActivityLaunched(data.readTypedObject(ComponentName.CREATOR),
                            data.readTypedObject(ComponentName.CREATOR), data.readStrongBinder(),
                            data.readTypedObject(Intent.CREATOR), data.readString(), data.readInt(), data.readInt(),
                            data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 9: {
                    finishActivity(data.readStrongBinder());
                    reply.writeNoException();
                    return true;
                }
                case 10: {
                    boolean result = isKnownActivity(data.readStrongBinder());
                    reply.writeNoException();
                    // Booleans go as 1 or 0, and Proxy reads any non-zero value as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 11: {
                    TaskInfo result = getTaskInfo(data.readInt());
                    reply.writeNoException();
                    reply.writeTypedObject(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case 12: {
                    String result = getCallingPackage(data.readStrongBinder());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 13: {
                    ComponentName result = getActivityClassForToken(data.readStrongBinder());
                    reply.writeNoException();
                    reply.writeTypedObject(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case 14: {
                    // Here userId comes first and ProviderInfo second, unlike most calls, where
                    // the user comes last.
                    IBinder result = getProvider(data.readInt(), data.readTypedObject(ProviderInfo.CREATOR));
                    reply.writeNoException();
                    reply.writeStrongBinder(result);
                    return true;
                }
                case 15: {
                    ComponentName result = getCallingActivity(data.readStrongBinder());
                    reply.writeNoException();
                    reply.writeTypedObject(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case 16: {
                    String result = getPackageForToken(data.readStrongBinder());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 17: {
                    ComponentName result = startService(data.readStrongBinder(),
                            data.readTypedObject(Intent.CREATOR), data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeTypedObject(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case 18: {
                    int result = stopService(data.readStrongBinder(), data.readTypedObject(Intent.CREATOR),
                            data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 19: {
                    boolean result = stopServiceToken(data.readTypedObject(ComponentName.CREATOR),
                            data.readStrongBinder(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 20: {
                    // Six values: component, token, id, a notification that may be null, flags and
                    // userId.
                    setServiceForeground(data.readTypedObject(ComponentName.CREATOR), data.readStrongBinder(),
                            data.readInt(), data.readTypedObject(Notification.CREATOR), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 21: {
                    // Two raw binders in a row, caller then token, followed by the intent, type
                    // and connection. The connection binder is wrapped back into an
                    // IServiceConnection for the implementation.
                    int result = bindService(data.readStrongBinder(), data.readStrongBinder(),
                            data.readTypedObject(Intent.CREATOR), data.readString(),
                            IServiceConnection.Stub.asInterface(data.readStrongBinder()), data.readInt(),
                            data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 22: {
                    boolean result = unbindService(IServiceConnection.Stub.asInterface(data.readStrongBinder()),
                            data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 23: {
                    // doRebind arrives as an int, where any non-zero value means true.
                    unbindFinished(data.readStrongBinder(), data.readTypedObject(Intent.CREATOR), data.readInt() != 0,
                            data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 24: {
                    boolean result = isServiceToken(data.readStrongBinder());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 25: {
                    // The token is followed by four ints: event, the two event arguments and the
                    // pid.
                    serviceDoneExecuting(data.readStrongBinder(), data.readInt(), data.readInt(), data.readInt(),
                            data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 26: {
                    IBinder result = peekService(data.readTypedObject(Intent.CREATOR), data.readString(),
                            data.readInt());
                    reply.writeNoException();
                    reply.writeStrongBinder(result);
                    return true;
                }
                case 27: {
                    publishService(data.readStrongBinder(), data.readTypedObject(Intent.CREATOR),
                            data.readStrongBinder(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 28: {
                    // limit, flags and userId; the list comes back typed, so null is allowed.
                    ParcelableList<ActivityManager.RunningServiceInfo> result = getServices(data.readInt(),
                            data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeTypedObject(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case 29: {
                    // slot, package name, process name and user, matching Proxy.claimSlot.
                    boolean result = claimSlot(data.readInt(), data.readString(), data.readString(),
                            data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 30: {
                    // The client's binder is wrapped with SlotClient.Stub.asInterface before the
                    // implementation sees it.
                    Bundle result = attachClient(data.readInt(),
                            SlotClient.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    // writeBundle accepts null, and the other side reads the bundle with LOADER.
                    reply.writeBundle(result);
                    return true;
                }
                case 31: {
                    int result = obtainProcessSlot(data.readString(), data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 32: {
                    int result = getVuidForPid(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 33: {
                    // No arguments; data holds only the token, which has already been checked.
                    killAllProcesses();
                    reply.writeNoException();
                    return true;
                }
                case 34: {
                    // Package name first, then userId.
                    killPackage(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 35: {
                    boolean result = isProcessRunning(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 36: {
                    forceStop(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 37: {
                    onShutdown();
                    reply.writeNoException();
                    return true;
                }
                case 38: {
                    Bundle result = getAppExtras(data.readInt());
                    reply.writeNoException();
                    reply.writeBundle(result);
                    return true;
                }
                case 39: {
                    int result = killUserProcesses(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 40: {
                    setIntentForIntentSender(data.readStrongBinder(), data.readTypedObject(Intent.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case 41: {
                    Intent result = getIntentForIntentSender(data.readStrongBinder());
                    reply.writeNoException();
                    reply.writeTypedObject(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case 42: {
                    // Intent, package array and user; the array may be null.
                    boolean result = sendHostBroadcast(data.readTypedObject(Intent.CREATOR), data.createStringArray(),
                            data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 43: {
                    // Ten values in Proxy.sendBroadcast's order. The result receiver is an
                    // IIntentReceiver rebuilt from its binder, and serialized is an int flag.
                    boolean result = sendBroadcast(data.readInt(), data.readTypedObject(Intent.CREATOR),
                            data.readString(), IIntentReceiver.Stub.asInterface(data.readStrongBinder()),
                            data.readInt(), data.readString(), data.readBundle(LOADER), data.createStringArray(),
                            data.readInt() != 0, data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 44: {
                    // abort is an int flag at the end, where any non-zero value means true.
                    setResult(data.readStrongBinder(), data.readInt(), data.readString(), data.readBundle(LOADER),
                            data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case 45: {
                    // Slot, receiver binder, typed filter, permission and user; the returned
                    // Intent is typed and so may be null.
                    Intent result = registerReceiver(data.readInt(),
                            IIntentReceiver.Stub.asInterface(data.readStrongBinder()),
                            data.readTypedObject(IntentFilter.CREATOR), data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeTypedObject(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case 46: {
                    unregisterReceiver(IIntentReceiver.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side, used when the Stub lives in another process. It holds only the remote
         * binder and keeps no other state.
         */
        static class Proxy implements ActivityManagerInterface {
            private final IBinder binder;

            Proxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            /**
             * Every request starts with the token that Stub checks with enforceInterface.
             */
            private Parcel newData() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Recycles data; the caller reads and recycles the reply.
             */
            private Parcel transact(int code, Parcel data) throws RemoteException {
                // Always a two-way call with flags 0, so the thread blocks until the core replies.
                Parcel reply = Parcel.obtain();
                try {
                    binder.transact(code, data, reply, 0);
                    // Rethrows any exception the core wrote into the reply, so a remote failure
                    // reaches the caller here rather than as a wrong value.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    // On failure the caller never receives the reply, so it is freed here before
                    // rethrowing.
                    reply.recycle();
                    throw e;
                } finally {
                    // data is recycled on every path, so callers must not use it after transact.
                    data.recycle();
                }
            }

            @Override
            public int startActivity(Intent intent, ActivityInfo info, IBinder resultTo, Bundle options,
                    String resultWho, int requestCode, int userId) throws RemoteException {
                Parcel data = newData();
                data.writeTypedObject(intent, 0);
                data.writeTypedObject(info, 0);
                data.writeStrongBinder(resultTo);
                data.writeBundle(options);
                data.writeString(resultWho);
                data.writeInt(requestCode);
                data.writeInt(userId);
                // Reading and recycling the reply in try/finally frees it even if the read throws.
                Parcel reply = transact(1, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int startActivities(Intent[] intents, String[] resolvedTypes, IBinder resultTo, Bundle options,
                    int userId) throws RemoteException {
                Parcel data = newData();
                // Written with flags 0. A null array is written as a marker and comes back null
                // from createTypedArray.
                data.writeTypedArray(intents, 0);
                data.writeStringArray(resolvedTypes);
                data.writeStrongBinder(resultTo);
                data.writeBundle(options);
                data.writeInt(userId);
                Parcel reply = transact(2, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getPackageForIntentSender(IBinder token) throws RemoteException {
                Parcel data = newData();
                data.writeStrongBinder(token);
                Parcel reply = transact(3, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public BinderRecord getIntentSenderRecord(IBinder token) throws RemoteException {
                Parcel data = newData();
                data.writeStrongBinder(token);
                Parcel reply = transact(4, data);
                try {
                    // BinderRecord.CREATOR rebuilds the record, and a null written by the Stub
                    // returns null.
                    return reply.readTypedObject(BinderRecord.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setPackageForIntentSender(IBinder token, String name) throws RemoteException {
                Parcel data = newData();
                data.writeStrongBinder(token);
                data.writeString(name);
                // Void calls recycle the reply at once; transact has already checked it for an
                // exception.
                transact(5, data).recycle();
            }

            @Override
            public void cancelIntentSender(IBinder token) throws RemoteException {
                Parcel data = newData();
                data.writeStrongBinder(token);
                transact(6, data).recycle();
            }

            @Override
            public int getEngineUid() throws RemoteException {
                Parcel data = newData();
                // Only the interface token is sent.
                Parcel reply = transact(7, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void onActivityLaunched(ComponentName caller, ComponentName component, IBinder token, Intent intent,
                    String affinity, int taskId, int launchMode, int userId) throws RemoteException {
                Parcel data = newData();
                // Writes exactly the eight values that the Stub's case 8 reads, in the same order.
                data.writeTypedObject(caller, 0);
                data.writeTypedObject(component, 0);
                data.writeStrongBinder(token);
                data.writeTypedObject(intent, 0);
                data.writeString(affinity);
                data.writeInt(taskId);
                data.writeInt(launchMode);
                data.writeInt(userId);
                transact(8, data).recycle();
            }

            @Override
            public void finishActivity(IBinder token) throws RemoteException {
                Parcel data = newData();
                data.writeStrongBinder(token);
                transact(9, data).recycle();
            }

            @Override
            public boolean isKnownActivity(IBinder token) throws RemoteException {
                Parcel data = newData();
                data.writeStrongBinder(token);
                Parcel reply = transact(10, data);
                try {
                    // Non-zero means true, mirroring the Stub's 1 or 0.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public TaskInfo getTaskInfo(int taskId) throws RemoteException {
                Parcel data = newData();
                data.writeInt(taskId);
                Parcel reply = transact(11, data);
                try {
                    // The TaskInfo may be null.
                    return reply.readTypedObject(TaskInfo.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getCallingPackage(IBinder token) throws RemoteException {
                Parcel data = newData();
                data.writeStrongBinder(token);
                Parcel reply = transact(12, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public ComponentName getActivityClassForToken(IBinder token) throws RemoteException {
                Parcel data = newData();
                data.writeStrongBinder(token);
                Parcel reply = transact(13, data);
                try {
                    return reply.readTypedObject(ComponentName.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public IBinder getProvider(int userId, ProviderInfo info) throws RemoteException {
                Parcel data = newData();
                // userId comes before info, matching the Stub's case 14.
                data.writeInt(userId);
                data.writeTypedObject(info, 0);
                Parcel reply = transact(14, data);
                try {
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public ComponentName getCallingActivity(IBinder token) throws RemoteException {
                Parcel data = newData();
                data.writeStrongBinder(token);
                Parcel reply = transact(15, data);
                try {
                    return reply.readTypedObject(ComponentName.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getPackageForToken(IBinder token) throws RemoteException {
                Parcel data = newData();
                data.writeStrongBinder(token);
                Parcel reply = transact(16, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public ComponentName startService(IBinder caller, Intent service, String resolvedType,
                    int userId) throws RemoteException {
                Parcel data = newData();
                data.writeStrongBinder(caller);
                // service is a typed object, so the Stub may receive a null Intent.
                data.writeTypedObject(service, 0);
                data.writeString(resolvedType);
                data.writeInt(userId);
                Parcel reply = transact(17, data);
                try {
                    return reply.readTypedObject(ComponentName.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int stopService(IBinder caller, Intent service, String resolvedType,
                    int userId) throws RemoteException {
                Parcel data = newData();
                data.writeStrongBinder(caller);
                data.writeTypedObject(service, 0);
                data.writeString(resolvedType);
                data.writeInt(userId);
                Parcel reply = transact(18, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean stopServiceToken(ComponentName component, IBinder token, int startId,
                    int userId) throws RemoteException {
                Parcel data = newData();
                data.writeTypedObject(component, 0);
                data.writeStrongBinder(token);
                data.writeInt(startId);
                data.writeInt(userId);
                Parcel reply = transact(19, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setServiceForeground(ComponentName component, IBinder token, int id, Notification notification,
                    int flags, int userId) throws RemoteException {
                Parcel data = newData();
                data.writeTypedObject(component, 0);
                data.writeStrongBinder(token);
                data.writeInt(id);
                // The Notification travels typed and may be null, as the Stub reads it with
                // readTypedObject.
                data.writeTypedObject(notification, 0);
                data.writeInt(flags);
                data.writeInt(userId);
                transact(20, data).recycle();
            }

            @Override
            public int bindService(IBinder caller, IBinder token, Intent service, String resolvedType,
                    IServiceConnection connection, int flags, int userId) throws RemoteException {
                Parcel data = newData();
                data.writeStrongBinder(caller);
                data.writeStrongBinder(token);
                data.writeTypedObject(service, 0);
                data.writeString(resolvedType);
                // writeStrongInterface sends the connection's binder, or null for a null
                // connection. The Stub rebuilds it with IServiceConnection.Stub.asInterface.
                data.writeStrongInterface(connection);
                data.writeInt(flags);
                data.writeInt(userId);
                Parcel reply = transact(21, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean unbindService(IServiceConnection connection, int userId) throws RemoteException {
                Parcel data = newData();
                data.writeStrongInterface(connection);
                data.writeInt(userId);
                Parcel reply = transact(22, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void unbindFinished(IBinder token, Intent intent, boolean doRebind,
                    int userId) throws RemoteException {
                Parcel data = newData();
                data.writeStrongBinder(token);
                data.writeTypedObject(intent, 0);
                // Written as 1 or 0 for the Stub's non-zero check.
                data.writeInt(doRebind ? 1 : 0);
                data.writeInt(userId);
                transact(23, data).recycle();
            }

            @Override
            public boolean isServiceToken(IBinder token) throws RemoteException {
                Parcel data = newData();
                data.writeStrongBinder(token);
                Parcel reply = transact(24, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void serviceDoneExecuting(IBinder token, int event, int arg1, int arg2, int pid) throws RemoteException {
                Parcel data = newData();
                data.writeStrongBinder(token);
                data.writeInt(event);
                data.writeInt(arg1);
                data.writeInt(arg2);
                // The pid travels last, after the event and its two arguments.
                data.writeInt(pid);
                transact(25, data).recycle();
            }

            @Override
            public IBinder peekService(Intent service, String resolvedType, int userId) throws RemoteException {
                Parcel data = newData();
                data.writeTypedObject(service, 0);
                data.writeString(resolvedType);
                data.writeInt(userId);
                Parcel reply = transact(26, data);
                try {
                    // A null binder reply means there is no service binder, and the facade passes
                    // it through.
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void publishService(IBinder token, Intent intent, IBinder service, int userId) throws RemoteException {
                Parcel data = newData();
                data.writeStrongBinder(token);
                data.writeTypedObject(intent, 0);
                data.writeStrongBinder(service);
                data.writeInt(userId);
                transact(27, data).recycle();
            }

            /**
             * ParcelableList.CREATOR carries no element type, so the cast back to a
             * RunningServiceInfo list is unchecked.
             */
            @SuppressWarnings("unchecked")
            @Override
            public ParcelableList<ActivityManager.RunningServiceInfo> getServices(int limit, int flags,
                    int userId) throws RemoteException {
                Parcel data = newData();
                data.writeInt(limit);
                data.writeInt(flags);
                data.writeInt(userId);
                Parcel reply = transact(28, data);
                try {
                    return (ParcelableList<ActivityManager.RunningServiceInfo>) reply.readTypedObject(
                            ParcelableList.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean claimSlot(int slot, String packageName, String processName,
                    int userId) throws RemoteException {
                Parcel data = newData();
                data.writeInt(slot);
                data.writeString(packageName);
                data.writeString(processName);
                data.writeInt(userId);
                Parcel reply = transact(29, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public Bundle attachClient(int slot, SlotClient holder) throws RemoteException {
                Parcel data = newData();
                data.writeInt(slot);
                // The client travels as its binder; the Stub's case 30 wraps it with
                // SlotClient.Stub.asInterface.
                data.writeStrongInterface(holder);
                Parcel reply = transact(30, data);
                try {
                    // Read with LOADER because the Stub wrote it with writeBundle; null when the
                    // core returned no bundle.
                    return reply.readBundle(LOADER);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int obtainProcessSlot(String packageName, String processName, int userId) throws RemoteException {
                Parcel data = newData();
                data.writeString(packageName);
                data.writeString(processName);
                data.writeInt(userId);
                Parcel reply = transact(31, data);
                try {
                    // -1 means the process cannot run, and the facade uses the same value for a
                    // failed call.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int getVuidForPid(int pid) throws RemoteException {
                Parcel data = newData();
                data.writeInt(pid);
                Parcel reply = transact(32, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void killAllProcesses() throws RemoteException {
                Parcel data = newData();
                // Only the interface token is sent.
                transact(33, data).recycle();
            }

            @Override
            public void killPackage(String packageName, int userId) throws RemoteException {
                Parcel data = newData();
                data.writeString(packageName);
                data.writeInt(userId);
                transact(34, data).recycle();
            }

            @Override
            public boolean isProcessRunning(String packageName, int userId) throws RemoteException {
                Parcel data = newData();
                data.writeString(packageName);
                data.writeInt(userId);
                Parcel reply = transact(35, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void forceStop(String processName, int uid) throws RemoteException {
                Parcel data = newData();
                data.writeString(processName);
                data.writeInt(uid);
                transact(36, data).recycle();
            }

            @Override
            public void onShutdown() throws RemoteException {
                Parcel data = newData();
                transact(37, data).recycle();
            }

            @Override
            public Bundle getAppExtras(int pid) throws RemoteException {
                Parcel data = newData();
                data.writeInt(pid);
                Parcel reply = transact(38, data);
                try {
                    return reply.readBundle(LOADER);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int killUserProcesses(int userId) throws RemoteException {
                Parcel data = newData();
                data.writeInt(userId);
                Parcel reply = transact(39, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setIntentForIntentSender(IBinder token, Intent intent) throws RemoteException {
                Parcel data = newData();
                data.writeStrongBinder(token);
                data.writeTypedObject(intent, 0);
                transact(40, data).recycle();
            }

            @Override
            public Intent getIntentForIntentSender(IBinder token) throws RemoteException {
                Parcel data = newData();
                data.writeStrongBinder(token);
                Parcel reply = transact(41, data);
                try {
                    return reply.readTypedObject(Intent.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean sendHostBroadcast(Intent intent, String[] packages, int userId) throws RemoteException {
                Parcel data = newData();
                data.writeTypedObject(intent, 0);
                // The package array may be null; writeStringArray and createStringArray round-trip
                // it.
                data.writeStringArray(packages);
                data.writeInt(userId);
                Parcel reply = transact(42, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean sendBroadcast(int callerSlot, Intent intent, String resolvedType,
                    IIntentReceiver resultTo, int resultCode, String resultData, Bundle resultExtras,
                    String[] requiredPermissions, boolean serialized, int userId) throws RemoteException {
                Parcel data = newData();
                data.writeInt(callerSlot);
                data.writeTypedObject(intent, 0);
                data.writeString(resolvedType);
                // resultTo may be null. The Stub's case 43 reads it as a binder and wraps it as an
                // IIntentReceiver.
                data.writeStrongInterface(resultTo);
                data.writeInt(resultCode);
                data.writeString(resultData);
                data.writeBundle(resultExtras);
                data.writeStringArray(requiredPermissions);
                // serialized goes as 1 or 0 and is read back with a non-zero test.
                data.writeInt(serialized ? 1 : 0);
                data.writeInt(userId);
                Parcel reply = transact(43, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setResult(IBinder token, int resultCode, String resultData, Bundle resultExtras,
                    boolean abort) throws RemoteException {
                Parcel data = newData();
                data.writeStrongBinder(token);
                data.writeInt(resultCode);
                data.writeString(resultData);
                data.writeBundle(resultExtras);
                // abort goes last, as an int flag.
                data.writeInt(abort ? 1 : 0);
                transact(44, data).recycle();
            }

            @Override
            public Intent registerReceiver(int callerSlot, IIntentReceiver receiver, IntentFilter filter,
                    String permission, int userId) throws RemoteException {
                Parcel data = newData();
                // callerSlot comes first, because the Stub's case 45 reads it first.
                data.writeInt(callerSlot);
                data.writeStrongInterface(receiver);
                data.writeTypedObject(filter, 0);
                data.writeString(permission);
                data.writeInt(userId);
                Parcel reply = transact(45, data);
                try {
                    return reply.readTypedObject(Intent.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void unregisterReceiver(IIntentReceiver receiver) throws RemoteException {
                Parcel data = newData();
                // Only the receiver's binder is sent.
                data.writeStrongInterface(receiver);
                transact(46, data).recycle();
            }
        }
    }
}
