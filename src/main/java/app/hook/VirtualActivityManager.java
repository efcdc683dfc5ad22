package app.hook;

import android.app.ActivityManager;
import android.app.IServiceConnection;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.IIntentReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.SparseArray;

import com.baidu.multiaccount.engine.helper.MASDKHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.net.AppContextHolder;

/**
 * Implements the ActivityManagerInterface stub; the instance itself is the monitor for the coarse
 * synchronized(this) blocks that cover activity, service and broadcast operations.
 */
public class VirtualActivityManager extends ActivityManagerInterface.Stub {
    /**
     * Guards processesByPid, processesBySlot and processesByUid. Where both monitors are needed,
     * as in claimSlot and registerReceiver, `this` is taken first and `lock` second.
     */
    private final Object lock = new Object();
    /**
     * Filled only in attachClient, once the real pid of a slot's process is known, so a calling
     * pid that finds no entry has never attached.
     */
    private final SparseArray<ProcessRecord> processesByPid = new SparseArray<ProcessRecord>();
    /**
     * Keyed by stub slot index from 0 to STUB_COUNT - 1. A slot counts as taken as soon as a
     * record is created, before any process attaches to it.
     */
    private final SparseArray<ProcessRecord> processesBySlot = new SparseArray<ProcessRecord>();
    /**
     * Maps a virtual uid to a map from process name to record, so packages sharing a uid and a
     * process name resolve to one record.
     */
    private final SparseArray<SimpleMap<String, ProcessRecord>> processesByUid = new SparseArray<SimpleMap<String, ProcessRecord>>();
    /**
     * The stack gets this manager so it can call back into it, for example into the
     * package-private obtainProcessRecord.
     */
    private final ActivityStack activityStack = new ActivityStack(this);
    private final NotificationManager notificationManager;
    /**
     * Maps a user id to a map from component to ServiceRecord; the outer SparseArray is also the
     * lock for these maps.
     */
    private final SparseArray<SimpleMap<ComponentName, ServiceRecord>> servicesByUser = new SparseArray<SimpleMap<ComponentName, ServiceRecord>>();
    private final BinderRegistry binderRegistry = new BinderRegistry();
    private final PendingIntentStore pendingIntents = PendingIntentStore.getInstance();
    private final Handler handler;
    /**
     * Handles host PACKAGE_REPLACED broadcasts for packages the engine has loaded. Work is posted
     * to the handler thread. A hidden package gets a state update, and any other loaded package
     * has its virtual processes killed for every user (-1).
     */
    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Package broadcasts carry a "package:<name>" URI, so the scheme-specific part is the
            // package name.
            Uri uri = intent.getData();
            if (uri != null) {
                String packageName = uri.getSchemeSpecificPart();
                LoadedPackage loadedPackage = VirtualPackageManager.getLoadedPackage(packageName, 0);
                if (loadedPackage != null)
                    if (loadedPackage.hidden) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                VirtualPackageManager.updatePackageState(packageName, 18, false);
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                killPackage(packageName, -1);
                            }
                        });
                    }
            }
        }
    };
    /**
     * Guarded by `this`. It keeps at most one MSG_DISPATCH_BROADCASTS pending from
     * scheduleDispatch and is cleared when a scheduled dispatch begins.
     */
    private boolean dispatchScheduled = false;
    /**
     * The head entry is the broadcast in flight. Each record hands its intent to one receiver at a
     * time, and later records wait until the head is removed.
     */
    private final ArrayList<BroadcastRecord> orderedBroadcasts = new ArrayList<BroadcastRecord>();
    /**
     * Records here are delivered to all of their registered receivers at once on the next
     * dispatch, then the list is emptied.
     */
    private final ArrayList<BroadcastRecord> parallelBroadcasts = new ArrayList<BroadcastRecord>();
    /**
     * Receiver binder to its filters. Delivery looks receivers up here, so a binder with no entry
     * is treated as unregistered and skipped.
     */
    private final HashMap<IBinder, ReceiverList> receiverLists = new HashMap<IBinder, ReceiverList>();
    private final IntentFilterResolver<ReceiverFilter, IBinder> receiverRegistry = new IntentFilterResolver<ReceiverFilter, IBinder>() {
        @Override
        protected boolean allowFilterResult(ReceiverFilter filter, List<IBinder> dest) {
            // Rejects a filter whose binder is already in the result, so a receiver with several
            // matching filters gets a broadcast once. For example, two filters on one binder both
            // matching "A" yield one entry.
            for (int i = dest.size() - 1; i >= 0; i--)
                if (dest.get(i) == filter.binder) {
                    return false;
                }
            return true;
        }

        @Override
        protected ReceiverFilter[] newArray(int cap) {
            return new ReceiverFilter[cap];
        }

        @Override
        protected IBinder newResult(ReceiverFilter filter, int match, int userId) {
            // A filter matches if the broadcast targets all users (-1), if the filter was
            // registered for all users, or if both ids are equal. A filter for user 2 gets nothing
            // from a user 3 broadcast.
            return ((userId == -1) || (filter.uid == -1) || (userId == filter.uid)) ? filter.binder : null;
        }

        @Override
        protected boolean isPackageForFilter(String packageName, ReceiverFilter filter) {
            return packageName.equals(filter.packageName);
        }
    };

    /**
     * Starts the "MA-VAM" handler thread that runs broadcast dispatch, broadcast timeouts,
     * notification posting and the package-replaced work.
     */
    public VirtualActivityManager() {
        Context context = AppContextHolder.getContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        HandlerThread thread = new HandlerThread("MA-VAM");
        thread.start();
        handler = new ServiceHandler(thread.getLooper());
        IntentFilter filter = new IntentFilter();
        // Package broadcasts carry a package: data URI, and an IntentFilter with no data scheme
        // would not match intents that have data, so the scheme is required here.
        filter.addDataScheme("package");
        filter.addAction("android.intent.action.PACKAGE_REPLACED");
        context.registerReceiver(packageReceiver, filter);
    }

    /**
     * Returns null for a null intent or when no virtual service matches. Callers treat null as "no
     * such service" and return 0, false or null.
     */
    private ServiceInfo resolveServiceInfo(Intent intent, int userId) {
        if (intent != null) {
            ServiceInfo info = VirtualPackageManager.resolveService(intent, userId);
            if (info != null)
                return info;
        }
        return null;
    }

    @Override
    public int startActivity(Intent intent, ActivityInfo info, IBinder resultTo, Bundle options, String resultWho,
                             int requestCode, int userId) {
        // The activity stack is only entered from here under the manager monitor, which keeps
        // starts ordered against other activity calls.
        synchronized (this) {
            return activityStack.startActivityRecord(userId, intent, info, resultTo, options, resultWho, requestCode);
        }
    }

    @Override
    public int startActivities(Intent[] intents, String[] resolvedTypes, IBinder resultTo, Bundle options, int userId) {
        synchronized (this) {
            // Every intent is resolved before anything is started. If any one fails, -1 is
            // returned and no activity from the batch is launched.
            ActivityInfo[] infos = new ActivityInfo[intents.length];
            for (int i = 0; i < intents.length; i++) {
                // The lookup uses the user id derived by VirtualUids.toUserId, while the raw value
                // is passed on to the activity stack.
                ActivityInfo info = VirtualPackageManager.getActivityInfo(intents[i], VirtualUids.toUserId(userId));
                if (info == null)
                    return -1;
                infos[i] = info;
            }
            return activityStack.startActivityRecords(userId, intents, infos, resolvedTypes, resultTo, options);
        }
    }

    @Override
    public String getPackageForIntentSender(IBinder token) {
        // Returns the package name recorded for the token by setPackageForIntentSender, or null
        // when nothing was recorded or it was cancelled.
        BinderRecord record = binderRegistry.getRecord(token);
        return record != null ? record.name : null;
    }

    @Override
    public BinderRecord getIntentSenderRecord(IBinder token) {
        return binderRegistry.getRecord(token);
    }

    @Override
    public void setPackageForIntentSender(IBinder token, String name) {
        binderRegistry.addRecord(token, name);
    }

    @Override
    public void cancelIntentSender(IBinder token) {
        binderRegistry.removeRecord(token);
    }

    @Override
    public int getEngineUid() {
        return PackageEnv.getUid();
    }

    @Override
    public void onActivityLaunched(ComponentName caller, ComponentName component, IBinder token, Intent intent, String affinity,
                              int taskId, int launchMode, int userId) {
        // The reporting process is identified by its binder calling pid. Calls from pids that
        // never attached through attachClient are dropped.
        int pid = Binder.getCallingPid();
        ProcessRecord process = null;
        synchronized (lock) {
            process = processesByPid.get(pid);
        }
        if (process != null)
            activityStack.attachActivityRecord(process, caller, component, token, intent, affinity, taskId, launchMode, userId);
    }

    @Override
    public void finishActivity(IBinder token) {
        activityStack.finishActivityRecord(token);
    }

    @Override
    public boolean isKnownActivity(IBinder token) {
        return activityStack.findActivityRecord(token) != null;
    }

    @Override
    public TaskInfo getTaskInfo(int taskId) {
        return activityStack.getTaskRecord(taskId);
    }

    @Override
    public String getCallingPackage(IBinder token) {
        return activityStack.getCallingPackage(token);
    }

    @Override
    public ComponentName getActivityClassForToken(IBinder token) {
        return activityStack.getActivityClassForToken(token);
    }

    /**
     * Returns a content provider binder from the process that hosts the provider, starting that
     * process through obtainProcessRecord if needed.
     */
    @Override
    public IBinder getProvider(int uid, ProviderInfo provider) {
        ProcessRecord process;
        synchronized (lock) {
            // Only an attached virtual process may ask for a provider; any other caller gets a
            // SecurityException.
            process = processesByPid.get(CallerUtils.getCallingPid());
        }
        if (process == null)
            throw new SecurityException("Who are you?");
        String processName = provider.processName;
        IBinder result = null;
        synchronized (this) {
            process = obtainProcessRecord(processName, uid, provider.packageName);
        }
        if (process != null) {
            // A missing client or a dead client binder yields null instead of a remote call that
            // would fail.
            if (process.client == null || !process.client.asBinder().isBinderAlive())
                return null;
            try {
                return process.client.acquireProvider(provider);
            } catch (RemoteException e) {}
        }
        return result;
    }

    @Override
    public ComponentName getCallingActivity(IBinder token) {
        return activityStack.getCallingActivity(token);
    }

    @Override
    public String getPackageForToken(IBinder token) {
        return activityStack.getPackageForToken(token);
    }

    /**
     * Records marked destroyed are hidden. A start or bind after a destroy therefore builds a
     * fresh record, which putServiceRecord stores over the old entry.
     */
    private ServiceRecord getServiceRecord(int userId, ComponentName component) {
        synchronized (servicesByUser) {
            SimpleMap<ComponentName, ServiceRecord> group = servicesByUser.get(userId);
            if (group == null)
                return null;
            ServiceRecord record = group.get(component);
            if (record != null && record.destroyed)
                return null;
            return record;
        }
    }

    /**
     * Creates the per-user map on first use. A second record for the same component replaces the
     * first.
     */
    private void putServiceRecord(int userId, ComponentName component, ServiceRecord record) {
        synchronized (servicesByUser) {
            SimpleMap<ComponentName, ServiceRecord> group = servicesByUser.get(userId);
            if (group == null) {
                group = new SimpleMap<ComponentName, ServiceRecord>();
                servicesByUser.put(userId, group);
            }
            group.put(component, record);
        }
    }

    private void removeServiceRecord(int userId, ComponentName component) {
        synchronized (servicesByUser) {
            SimpleMap<ComponentName, ServiceRecord> group = servicesByUser.get(userId);
            if (group != null)
                group.remove(component);
        }
    }

    /**
     * Resolves the intent to a service, reuses or creates its record, and starts it. It returns
     * the component, or null when the service cannot be resolved or its process cannot be
     * obtained.
     */
    @Override
    public ComponentName startService(IBinder caller, Intent service, String resolvedType, int userId) {
        synchronized (this) {
            ServiceInfo serviceInfo = resolveServiceInfo(service, userId);
            if (serviceInfo == null)
                return null;
            ComponentName component = ActivityInfoUtils.getComponentName(serviceInfo);
            ServiceRecord sr = getServiceRecord(userId, component);
            if (sr == null) {
                // A record created here is marked startRequested, so tryDestroyService leaves it
                // alive until stopService or stopServiceToken clears the flag.
                sr = new ServiceRecord();
                sr.userId = userId;
                sr.lastStartId = 0;
                sr.startRequested = true;
                sr.serviceInfo = serviceInfo;
                putServiceRecord(userId, component, sr);
            }
            return startServiceRecord(sr, service, true, userId);
        }
    }

    /**
     * Obtains the hosting process, creating or launching it if needed, and returns null if there
     * is none or it has not attached yet (no appThread). The first time a record gets a process it
     * stamps createTime and sends a create. It then optionally sends a start and finally requests
     * any pending binds.
     */
    private ComponentName startServiceRecord(ServiceRecord sr, Intent service, boolean callStart, int userId) {
        ComponentName result = null;
        ProcessRecord process = obtainProcessRecord(ActivityInfoUtils.getProcessName(sr.serviceInfo), userId,
                sr.serviceInfo.packageName);
        if (process == null)
            return result;
        IInterface appThread = process.appThread;
        if (appThread == null)
            return result;
        if (sr.process == null) {
            sr.createTime = SystemClock.elapsedRealtime();
            sr.process = process;
            try {
                ServiceStateHelper.sendCreate(appThread, sr, sr.serviceInfo, 0);
            } catch (RemoteException e) {}
        }
        sr.lastActivityTime = SystemClock.uptimeMillis();
        if (callStart) {
            // Start ids count up per record. After three starts the third carries id 3, which
            // stopServiceToken later compares against.
            sr.lastStartId++;
            // Marks apps targeting below ECLAIR (API 5) so the old start behaviour can be chosen;
            // a missing applicationInfo counts as not old.
            boolean oldApp = sr.serviceInfo.applicationInfo != null
                    && sr.serviceInfo.applicationInfo.targetSdkVersion < Build.VERSION_CODES.ECLAIR;
            try {
                ServiceStateHelper.sendStart(appThread, sr, oldApp, sr.lastStartId, 0, service);
            } catch (RemoteException e) {}
        }
        // Bindings added before the process existed are requested now that an appThread is
        // available.
        flushBindings(sr);
        result = ActivityInfoUtils.getComponentName(sr.serviceInfo);
        return result;
    }

    /**
     * Asks the service process to bind or rebind one binding. It returns false only when the
     * service has no attached process or the send throws, which stops flushBindings. A binding
     * already requested is skipped unless this is a rebind.
     */
    private boolean publishBinding(ServiceRecord sr, BindingRecord binding, boolean rebind) {
        boolean result = true;
        if (sr.process == null || sr.process.appThread == null)
            return false;
        if (binding.requested && !rebind)
            return result;
        try {
            ServiceStateHelper.sendBind(sr.process.appThread, sr, binding.intent, rebind, 0);
            // A rebind does not set requested, and a first bind does; both mark hasBound and clear
            // doRebind.
            if (!rebind)
                binding.requested = true;
            binding.hasBound = true;
            binding.doRebind = false;
        } catch (Throwable t) {
            result = false;
        }
        return result;
    }

    /**
     * Stops at the first failed binding, so the rest wait for a later flush.
     */
    private void flushBindings(ServiceRecord sr) {
        for (BindingRecord binding : sr.bindings)
            if (!publishBinding(sr, binding, false))
                break;
    }

    /**
     * Destroys a service only when no start request is outstanding and no remaining connection has
     * its autoCreate flag set; otherwise it leaves the record untouched.
     */
    private void tryDestroyService(ServiceRecord sr) {
        if (!sr.startRequested) {
            // Keep the service while a connection still auto-creates it.
            for (BindingRecord binding : sr.bindings)
                for (ConnectionRecord conn : binding.connectionRecords)
                    if (conn.autoCreate)
                        return;
            // Marking the record destroyed first hides it from getServiceRecord, even where the
            // map entry survives until serviceDoneExecuting.
            sr.destroyed = true;
            destroyServiceRecord(sr);
        }
    }

    /**
     * Tears a service down: each client connection gets connected with a null binder and true,
     * bound bindings get an unbind sent to the process, the foreground notification is cancelled,
     * and a destroy is sent. The order puts clients and unbinds before the destroy.
     */
    private void destroyServiceRecord(ServiceRecord sr) {
        for (BindingRecord binding : sr.bindings) {
            if (binding.connectionRecords.size() > 0) {
                for (ConnectionRecord conn : binding.connectionRecords) {
                    ComponentName component = ActivityInfoUtils.getComponentName(sr.serviceInfo);
                    try {
                        conn.connection.connected(component, null, true);
                    } catch (RemoteException e) {}
                }
                // Clearing connections here means a later unbindService no longer finds them in
                // this record.
                binding.connectionRecords.clear();
            }
            if (binding.hasBound) {
                binding.hasBound = false;
                // Without an attached process the unbind cannot be sent, but hasBound has already
                // been cleared.
                if (sr.process == null || sr.process.appThread == null)
                    continue;
                try {
                    ServiceStateHelper.sendUnbind(sr.process.appThread, sr, binding.intent);
                } catch (RemoteException e) {}
            }
        }
        sr.bindings.clear();
        try {
            cancelForegroundNotification(sr);
            sr.foreground = false;
            if (sr.process != null && sr.process.appThread != null)
                ServiceStateHelper.sendDestroy(sr.process.appThread, sr);
        } catch (RemoteException e) {}
        // Before LOLLIPOP the map entry is dropped at once. Otherwise it stays, hidden by
        // destroyed, until serviceDoneExecuting reports event 2.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            removeServiceRecord(sr.userId, ActivityInfoUtils.getComponentName(sr.serviceInfo));
    }

    @Override
    public int stopService(IBinder caller, Intent service, String resolvedType, int userId) {
        // Returns 0 when the intent does not resolve, no live record exists, or the record never
        // got a process. Otherwise it returns 1, even if bound connections keep the service alive.
        int result = 0;
        synchronized (this) {
            ServiceInfo serviceInfo = resolveServiceInfo(service, userId);
            if (serviceInfo == null)
                return result;
            ServiceRecord sr = getServiceRecord(userId, ActivityInfoUtils.getComponentName(serviceInfo));
            if (sr == null || sr.process == null)
                return result;
            sr.startRequested = false;
            tryDestroyService(sr);
            result = 1;
        }
        return result;
    }

    @Override
    public boolean stopServiceToken(ComponentName component, IBinder token, int startId, int userId) {
        boolean result = false;
        synchronized (this) {
            // The token handed to a service process is the ServiceRecord itself, so it is cast
            // back directly.
            ServiceRecord sr = (ServiceRecord) token;
            // A stale startId is ignored, and -1 skips the check. After starts 1, 2 and 3, a stop
            // with id 2 returns false and keeps the service, while a stop with 3 or -1 proceeds.
            if (sr == null || sr.lastStartId != startId && startId != -1)
                return result;
            sr.startRequested = false;
            tryDestroyService(sr);
            result = true;
        }
        return result;
    }

    @Override
    public void setServiceForeground(ComponentName component, IBinder token, int id, Notification notification, int flags,
                                int userId) {
        synchronized (this) {
            ServiceRecord sr = getServiceRecord(userId, component);
            // The token must be the very record registered for the component, so a service cannot
            // change another service's foreground state.
            if (sr == null || sr != token)
                return;
            if (id != 0) {
                if (notification == null)
                    throw new IllegalArgumentException("null notification");
                // Switching to a different notification id cancels the old one first, so at most
                // one foreground notification per record stays posted.
                if (sr.foregroundId != id) {
                    cancelForegroundNotification(sr);
                    sr.foregroundId = id;
                }
                sr.foregroundNotification = notification;
                sr.foreground = true;
                postForegroundNotification(sr);
            } else {
                sr.foreground = false;
                // STOP_FOREGROUND_REMOVE cancels the notification and forgets it, so a later
                // destroy has nothing to cancel.
                if ((flags & Service.STOP_FOREGROUND_REMOVE) != 0) {
                    cancelForegroundNotification(sr);
                    sr.foregroundId = 0;
                    sr.foregroundNotification = null;
                } else if (sr.serviceInfo.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    if (sr.foregroundId != 0) {
                        cancelForegroundNotification(sr);
                        sr.foregroundNotification.flags &= ~Notification.FLAG_FOREGROUND_SERVICE;
                        postForegroundNotification(sr);
                    }
                    if ((flags & Service.STOP_FOREGROUND_DETACH) != 0) {
                        sr.foregroundId = 0;
                        sr.foregroundNotification = null;
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless both an id and a notification are set. Values are copied into finals
     * because the record can change before the handler thread runs the post.
     */
    private void postForegroundNotification(ServiceRecord sr) {
        if (sr.foregroundId == 0 || sr.foregroundNotification == null)
            return;
        final String packageName = sr.serviceInfo.packageName;
        final int id = sr.foregroundId;
        final int targetUid = sr.userId;
        final Notification notification = sr.foregroundNotification;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // NotificationProxy may veto the post, either for the notification itself or
                    // through its check-and-record step on the built tag.
                    if (!NotificationProxy.isNotificationAllowed(id, notification, packageName))
                        return;
                    String tag = NotificationProxy.buildKey(packageName, null, targetUid);
                    if (!NotificationProxy.checkAndRecord(id, tag, packageName, targetUid))
                        return;
                    // When the package's preference flag is set, the notification goes out as a
                    // broadcast instead of being posted through NotificationManager.
                    if (NotificationSettings.readPreferenceFlag(AppContextHolder.getContext(), packageName)) {
                        NotificationBroadcaster.sendNotificationBroadcast(AppContextHolder.getContext(), id, tag,
                                packageName, notification);
                        return;
                    }
                    notificationManager.notify(tag, id, notification);
                } catch (Throwable e) {}
            }
        });
    }

    /**
     * Builds the tag the same way postForegroundNotification does, so the cancel targets the same
     * tag and id pair that was posted.
     */
    private void cancelForegroundNotification(ServiceRecord r) {
        if (r.foregroundId == 0)
            return;
        final String packageName = r.serviceInfo.packageName;
        final int id = r.foregroundId;
        final int targetUid = r.userId;
        handler.post(new Runnable() {
            @Override
            public void run() {
                String tag = NotificationProxy.buildKey(packageName, null, targetUid);
                NotificationProxy.cancelNotification(packageName, tag, id, targetUid);
            }
        });
    }

    /**
     * Returns 1 when the connection is attached to a running service, and 0 when the service
     * cannot be resolved, cannot be started, has no process, or has no binding for the intent.
     */
    @Override
    public int bindService(IBinder caller, IBinder token, Intent service, String resolvedType,
                           IServiceConnection connection, int flags, int userId) {
        int res = 0;
        synchronized (this) {
            ServiceInfo serviceInfo = resolveServiceInfo(service, userId);
            if (serviceInfo == null)
                return res;
            ComponentName component = ActivityInfoUtils.getComponentName(serviceInfo);
            ServiceRecord sr = getServiceRecord(userId, component);
            if (sr == null) {
                // Records created by a bind are not startRequested, so they live only while an
                // auto-create connection remains.
                sr = new ServiceRecord();
                sr.userId = userId;
                sr.lastStartId = 0;
                sr.serviceInfo = serviceInfo;
                putServiceRecord(userId, component, sr);
            }
            // The connection is recorded before any process exists. Without BIND_AUTO_CREATE and
            // no running process it stays recorded, and 0 is returned.
            sr.bindConnection(service, connection, flags);
            // Starts the service without a start call when auto-create is asked for.
            // startServiceRecord also flushes bindings, so the new binding is requested there.
            if (sr.process == null && (flags & Context.BIND_AUTO_CREATE) != 0 && startServiceRecord(sr, service, false, userId) == null)
                return res;
            if (sr.process == null)
                return res;
            BindingRecord binding = sr.findBinding(service);
            if (binding == null)
                return res;
            // If the service binder was already published, the client is connected right away. A
            // doRebind left by unbindFinished triggers a rebind.
            if (binding.received) {
                try {
                    connectClient(connection, component, binding);
                } catch (Throwable t) {}
                if (binding.doRebind)
                    publishBinding(sr, binding, true);
            } else if (!binding.requested)
                publishBinding(sr, binding, false);
            sr.lastActivityTime = SystemClock.uptimeMillis();
            res = 1;
        }
        return res;
    }

    /**
     * Removes the connection from every binding of every service of the user. A binding that loses
     * its last connection on a live process gets an unbind sent. This always returns true.
     */
    @Override
    public boolean unbindService(IServiceConnection connection, int userId) {
        boolean result = true;
        synchronized (this) {
            synchronized (servicesByUser) {
                ArrayList<ServiceRecord> delayRemoves = new ArrayList<ServiceRecord>();
                SimpleMap<ComponentName, ServiceRecord> group = servicesByUser.get(userId);
                if (group != null) {
                    for (int i = group.size() - 1; i >= 0; i--) {
                        ServiceRecord sr = group.valueAt(i);
                        for (BindingRecord binding : sr.bindings) {
                            ConnectionRecord conn = binding.removeConnection(connection);
                            if (conn == null)
                                continue;
                            if (sr.process != null && sr.process.appThread != null
                                    && binding.connectionRecords.size() <= 0 && binding.hasBound) {
                                binding.hasBound = false;
                                binding.doRebind = false;
                                try {
                                    ServiceStateHelper.sendUnbind(sr.process.appThread, sr, binding.intent);
                                } catch (RemoteException e) {}
                            }
                            // Services are collected and destroyed after the scan, because
                            // destroyServiceRecord clears sr.bindings, and doing that inside the
                            // loop over those bindings would break the iteration.
                            if (conn.autoCreate && !delayRemoves.contains(sr))
                                delayRemoves.add(sr);
                        }
                    }
                    for (ServiceRecord sr : delayRemoves)
                        tryDestroyService(sr);
                }
            }
        }
        return result;
    }

    @Override
    public void unbindFinished(IBinder token, Intent intent, boolean doRebind, int userId) {
        synchronized (this) {
            ServiceRecord sr = (ServiceRecord) token;
            if (sr == null)
                return;
            BindingRecord binding = sr.findBinding(intent);
            if (binding == null)
                return;
            // Remembers whether the service asked for onRebind, which bindService acts on when a
            // client binds again to an already published binding.
            binding.doRebind = doRebind;
        }
    }

    @Override
    public boolean isServiceToken(IBinder token) {
        return token instanceof ServiceRecord;
    }

    @Override
    public void serviceDoneExecuting(IBinder token, int event, int arg1, int arg2, int pid) {
        synchronized (this) {
            ServiceRecord sr = (ServiceRecord) token;
            if (sr == null)
                return;
            // Only event 2 is acted on; it drops the map entry that destroyServiceRecord left in
            // place on LOLLIPOP and later.
            if (2 == event)
                removeServiceRecord(sr.userId, ActivityInfoUtils.getComponentName(sr.serviceInfo));
        }
    }

    /**
     * Returns a service binder only if one was already published for a matching binding. It never
     * starts or binds anything.
     */
    @Override
    public IBinder peekService(Intent service, String resolvedType, int userId) {
        IBinder result = null;
        synchronized (this) {
            ServiceInfo serviceInfo = resolveServiceInfo(service, userId);
            if (serviceInfo == null)
                return result;
            ComponentName component = ActivityInfoUtils.getComponentName(serviceInfo);
            ServiceRecord sr = getServiceRecord(userId, component);
            if (sr == null)
                return result;
            BindingRecord binding = sr.findBinding(service);
            if (binding == null)
                return result;
            result = binding.service;
        }
        return result;
    }

    @Override
    public void publishService(IBinder token, Intent intent, IBinder service, int userId) {
        synchronized (this) {
            ServiceRecord sr = (ServiceRecord) token;
            if (sr == null)
                return;
            BindingRecord binding = sr.findBinding(intent);
            // Only the first publish for a binding counts, and later publishes are ignored.
            if (binding == null || binding.received)
                return;
            binding.service = service;
            binding.requested = true;
            binding.received = true;
            // Every client that bound before the binder arrived is connected now with the same
            // binder.
            for (ConnectionRecord conn : binding.connectionRecords) {
                ComponentName component = ActivityInfoUtils.getComponentName(sr.serviceInfo);
                connectClient(conn.connection, component, binding);
            }
        }
    }

    /**
     * Wraps the service binder in a ConnectionWrapper for the client. A RemoteException from one
     * dead client is swallowed so the others still get connected.
     */
    private void connectClient(IServiceConnection connection, ComponentName component, BindingRecord binding) {
        try {
            connection.connected(component, new ConnectionWrapper(component, binding.service), false);
        } catch (RemoteException e) {}
    }

    /**
     * Lists only services whose record has a process, walking the map backward until limit entries
     * are taken. With limit 2 and five running services, the last two in map order are returned.
     */
    @Override
    public ParcelableList<ActivityManager.RunningServiceInfo> getServices(int limit, int flags, int userId) {
        synchronized (servicesByUser) {
            SimpleMap<ComponentName, ServiceRecord> group = servicesByUser.get(userId);
            if (group != null) {
                List<ActivityManager.RunningServiceInfo> services = new ArrayList<ActivityManager.RunningServiceInfo>(group.size());
                int size = group.size();
                int loaded = 0;
                for (int i = size - 1; i >= 0; i--) {
                    ServiceRecord sr = group.valueAt(i);
                    if (sr.process != null) {
                        if (loaded >= limit)
                            break;
                        loaded++;
                        ActivityManager.RunningServiceInfo serviceInfo = new ActivityManager.RunningServiceInfo();
                        serviceInfo.uid = sr.process.uid;
                        serviceInfo.pid = sr.process.pid;
                        serviceInfo.process = sr.process.processName;
                        serviceInfo.clientPackage = sr.serviceInfo.packageName;
                        serviceInfo.activeSince = sr.createTime;
                        serviceInfo.lastActivityTime = sr.lastActivityTime;
                        // clientCount reports the number of bindings, not the number of
                        // connections.
                        serviceInfo.clientCount = sr.bindings.size();
                        serviceInfo.service = ActivityInfoUtils.getComponentName(sr.serviceInfo);
                        // A service counts as started once it has received at least one start id.
                        serviceInfo.started = sr.lastStartId > 0;
                        services.add(serviceInfo);
                    }
                }
                return new ParcelableList<ActivityManager.RunningServiceInfo>(services);
            }
            return new ParcelableList<ActivityManager.RunningServiceInfo>(new ArrayList<ActivityManager.RunningServiceInfo>(0));
        }
    }

    @Override
    public boolean claimSlot(int slot, String packageName, String processName, int userId) {
        synchronized (this) {
            synchronized (lock) {
                // A slot that is already claimed returns true without checking the package or
                // process name.
                if (processesBySlot.get(slot) != null)
                    return true;
            }
            ApplicationInfo applicationInfo = VirtualPackageManager.getApplicationInfo(packageName, 0, userId);
            if (applicationInfo == null)
                return false;
            // FLAG_HAS_CODE is set on the ApplicationInfo copy before the record is built, so the
            // record's appInfo carries it.
            applicationInfo.flags |= ApplicationInfo.FLAG_HAS_CODE;
            createProcessRecord(applicationInfo, processName, slot);
            return true;
        }
    }

    /**
     * Called by the process running in a slot to attach its client. It returns null if the slot
     * was never claimed. It returns the record extras if the slot is already attached, without
     * relinking or updating the pid.
     */
    @Override
    public Bundle attachClient(int slot, SlotClient holder) {
        int pid = CallerUtils.getCallingPid();
        ProcessRecord record;
        synchronized (lock) {
            record = processesBySlot.get(slot);
            if (record == null)
                return null;
            if (record.client != null && record.appThread != null)
                return buildProviderExtras(record);
            // A process that attaches without a usable client or application thread is killed,
            // leaving the slot claimed but unattached.
            if (holder == null) {
                android.os.Process.killProcess(pid);
                return null;
            }
            IInterface appThread = null;
            try {
                appThread = ApplicationThreadHolder.asInterface(holder.getBinder());
            } catch (RemoteException e) {}
            if (appThread == null) {
                android.os.Process.killProcess(pid);
                return null;
            }
            try {
                IBinder binder = holder.asBinder();
                // When the client binder dies, the record is removed, which frees the slot and
                // drops the services of that process.
                binder.linkToDeath(new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        binder.unlinkToDeath(this, 0);
                        removeProcessRecord(record);
                    }
                }, 0);
            } catch (RemoteException e) {}
            record.client = holder;
            record.appThread = appThread;
            record.pid = pid;
            // Only from this point can calls from this pid be identified through processesByPid.
            processesByPid.put(record.pid, record);
        }
        return buildProviderExtras(record);
    }

    /**
     * Packs the record's uid, process name and main package under the "_MA_e_" keys. It returns
     * null for a null record.
     */
    private Bundle buildProviderExtras(ProcessRecord record) {
        Bundle extras = null;
        if (record != null) {
            extras = new Bundle();
            extras.putInt("_MA_e_vuid_", record.appInfo.uid);
            extras.putString("_MA_e_pname_", record.processName);
            extras.putString("_MA_e_pkgname_", record.appInfo.packageName);
        }
        return extras;
    }

    /**
     * Registers the record under its slot and under uid plus process name. An older record with
     * the same name in that uid group is replaced.
     */
    private ProcessRecord createProcessRecord(ApplicationInfo appInfo, String processName, int slot) {
        ProcessRecord r = new ProcessRecord(appInfo, processName, slot);
        synchronized (lock) {
            processesBySlot.put(slot, r);
            SimpleMap<String, ProcessRecord> group = processesByUid.get(r.uid);
            if (group == null) {
                group = new SimpleMap<String, ProcessRecord>();
                processesByUid.put(r.uid, group);
            }
            group.put(r.processName, r);
        }
        return r;
    }

    /**
     * Drops every service record of the process's user that runs in the same pid. When that user
     * has a service map, the activities of the process are also removed from the stack.
     */
    private void removeServicesOf(ProcessRecord process) {
        synchronized (servicesByUser) {
            SimpleMap<ComponentName, ServiceRecord> group = servicesByUser.get(process.userId);
            if (group != null) {
                for (int i = group.size() - 1; i >= 0; i--) {
                    ServiceRecord sr = group.valueAt(i);
                    if (sr.process != null && sr.process.pid == process.pid)
                        group.removeAt(i);
                }
                activityStack.removeProcessActivities(process);
            }
        }
    }

    /**
     * Undoes createProcessRecord and attachClient for a dead or failed process. Services are
     * removed after `lock` is released, because they use the servicesByUser monitor.
     */
    private void removeProcessRecord(ProcessRecord record) {
        synchronized (lock) {
            SimpleMap<String, ProcessRecord> group = processesByUid.get(record.uid);
            if (group != null)
                group.remove(record.processName);
            processesBySlot.remove(record.slot);
            processesByPid.remove(record.pid);
        }
        removeServicesOf(record);
    }

    /**
     * For example, with STUB_COUNT 10 and 8 claimed slots this returns 2, which makes
     * obtainProcessRecord kill every attached process.
     */
    private int getFreeSlotCount() {
        synchronized (lock) {
            return MASDKHelper.STUB_COUNT - processesBySlot.size();
        }
    }

    @Override
    public int obtainProcessSlot(String packageName, String processName, int userId) {
        synchronized (this) {
            ProcessRecord process = obtainProcessRecord(processName, userId, packageName);
            return process != null ? process.slot : -1;
        }
    }

    ProcessRecord obtainProcessRecord(String processName, int userId, String packageName) {
        // Slots are freed only when the death of each killed client binder is reported, so this
        // call may still find them taken.
        if (getFreeSlotCount() < 3)
            killAllProcesses();
        ApplicationInfo appInfo = VirtualPackageManager.getApplicationInfo(packageName, 0, userId);
        if (appInfo == null)
            return null;
        // Obtaining a process clears any suspended state of the package for that user.
        VirtualPackageManager.setPackageSuspended(packageName, false, userId);
        ProcessRecord process = null;
        synchronized (lock) {
            SimpleMap<String, ProcessRecord> group = processesByUid.get(appInfo.uid);
            process = group != null ? group.get(processName) : null;
        }
        // An existing record is reused when it has not attached yet or its client binder is alive,
        // and it gains this package. A record whose client has died is replaced in a new slot.
        if (process != null && (process.client == null || process.client.asBinder().isBinderAlive())) {
            process.packages.add(packageName);
        } else {
            int slot = findFreeSlot();
            if (slot == -1)
                return null;
            process = createProcessRecord(appInfo, processName, slot);
            // A fresh slot needs its process launched through PackageEnv.callInitProvider; a null
            // result makes this return null.
            if (PackageEnv.callInitProvider(slot) == null)
                return null;
        }
        return process;
    }

    /**
     * Maps the pid of an attached process to its virtual uid. Unknown pids get the engine's own
     * uid.
     */
    @Override
    public int getVuidForPid(int uid) {
        synchronized (lock) {
            ProcessRecord app = processesByPid.get(uid);
            if (app != null)
                return app.uid;
        }
        return android.os.Process.myUid();
    }

    /**
     * Returns the lowest unclaimed slot index, or -1 when all STUB_COUNT slots are taken.
     */
    private int findFreeSlot() {
        synchronized (lock) {
            for (int i = 0; i < MASDKHelper.STUB_COUNT; i++) {
                if (processesBySlot.get(i) == null)
                    return i;
            }
        }
        return -1;
    }

    @Override
    public void killAllProcesses() {
        // Only processes that have attached have a pid to kill. Their records are removed later,
        // when the death of each binder is reported.
        synchronized (lock) {
            for (int i = processesByPid.size() - 1; i >= 0; i--)
                android.os.Process.killProcess(processesByPid.valueAt(i).pid);
        }
    }

    /**
     * An appId of -1 matches every user. Only attached processes (pid > 0) that loaded the package
     * are killed, and their activities are removed right away.
     */
    @Override
    public void killPackage(String packageName, int appId) {
        synchronized (lock) {
            for (int i = processesByUid.size() - 1; i >= 0; i--) {
                SimpleMap<String, ProcessRecord> group = processesByUid.valueAt(i);
                if (group == null)
                    continue;
                for (int j = group.size() - 1; j >= 0; j--) {
                    ProcessRecord pr = group.valueAt(j);
                    if (appId == -1 || pr.userId == appId)
                        if (pr.packages.contains(packageName))
                            if (pr.pid > 0) {
                                activityStack.removeProcessActivities(pr);
                                android.os.Process.killProcess(pr.pid);
                            }
                }
            }
        }
    }

    /**
     * Checks claimed slots rather than attached processes, so a slot whose process has not
     * attached yet still counts as running. Only the record's main package is compared.
     */
    @Override
    public boolean isProcessRunning(String packageName, int userId) {
        synchronized (lock) {
            for (int i = processesBySlot.size() - 1; i >= 0; i--) {
                ProcessRecord pr = processesBySlot.valueAt(i);
                if (pr.userId == userId && pr.appInfo.packageName.equals(packageName))
                    return true;
            }
        }
        return false;
    }

    @Override
    public void forceStop(String packageName, int uid) {
        synchronized (lock) {
            SimpleMap<String, ProcessRecord> group = processesByUid.get(uid);
            // The package name is used as the process name key, so only the process named after
            // the package is found.
            ProcessRecord pr = group != null ? group.get(packageName) : null;
            if (pr != null)
                if (pr.pid > 0)
                    android.os.Process.killProcess(pr.pid);
        }
    }

    @Override
    public void onShutdown() {}

    @Override
    public Bundle getAppExtras(int uid) {
        // The lookup key is a pid. The extras add the full list of packages loaded into the
        // process, which buildProviderExtras leaves out.
        Bundle extras = null;
        synchronized (lock) {
            ProcessRecord process = processesByPid.get(uid);
            if (process == null)
                return extras;
            extras = new Bundle();
            extras.putInt("_MA_e_vuid_", process.uid);
            extras.putString("_MA_e_pname_", process.processName);
            extras.putStringArray("_MA_e_pkglist_", process.packages.toArray(new String[process.packages.size()]));
        }
        return extras;
    }

    /**
     * Looks up an existing record without starting anything, unlike obtainProcessRecord.
     */
    private ProcessRecord findProcessRecord(String processName, int uid) {
        synchronized (lock) {
            ProcessRecord record = null;
            SimpleMap<String, ProcessRecord> group = processesByUid.get(uid);
            record = group != null ? group.get(processName) : null;
            return record;
        }
    }

    @Override
    public int killUserProcesses(int uid) {
        synchronized (lock) {
            for (int i = processesByPid.size() - 1; i >= 0; i--) {
                ProcessRecord pr = processesByPid.valueAt(i);
                if (pr.userId == uid)
                    android.os.Process.killProcess(pr.pid);
            }
        }
        // The result is 0 no matter how many processes were killed.
        return 0;
    }

    @Override
    public void setIntentForIntentSender(IBinder token, Intent target) throws RemoteException {
        pendingIntents.putIntent(token, target);
    }

    @Override
    public Intent getIntentForIntentSender(IBinder token) throws RemoteException {
        return pendingIntents.getIntent(token);
    }

    /**
     * Sends on behalf of the host with caller slot -1, no result receiver and no ordering, after
     * resolving the MIME type with the host's resolver.
     */
    @Override
    public boolean sendHostBroadcast(Intent intent, String[] packages, int userId) throws RemoteException {
        String type = intent.resolveTypeIfNeeded(AppContextHolder.getContext().getContentResolver());
        synchronized (this) {
            return enqueueBroadcast(-1, intent, type, null, 0, null, null, packages, false, userId);
        }
    }

    @Override
    public boolean sendBroadcast(int callerSlot, Intent intent, String resolvedType, IIntentReceiver resultTo,
                                 int resultCode, String resultData, Bundle resultExtras, String[] requiredPermissions,
                                 boolean serialized, int userId) {
        // The host is told before the broadcast is queued for virtual receivers.
        relayToHost(intent);
        synchronized (this) {
            return enqueueBroadcast(callerSlot, intent, resolvedType, resultTo, resultCode, resultData, resultExtras,
                    requiredPermissions, serialized, userId);
        }
    }

    /**
     * The host hears a clone's broadcast under the engine's "_MA_" names: "_MA_action_<action>", or
     * "_MA_<package>_<receiver class>" when it names its receiver.
     */
    private void relayToHost(Intent intent) {
        ComponentName component = intent.getComponent();
        String name = component != null ? "_MA_" + component.getPackageName() + "_" + component.getClassName()
                : intent.getAction() != null ? "_MA_action_" + intent.getAction() : null;
        if (name != null) {
            // The relayed copy keeps data and extras but loses its component, gets the relay name
            // as its action, and is limited to the host package.
            Intent relay = new Intent(intent).setComponent(null).setAction(name).setPackage(MASDKHelper.REAL_PACKAGE_NAME);
            AppContextHolder.getContext().sendBroadcast(relay);
        }
    }

    /**
     * Builds the receiver lists for one broadcast and queues it. This always returns true, even
     * when nobody matches.
     */
    private boolean enqueueBroadcast(int callerSlot, Intent intent, String type, IIntentReceiver resultTo,
                                     int resultCode, String resultData, Bundle resultExtras, String[] requiredPermissions,
                                     boolean serialized, int userId) {
        List infos = null;
        if ((intent.getFlags() & Intent.FLAG_RECEIVER_REGISTERED_ONLY) == 0)
            infos = VirtualPackageManager.queryIntentReceivers(intent, type, 0, userId);
        List<IBinder> ibinders = null;
        if (intent.getComponent() == null)
            ibinders = receiverRegistry.queryIntent(intent, type, false, userId);
        // A non-serialized broadcast hands all registered receivers to one parallel record.
        // Nulling ibinders then leaves only manifest receivers for the ordered record.
        if (!serialized && ibinders != null) {
            if (ibinders.size() > 0) {
                BroadcastRecord r = new BroadcastRecord(callerSlot, intent, type, ibinders, resultTo, resultCode,
                        resultData, resultExtras, requiredPermissions, serialized, userId);
                parallelBroadcasts.add(r);
                scheduleDispatch();
            }
            ibinders = null;
        }
        if (infos != null) {
            if (ibinders != null) {
                // Merge registered receivers into the manifest receivers by priority.
                int ibindersCount = ibinders.size();
                int infosCount = infos.size();
                int ibindersIndex = 0;
                int i = 0;
                ReceiverList receiverList = null;
                IBinder ibinder = null;
                ResolveInfo rInfo = null;
                while (i < infosCount) {
                    if (ibindersIndex >= ibindersCount)
                        break;
                    if (rInfo == null) {
                        // Each pass compares the current manifest receiver with the current
                        // registered receiver. Whichever side is consumed is reloaded on the next
                        // pass.
                        rInfo = (ResolveInfo) infos.get(i);
                    }
                    if (receiverList == null) {
                        ibinder = ibinders.get(ibindersIndex);
                        receiverList = receiverLists.get(ibinder);
                        // Binders without a ReceiverList have been unregistered and are dropped
                        // from the merge.
                        if (receiverList == null) {
                            ibindersIndex++;
                            continue;
                        }
                    }
                    // Ties place the registered receiver first. With manifest priorities [10, 0]
                    // and one registered list at 5, the result is [R10, B5, R0].
                    if (receiverList.getPriority() >= rInfo.priority) {
                        infos.add(i, ibinder);
                        i += 1;
                        infosCount += 1;
                        ibinder = null;
                        ibindersIndex += 1;
                        rInfo = null;
                        receiverList = null;
                        continue;
                    }
                    i += 1;
                    rInfo = null;
                }
                // Registered receivers ranked below every manifest receiver are appended at the
                // end.
                while (ibindersIndex < ibindersCount) {
                    infos.add(ibinders.get(ibindersIndex++));
                }
            }
        } else {
            // With no manifest receivers, the ordered record uses the registered binders, which
            // may be null after the parallel hand-off.
            infos = ibinders;
        }
        // A record with no receivers is still queued when there is a result receiver, so that
        // receiver gets the final result.
        if ((infos != null && infos.size() > 0) || resultTo != null) {
            BroadcastRecord r = new BroadcastRecord(callerSlot, intent, type, infos, resultTo, resultCode, resultData,
                    resultExtras, requiredPermissions, serialized, userId);
            orderedBroadcasts.add(r);
            scheduleDispatch();
        }
        return true;
    }

    @Override
    public void setResult(IBinder to, int resultCode, String resultData, Bundle resultExtras, boolean abortBroadcast) {
        synchronized (this) {
            if (orderedBroadcasts.size() <= 0)
                return;
            BroadcastRecord r = orderedBroadcasts.get(0);
            boolean doNext = false;
            // Only the receiver holding the head broadcast can report a result. Calls with any
            // other token are ignored.
            if (r != null && r.currentToken == to) {
                r.setResult(resultCode, resultData, resultExtras, abortBroadcast);
                doNext = true;
            }
            if (!doNext)
                return;
        }
        // The next receiver is dispatched at once on the calling thread. dispatchScheduled is left
        // alone because no message was consumed.
        dispatchBroadcasts(false);
    }

    @Override
    public Intent registerReceiver(int callerUid, IIntentReceiver receiver, IntentFilter filter, String permission,
                                   int userId) {
        synchronized (this) {
            synchronized (lock) {
                // The caller's first argument is looked up as a slot, and an unclaimed slot gets
                // null with nothing registered.
                ProcessRecord process = processesBySlot.get(callerUid);
                if (process == null)
                    return null;
                IBinder ibinder = receiver.asBinder();
                ReceiverList receiverList = receiverLists.get(ibinder);
                // One ReceiverList per receiver binder, linked to its death so a dead receiver
                // unregisters itself. Its priority comes from the first filter registered and
                // stays fixed.
                if (receiverList == null) {
                    receiverList = new ReceiverList(process, receiver, filter);
                    try {
                        ibinder.linkToDeath(receiverList, 0);
                    } catch (RemoteException e) {
                        return null;
                    }
                    receiverList.linked = true;
                    receiverLists.put(ibinder, receiverList);
                }
                ReceiverFilter element = new ReceiverFilter(filter, process.appInfo.packageName, permission, ibinder,
                        userId);
                receiverList.add(element);
                receiverRegistry.addFilter(element);
            }
        }
        // Always returns null; no sticky intent is returned to the caller.
        return null;
    }

    @Override
    public void unregisterReceiver(IIntentReceiver receiver) {
        synchronized (this) {
            IBinder ibinder = receiver.asBinder();
            // Removing the list first makes pending deliveries treat the binder as unregistered
            // and skip it.
            ReceiverList receiverList = receiverLists.remove(ibinder);
            if (receiverList != null) {
                for (int i = receiverList.size() - 1; i >= 0; i--)
                    receiverRegistry.removeFilter(receiverList.get(i));
                // The linked flag stops a second unlink when binderDied has already run.
                if (receiverList.linked) {
                    receiverList.linked = false;
                    receiverList.receiver.asBinder().unlinkToDeath(receiverList, 0);
                }
            }
        }
    }

    /**
     * Callers hold `this`, and the flag is cleared by dispatchBroadcasts(true), so bursts of
     * broadcasts cost one handler message.
     */
    private void scheduleDispatch() {
        if (!dispatchScheduled) {
            handler.sendEmptyMessage(ServiceHandler.MSG_DISPATCH_BROADCASTS);
            dispatchScheduled = true;
        }
    }

    /**
     * Restarts the 8500 ms timer for the receiver now holding the head broadcast. If it fires,
     * resumeBroadcast treats that receiver as done with the result unchanged.
     */
    private void scheduleTimeout() {
        handler.removeMessages(ServiceHandler.MSG_TIMEOUT_BROADCAST);
        handler.sendEmptyMessageDelayed(ServiceHandler.MSG_TIMEOUT_BROADCAST, 8500);
    }

    /**
     * Drains the queues: all parallel records first, then ordered records until one receiver is
     * busy. When the head has no receivers left or was aborted, the final result goes to resultTo,
     * the record is popped, and the next record is tried.
     */
    private void dispatchBroadcasts(boolean scheduled) {
        synchronized (this) {
            if (scheduled)
                dispatchScheduled = false;
            if (parallelBroadcasts.size() > 0) {
                for (BroadcastRecord r : parallelBroadcasts)
                    r.deliverParallel();
                parallelBroadcasts.clear();
            }
            while (orderedBroadcasts.size() > 0) {
                BroadcastRecord r = orderedBroadcasts.get(0);
                // A receiver still holds the head, and setResult or the timeout will resume
                // dispatch.
                if (r.currentToken != null)
                    break;
                // deliverOrdered returns true both after a hand-off and after a failed one. A
                // failure already advanced the index and scheduled another dispatch.
                if (!r.aborted && r.deliverOrdered()) {
                    scheduleTimeout();
                    break;
                }
                if (r.receivers == null || r.receiverIndex >= r.receivers.size() || r.aborted) {
                    if (r.resultTo != null) {
                        try {
                            r.resultTo.performReceive(r.intent, r.resultCode, r.resultData, r.resultExtras, r.ordered,
                                    false, r.userId);
                        } catch (RemoteException e) {}
                        r.resultTo = null;
                    }
                    orderedBroadcasts.remove(0);
                    // The timer belongs to the popped broadcast, so it is cancelled before the
                    // next record starts.
                    handler.removeMessages(ServiceHandler.MSG_TIMEOUT_BROADCAST);
                }
            }
        }
    }

    /**
     * Runs on timeout. The head moves past its current receiver while keeping the current result
     * and abort state.
     */
    private void resumeBroadcast() {
        synchronized (this) {
            if (orderedBroadcasts.size() > 0) {
                BroadcastRecord r = orderedBroadcasts.get(0);
                r.setResult(r.resultCode, r.resultData, r.resultExtras, r.aborted);
                scheduleDispatch();
            }
        }
    }

    /**
     * One broadcast in progress. receivers mixes registered receiver binders (IBinder) and
     * manifest receivers (ResolveInfo), ordered by priority for serialized delivery.
     */
    class BroadcastRecord extends Binder {
        final Intent intent;
        final boolean ordered;
        final int userId;
        final int callerSlot;
        final String resolvedType;
        final String[] requiredPermissions;
        final List<?> receivers;
        int resultCode;
        String resultData;
        Bundle resultExtras;
        IIntentReceiver resultTo;
        /**
         * The binder of the receiver now handling the ordered broadcast, or null between
         * receivers. setResult compares incoming tokens against it.
         */
        IBinder currentToken;
        Object current;
        /**
         * Index of the receiver being handled or next in line; setResult, skips and failures each
         * advance it by one.
         */
        int receiverIndex = 0;
        boolean aborted;

        public BroadcastRecord(int callerSlot, Intent intent, String type, List<?> receivers, IIntentReceiver resultTo,
                               int resultCode, String resultData, Bundle resultExtras, String[] requiredPermissions,
                               boolean serialized, int userId) {
            this.intent = intent;
            this.userId = userId;
            this.callerSlot = callerSlot;
            this.ordered = serialized;
            this.resolvedType = type;
            this.requiredPermissions = requiredPermissions;
            this.receivers = receivers;
            this.resultTo = resultTo;
            this.resultCode = resultCode;
            this.resultData = resultData;
            this.resultExtras = resultExtras;
        }

        /**
         * Only registered binders get parallel delivery. A receiver whose delivery throws is
         * unregistered through binderDied.
         */
        public void deliverParallel() {
            if (receivers != null && receivers.size() > 0)
                for (Object receiver : receivers) {
                    if (receiver instanceof IBinder) {
                        IBinder ibinder = (IBinder) receiver;
                        ReceiverList receiverList = receiverLists.get(ibinder);
                        if (receiverList != null) {
                            try {
                                IntentReceiverCompat.dispatchReceive(receiverList.receiver, intent, resultCode,
                                        resultData, resultExtras, ordered, false, userId);
                            } catch (Throwable e) {
                                receiverList.binderDied();
                            }
                        }
                    }
                }
        }

        /**
         * Hands the broadcast to the next reachable receiver starting at receiverIndex.
         * Unregistered binders, inaccessible packages and processes with no appThread are skipped.
         * It returns true once a receiver is tried and false when the list runs out.
         */
        public boolean deliverOrdered() {
            if (receivers != null)
                while (receiverIndex < receivers.size()) {
                    this.current = receivers.get(receiverIndex);
                    if (this.current instanceof IBinder) {
                        IBinder ibinder = (IBinder) this.current;
                        ReceiverList receiverList = receiverLists.get(ibinder);
                        if (receiverList == null) {
                            receiverIndex++;
                            continue;
                        }
                        try {
                            IntentReceiverCompat.dispatchReceive(receiverList.receiver, intent, resultCode, resultData,
                                    resultExtras, ordered, false, userId);
                            currentToken = ibinder;
                        } catch (Throwable e) {
                            receiverList.binderDied();
                            currentToken = null;
                            scheduleDispatch();
                            receiverIndex++;
                        }
                        return true;
                    } else if (this.current instanceof ResolveInfo) {
                        ActivityInfo activityInfo = ((ResolveInfo) this.current).activityInfo;
                        if (!VirtualPackageManager.isAccessible(activityInfo.packageName, userId)) {
                            receiverIndex++;
                            continue;
                        }
                        int uid = activityInfo.applicationInfo.uid;
                        ProcessRecord processRecord = findProcessRecord(activityInfo.processName, uid);
                        // A manifest receiver whose process is not running gets one started; a
                        // process that has not attached yet has no appThread and is skipped.
                        if (processRecord == null)
                            processRecord = obtainProcessRecord(activityInfo.processName, VirtualUids.toUserId(uid),
                                    activityInfo.packageName);
                        if (processRecord == null || processRecord.appThread == null) {
                            receiverIndex++;
                            continue;
                        }
                        try {
                            // The shared intent gets this receiver's component, overwriting the
                            // component set for the previous manifest receiver.
                            intent.setComponent(ActivityInfoUtils.getComponentName(activityInfo));
                            processRecord.client.scheduleReceiver(intent, activityInfo, resultCode, resultData,
                                    resultExtras, ordered, userId);
                            currentToken = processRecord.client.asBinder();
                        } catch (Throwable e) {
                            // A process that fails the call is dropped, and dispatch moves to the
                            // next receiver through a fresh dispatch message.
                            removeProcessRecord(processRecord);
                            currentToken = null;
                            scheduleDispatch();
                            receiverIndex++;
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            return false;
        }

        /**
         * Ends the current receiver's turn: it clears the token, advances the index and stores the
         * result that later receivers and resultTo see.
         */
        public void setResult(int resultCode, String resultData, Bundle resultExtras, boolean abortBroadcast) {
            currentToken = null;
            current = null;
            receiverIndex++;
            this.resultCode = resultCode;
            this.resultData = resultData;
            this.resultExtras = resultExtras;
            // Aborting takes effect only for ordered broadcasts without FLAG_RECEIVER_NO_ABORT.
            // Otherwise aborted is forced to false.
            this.aborted = ordered &&
                    (intent.getFlags() & Intent.FLAG_RECEIVER_NO_ABORT) == 0 ? abortBroadcast : false;
        }
    }

    /**
     * The filters of one receiver binder, which also act as its death recipient. Identity equals
     * and hashCode keep two lists with equal filters distinct.
     */
    class ReceiverList extends ArrayList<ReceiverFilter> implements IBinder.DeathRecipient {
        public final IIntentReceiver receiver;
        public final ProcessRecord process;
        public final int priority;
        boolean linked = false;

        ReceiverList(ProcessRecord process, IIntentReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.process = process;
            priority = filter.getPriority();
        }

        @Override
        public boolean equals(Object o) {
            return this == o;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(this);
        }

        @Override
        public void binderDied() {
            // The linked flag makes this run at most once, whether it is called by a real binder
            // death or after a failed delivery.
            if (linked) {
                linked = false;
                receiver.asBinder().unlinkToDeath(this, 0);
                unregisterReceiver(receiver);
            }
        }

        public int getPriority() {
            return priority;
        }
    }

    /**
     * Copies the caller's filter and adds its owner. The uid field holds the user id given at
     * registration, which newResult matches against.
     */
    class ReceiverFilter extends IntentFilter {
        final String permission;
        final String packageName;
        public final IBinder binder;
        final int uid;

        ReceiverFilter(IntentFilter intentFilter, String packageName, String permission, IBinder binder, int uid) {
            super(intentFilter);
            this.packageName = packageName;
            this.permission = permission;
            this.uid = uid;
            this.binder = binder;
        }
    }

    /**
     * Runs on the "MA-VAM" thread, so scheduled dispatches and timeouts are serialized with the
     * other posted work.
     */
    class ServiceHandler extends Handler {
        public static final int MSG_DISPATCH_BROADCASTS = 0x1;
        public static final int MSG_TIMEOUT_BROADCAST = 0x2;

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DISPATCH_BROADCASTS:
                    dispatchBroadcasts(true);
                    break;
                case MSG_TIMEOUT_BROADCAST:
                    resumeBroadcast();
                    break;
            }
        }
    }
}
