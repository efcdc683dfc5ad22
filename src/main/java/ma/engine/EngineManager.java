package ma.engine;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Context;
import android.content.IIntentReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.UserHandle;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;

import java.util.HashMap;

import app.hook.ActivityManagerInterface;
import app.hook.ActivityThreadAccess;
import app.hook.BroadcastReceiverCompat;
import app.hook.SlotClient;
import app.net.RuntimeConfig;
import ma.net.ServiceBridge;

/**
 * The engine calls of a process: the start of a stub slot process and broadcasts to clones.
 */
public class EngineManager {

    private static ActivityManagerInterface getActivityManager(ServiceBridge bridge) {
        return ActivityManagerInterface.Stub.asInterface(bridge.getService(1, ActivityManagerInterface.SERVICE_NAME));
    }

    /**
     * Run by the init call of a slot's stub provider: the slot process ("&lt;pkg&gt;:pN") attaches its
     * client to the activity manager, which answers with the clone process the slot runs; that
     * answer becomes the startup config. Nothing happens in another process or once attached.
     */
    public static void startInnerMASDKStartUp(ServiceBridge bridge, Bundle startupConfig) {
        String processName = RuntimeConfig.getProcessName();
        if (startupConfig != null || !RuntimeConfig.isVirtualProcess()) {
            return;
        }
        int slot = Integer.parseInt(processName.substring(processName.lastIndexOf(":p") + 2));
        ActivityManagerInterface am = getActivityManager(bridge);
        if (am == null) {
            return;
        }
        try {
            Bundle extras = am.attachClient(slot, new ProcessClient(am));
            if (extras != null) {
                EngineEnvironment.getInstance().setStartupConfig(extras);
            }
        } catch (RemoteException ignored) {
        }
    }

    public static void broadcastIntent(int callerSlot, Intent intent, String resolvedType, IIntentReceiver resultTo,
                                       int resultCode, String resultData, Bundle resultExtras,
                                       String[] requiredPermissions, boolean serialized, int userId) {
        ActivityManagerInterface am = getActivityManager(RuntimeConfig.getServiceBridge());
        if (am != null) {
            try {
                am.sendBroadcast(callerSlot, intent, resolvedType, resultTo, resultCode, resultData, resultExtras,
                        requiredPermissions, serialized, userId);
            } catch (RemoteException ignored) {
            }
        }
    }

    /**
     * The class loader of the real package's code, which runs the clone's components.
     */
    private static ClassLoader getCodeLoader(Context context, String packageName) throws Exception {
        return context.createPackageContext(packageName,
                Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY).getClassLoader();
    }

    /**
     * The slot process as the activity manager sees it.
     */
    private static class ProcessClient extends SlotClient.Stub {
        private final ActivityManagerInterface am;
        private final HashMap<String, ContentProvider> providers = new HashMap<>();

        ProcessClient(ActivityManagerInterface am) {
            this.am = am;
        }

        @Override
        public IBinder getBinder() {
            IInterface thread = ActivityThreadAccess.getApplicationThread.call(ActivityThreadAccess.currentActivityThread.call());
            return thread != null ? thread.asBinder() : null;
        }

        /**
         * The clone provider installed in this process; on the first ask it is installed with the
         * code of the real package, as receivers are run, and kept.
         */
        @Override
        public IBinder acquireProvider(ProviderInfo info) {
            IInterface provider = ActivityThreadAccess.acquireExistingProvider.call(ActivityThreadAccess.currentActivityThread.call(),
                    EngineEnvironment.getInstance().getContext(), info.authority, Process.myUid() / UserHandle.PER_USER_RANGE, true);
            if (provider != null) {
                return provider.asBinder();
            }
            synchronized (providers) {
                ContentProvider installed = providers.get(info.authority);
                if (installed == null) {
                    try {
                        Context context = EngineEnvironment.getInstance().getContext();
                        installed = (ContentProvider) getCodeLoader(context, info.packageName).loadClass(info.name).newInstance();
                        installed.attachInfo(context, info);
                    } catch (Throwable e) {
                        return null;
                    }
                    providers.put(info.authority, installed);
                }
                return installed.getIContentProvider().asBinder();
            }
        }

        /**
         * Runs the clone's receiver on the main thread with the code of the real package; the broadcast
         * goes on with the receiver's result.
         */
        @Override
        public void scheduleReceiver(final Intent intent, final ActivityInfo info, final int resultCode,
                                     final String resultData, final Bundle resultExtras, final boolean ordered,
                                     final int userId) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    BroadcastReceiver.PendingResult result = null;
                    try {
                        Context context = EngineEnvironment.getInstance().getContext();
                        ClassLoader loader = getCodeLoader(context, info.packageName);
                        BroadcastReceiver receiver = (BroadcastReceiver) loader.loadClass(info.name).newInstance();
                        BroadcastReceiverCompat.setPendingResult(receiver, BroadcastReceiverCompat.newPendingResult(
                                resultCode, resultData, resultExtras, 0, ordered, false, asBinder(), userId, 0));
                        intent.setExtrasClassLoader(loader);
                        receiver.onReceive(context, intent);
                        result = BroadcastReceiverCompat.getPendingResult(receiver);
                    } catch (Throwable ignored) {
                    }
                    try {
                        if (result != null) {
                            am.setResult(asBinder(), result.getResultCode(), result.getResultData(),
                                    result.getResultExtras(false), result.getAbortBroadcast());
                        } else {
                            am.setResult(asBinder(), resultCode, resultData, resultExtras, false);
                        }
                    } catch (RemoteException ignored) {
                    }
                }
            });
        }
    }
}
