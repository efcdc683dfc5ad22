/*
 * Forwards a process's calls to the engine core's virtual activity manager over binder, filling in
 * the current virtual user or this process's stub slot where the caller gives none. Each method
 * fetches the service anew through getService and makes one remote call. On a RemoteException or
 * RuntimeException it either returns a fixed fallback value or drops the error. sActivities is the
 * only local state: onActivityLaunched adds a token, getActivityRecord reads it and finishActivity
 * removes it. Calls into the process's ActivityThread go through the reflected ActivityThreadCalls
 * members.
 */
package app.hook;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.IServiceConnection;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.IIntentReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcelable;
import android.os.Process;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;

import app.net.RuntimeConfig;

/**
 * A process's client of the virtual activity manager of the engine core. A userId is a virtual
 * user, the current one unless the call names it; a vuid is converted to its user. A failed call
 * answers as the manager does for something it does not know.
 */
public class ActivityManagerFacade {

    /**
     * The real ActivityInfo of each clone activity launched in this process, by token.
     */
    private static final HashMap<IBinder, ActivityInfo> sActivities = new HashMap<>();

    /**
     * asInterface returns null when no binder is found. The resulting NullPointerException is
     * caught by each caller as a RuntimeException, so a missing service just yields the fallback.
     */
    private static ActivityManagerInterface getService() {
        return ActivityManagerInterface.Stub.asInterface(RuntimeConfig.getServiceBinder(1, ActivityManagerInterface.SERVICE_NAME));
    }

    private static int getUserId() {
        return VirtualUids.getCurrentUserId();
    }

    /**
     * The stub slot this process runs, -1 outside a slot process.
     */
    public static int getSlot() {
        String processName = RuntimeConfig.getProcessName();
        // Parses the digits after the last ":p" in the process name; e.g. "host:p12" gives 12.
        return RuntimeConfig.isVirtualProcess() ? Integer.parseInt(processName.substring(processName.lastIndexOf(":p") + 2)) : -1;
    }

    /**
     * The slot of the clone process, started when needed; -1 when it cannot run.
     */
    public static int obtainProcessSlot(String packageName, String processName, int userId) {
        try {
            return getService().obtainProcessSlot(packageName, processName, userId);
        } catch (RemoteException | RuntimeException e) {
            return -1;
        }
    }

    public static IInterface getContentProvider(int userId, ProviderInfo info) {
        try {
            // The provider binder comes back raw and is wrapped with
            // ContentProviderNative.asInterface, so the caller gets a provider interface; a null
            // binder stays null.
            IBinder provider = getService().getProvider(userId, info);
            return provider != null ? ContentProviderNative.asInterface.call(provider) : null;
        } catch (RemoteException | RuntimeException e) {
            return null;
        }
    }

    public static int startActivity(Intent intent, ActivityInfo info, IBinder resultTo, Bundle options, String resultWho,
                                    int requestCode, int vuid) {
        try {
            // The caller passes a vuid while the manager expects a virtual user, hence toUserId.
            return getService().startActivity(intent, info, resultTo, options, resultWho, requestCode, VirtualUids.toUserId(vuid));
        } catch (RemoteException | RuntimeException e) {
            return -1;
        }
    }

    public static int startActivities(Intent[] intents, String[] resolvedTypes, IBinder resultTo, Bundle options, int vuid) {
        try {
            return getService().startActivities(intents, resolvedTypes, resultTo, options, VirtualUids.toUserId(vuid));
        } catch (RemoteException | RuntimeException e) {
            return -1;
        }
    }

    /**
     * The activity that asked for a result gets RESULT_CANCELED.
     */
    public static void deliverActivityResult(IBinder resultTo, String resultWho, int requestCode) {
        // Goes straight to this process's ActivityThread rather than to the manager, and carries
        // no result data.
        ActivityThreadCalls.sendActivityResult.call(PackageEnv.getActivityThread(), resultTo, resultWho, requestCode,
                Activity.RESULT_CANCELED, null);
    }

    /**
     * A clone activity of this process, null for any other token.
     */
    public static ActivityRecord getActivityRecord(IBinder token) {
        ActivityInfo info;
        // Every access to sActivities locks the map itself, and the lock is held only for the map
        // operation.
        synchronized (sActivities) {
            info = sActivities.get(token);
        }
        if (info == null) {
            return null;
        }
        ActivityRecord record = new ActivityRecord();
        record.info = info;
        // The live Activity is fetched outside the lock; it may be null if ActivityThread no
        // longer holds the token.
        record.activity = ActivityThreadCalls.getActivity.call(PackageEnv.getActivityThread(), token);
        return record;
    }

    /**
     * A stub slot's launch became the clone activity's: the manager learns of it once the
     * activity has its task.
     */
    public static void onActivityLaunched(IBinder token, Intent intent, ActivityInfo info, int userId) {
        synchronized (sActivities) {
            // Stored before the manager is told, so getActivityRecord works for the token even if
            // the remote call fails.
            sActivities.put(token, info);
        }
        Activity activity = ActivityThreadCalls.getActivity.call(PackageEnv.getActivityThread(), token);
        try {
            // No caller component is known here, so null is sent. The task id is -1 when
            // ActivityThread has no activity for the token.
            getService().onActivityLaunched(null, ActivityInfoUtils.getComponentName(info), token, intent, info.taskAffinity,
                    activity != null ? activity.getTaskId() : -1, info.launchMode, userId);
        } catch (RemoteException | RuntimeException ignored) {
        }
    }

    /**
     * True when the token is no clone activity the manager knew.
     */
    public static boolean finishActivity(IBinder token) {
        synchronized (sActivities) {
            // The local entry goes first, whether or not the manager is reachable.
            sActivities.remove(token);
        }
        try {
            ActivityManagerInterface am = getService();
            // Known-ness is asked before finishActivity, so the answer describes the token before
            // the manager handles the finish. E.g. a known token returns false, telling the caller
            // the manager dealt with it.
            boolean known = am.isKnownActivity(token);
            am.finishActivity(token);
            return !known;
        } catch (RemoteException | RuntimeException e) {
            // With no reachable manager the token is treated as unknown, the same as a non-clone
            // activity.
            return true;
        }
    }

    public static Bundle getProcessExtras(int pid) {
        try {
            return getService().getAppExtras(pid);
        } catch (RemoteException | RuntimeException e) {
            return null;
        }
    }

    public static ParcelableList<ActivityManager.RunningServiceInfo> getServices(int maxNum, int flags) {
        try {
            return getService().getServices(maxNum, flags, getUserId());
        } catch (RemoteException | RuntimeException e) {
            // A failed call gives an empty list rather than null.
            return new ParcelableList<>(new ArrayList<ActivityManager.RunningServiceInfo>());
        }
    }

    public static String getPackageForToken(IBinder token) {
        try {
            return getService().getPackageForToken(token);
        } catch (RemoteException | RuntimeException e) {
            return null;
        }
    }

    public static ComponentName getActivityClassForToken(IBinder token) {
        try {
            return getService().getActivityClassForToken(token);
        } catch (RemoteException | RuntimeException e) {
            return null;
        }
    }

    public static String getCallingPackage(IBinder token) {
        try {
            return getService().getCallingPackage(token);
        } catch (RemoteException | RuntimeException e) {
            return null;
        }
    }

    public static ComponentName getCallingActivity(IBinder token) {
        try {
            return getService().getCallingActivity(token);
        } catch (RemoteException | RuntimeException e) {
            return null;
        }
    }

    public static TaskInfo getTaskInfo(int taskId) {
        try {
            return getService().getTaskInfo(taskId);
        } catch (RemoteException | RuntimeException e) {
            return null;
        }
    }

    public static void killApplicationProcess(String processName, int uid) {
        try {
            // Forwards the process name and uid to the manager's forceStop.
            getService().forceStop(processName, uid);
        } catch (RemoteException | RuntimeException ignored) {
        }
    }

    public static void forceStopPackage(String packageName, int userId) {
        try {
            // Forwards to killPackage, whose userId of -1 covers all users.
            getService().killPackage(packageName, userId);
        } catch (RemoteException | RuntimeException ignored) {
        }
    }

    public static Intent registerReceiver(Context context, IIntentReceiver receiver, IntentFilter filter, String permission,
                                          int userId) {
        try {
            // The caller's slot is sent along, -1 when this is not a slot process; the returned
            // Intent is null on failure.
            return getService().registerReceiver(getSlot(), receiver, filter, permission, userId);
        } catch (RemoteException | RuntimeException e) {
            return null;
        }
    }

    public static void unregisterReceiver(IIntentReceiver receiver) {
        try {
            getService().unregisterReceiver(receiver);
        } catch (RemoteException | RuntimeException ignored) {
        }
    }

    public static void broadcastIntent(Context context, Intent intent, String resolvedType, IIntentReceiver resultTo,
                                       int resultCode, String resultData, Bundle resultExtras, String[] requiredPermissions,
                                       boolean serialized, int userId) {
        try {
            // Tags the broadcast with this process's slot, as registerReceiver does; a failure
            // drops the broadcast silently.
            getService().sendBroadcast(getSlot(), intent, resolvedType, resultTo, resultCode, resultData, resultExtras,
                    requiredPermissions, serialized, userId);
        } catch (RemoteException | RuntimeException ignored) {
        }
    }

    /**
     * A receiver of an ordered broadcast finished.
     */
    public static void finishReceiver(IBinder token, int resultCode, String resultData, Bundle resultExtras,
                                            boolean abort) {
        try {
            getService().setResult(token, resultCode, resultData, resultExtras, abort);
        } catch (RemoteException | RuntimeException ignored) {
        }
    }

    /**
     * Remembers the clone that created the intent sender.
     */
    public static boolean setPackageForIntentSender(IBinder token, String creator) {
        try {
            getService().setPackageForIntentSender(token, creator);
            // True only when the call reached the manager without error.
            return true;
        } catch (RemoteException | RuntimeException e) {
            return false;
        }
    }

    /**
     * Keeps the clone's own intent of the intent sender.
     */
    public static void setIntentForIntentSender(IBinder token, Intent intent) {
        try {
            getService().setIntentForIntentSender(token, intent);
        } catch (RemoteException | RuntimeException ignored) {
        }
    }

    public static Parcelable getIntentForIntentSender(IBinder token) {
        try {
            return getService().getIntentForIntentSender(token);
        } catch (RemoteException | RuntimeException e) {
            return null;
        }
    }

    /**
     * The clone that created the intent sender.
     */
    public static String getPackageForIntentSender(IBinder token) {
        try {
            return getService().getPackageForIntentSender(token);
        } catch (RemoteException | RuntimeException e) {
            return null;
        }
    }

    /**
     * The intent sender was cancelled.
     */
    public static void cancelIntentSender(IBinder token) {
        try {
            getService().cancelIntentSender(token);
        } catch (RemoteException | RuntimeException ignored) {
        }
    }

    /**
     * Whether the token is a clone service's.
     */
    public static boolean isServiceToken(IBinder token) {
        try {
            return getService().isServiceToken(token);
        } catch (RemoteException | RuntimeException e) {
            return false;
        }
    }

    /**
     * The service published its binder for the intent.
     */
    public static void publishService(IBinder token, Intent intent, IBinder service) {
        try {
            // The current virtual user is added; the service itself is named by its token.
            getService().publishService(token, intent, service, getUserId());
        } catch (RemoteException | RuntimeException ignored) {
        }
    }

    /**
     * The service's onUnbind returned doRebind.
     */
    public static void unbindFinished(IBinder token, Intent intent, boolean doRebind) {
        try {
            getService().unbindFinished(token, intent, doRebind, getUserId());
        } catch (RemoteException | RuntimeException ignored) {
        }
    }

    public static boolean stopServiceToken(ComponentName component, IBinder token, int startId) {
        try {
            return getService().stopServiceToken(component, token, startId, getUserId());
        } catch (RemoteException | RuntimeException e) {
            return false;
        }
    }

    /**
     * Starts the clone service; null when none matches.
     */
    public static ComponentName startService(IInterface caller, Intent service, String resolvedType, int userId) {
        try {
            // Only the caller's binder travels, and a null caller is sent as null.
            return getService().startService(caller != null ? caller.asBinder() : null, service, resolvedType, userId);
        } catch (RemoteException | RuntimeException e) {
            return null;
        }
    }

    public static int stopService(IInterface caller, Intent service, String resolvedType) {
        try {
            // 0 is returned when the manager cannot be reached.
            return getService().stopService(caller != null ? caller.asBinder() : null, service, resolvedType, getUserId());
        } catch (RemoteException | RuntimeException e) {
            return 0;
        }
    }

    public static int bindService(IBinder caller, IBinder token, Intent service, String resolvedType,
                                  ServiceConnectionWrapper connection, int flags, int userId) {
        try {
            return getService().bindService(caller, token, service, resolvedType, connection, flags, userId);
        } catch (RemoteException | RuntimeException e) {
            return 0;
        }
    }

    public static boolean unbindService(IServiceConnection connection) {
        try {
            return getService().unbindService(connection, getUserId());
        } catch (RemoteException | RuntimeException e) {
            return false;
        }
    }

    public static void setServiceForeground(ComponentName component, IBinder token, int id, Notification notification,
                                            int flags) {
        try {
            getService().setServiceForeground(component, token, id, notification, flags, getUserId());
        } catch (RemoteException | RuntimeException ignored) {
        }
    }

    public static IBinder peekService(Intent service, String resolvedType) {
        try {
            return getService().peekService(service, resolvedType, getUserId());
        } catch (RemoteException | RuntimeException e) {
            return null;
        }
    }

    public static void serviceDoneExecuting(IBinder token, int type, int startId, int res) {
        try {
            // The real pid of this process is sent with every report.
            getService().serviceDoneExecuting(token, type, startId, res, Process.myPid());
        } catch (RemoteException | RuntimeException ignored) {
        }
    }

    /**
     * Reflective handles on ActivityThread members, resolved against the class found by name. Each
     * ParamTypes lists the exact parameter types used to find the method.
     */
    static class ActivityThreadCalls {
        static final Class<?> TYPE = ClassLookup.resolve(ActivityThreadCalls.class, "android.app.ActivityThread");

        @ParamTypes(IBinder.class)
        static MethodRef<Activity> getActivity;

        /**
         * Parameters are token, resultWho, requestCode, resultCode and data, matching the call in
         * deliverActivityResult.
         */
        @ParamTypes({IBinder.class, String.class, int.class, int.class, Intent.class})
        static MethodRef<Void> sendActivityResult;
    }
}
