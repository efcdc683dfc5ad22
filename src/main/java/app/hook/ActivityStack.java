package app.hook;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.baidu.multiaccount.engine.helper.MASDKHelper;

import java.util.ArrayList;

import app.net.AppContextHolder;
import ma.engine.StubIntentInfo;

/**
 * The activities and tasks of the clones. A clone activity is started as the stub activity of its
 * process's slot, which carries the real intent; the slot process reports each activity once it
 * is created, with the real task it runs in.
 */
public class ActivityStack {
    private static final String STUB_ACTIVITY = "com.baidu.multiaccount.stub.StubDialog$DialogSlot";
    /**
     * The launch flags a clone's intent passes on to its stub.
     */
    private static final int PASSED_FLAGS = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY
            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            | Intent.FLAG_ACTIVITY_NO_ANIMATION;

    private final VirtualActivityManager activityManager;
    private final ArrayList<ActivityEntry> activities = new ArrayList<ActivityEntry>();

    public ActivityStack(VirtualActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    /**
     * 0 when the stub was started, -1 when the activity cannot be resolved, its process cannot run
     * or the stub cannot be started.
     */
    public int startActivityRecord(int userId, Intent intent, ActivityInfo info, IBinder resultTo, Bundle options,
                                   String resultWho, int requestCode) {
        if (info == null) {
            info = VirtualPackageManager.getActivityInfo(intent, userId);
        }
        if (info == null) {
            return -1;
        }
        // The stub compares the process it runs with the one named here.
        info = new ActivityInfo(info);
        info.processName = ActivityInfoUtils.getProcessName(info);
        ProcessRecord process = activityManager.obtainProcessRecord(ActivityInfoUtils.getProcessName(info), userId,
                info.packageName);
        if (process == null) {
            return -1;
        }
        Intent stub = new Intent();
        stub.setClassName(MASDKHelper.REAL_PACKAGE_NAME, STUB_ACTIVITY + process.slot);
        stub.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | (intent.getFlags() & PASSED_FLAGS));
        if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
            stub.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        StubIntentInfo.putTo(stub, new Intent(intent).setComponent(ActivityInfoUtils.getComponentName(info)), info, userId);
        try {
            AppContextHolder.getContext().startActivity(stub, options);
        } catch (ActivityNotFoundException | SecurityException e) {
            return -1;
        }
        return 0;
    }

    /**
     * Started in order, so the last one ends on top; the first failure stops the rest.
     */
    public int startActivityRecords(int userId, Intent[] intents, ActivityInfo[] infos, String[] resolvedTypes,
                                    IBinder resultTo, Bundle options) {
        for (int i = 0; i < intents.length; i++) {
            int result = startActivityRecord(userId, intents[i], infos[i], resultTo, i == intents.length - 1 ? options : null,
                    null, -1);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    public synchronized void attachActivityRecord(ProcessRecord process, ComponentName caller, ComponentName component,
                                                 IBinder token, Intent intent, String affinity, int taskId,
                                                 int launchMode, int userId) {
        ActivityEntry entry = find(token);
        if (entry == null) {
            entry = new ActivityEntry();
            activities.add(entry);
        }
        entry.process = process;
        entry.caller = caller;
        entry.component = component;
        entry.token = token;
        entry.intent = intent;
        entry.taskId = taskId;
    }

    public synchronized void finishActivityRecord(IBinder token) {
        activities.remove(find(token));
    }

    public synchronized Object findActivityRecord(IBinder token) {
        return find(token);
    }

    /**
     * The clone activities of a real task, or null when it holds none.
     */
    public synchronized TaskInfo getTaskRecord(int taskId) {
        ActivityEntry base = null;
        ActivityEntry top = null;
        for (ActivityEntry entry : activities) {
            if (entry.taskId == taskId) {
                base = base == null ? entry : base;
                top = entry;
            }
        }
        return base != null ? new TaskInfo(top.component, base.component, base.intent) : null;
    }

    /**
     * The package of the activity that started the one of token.
     */
    public synchronized String getCallingPackage(IBinder token) {
        ActivityEntry entry = find(token);
        return entry != null && entry.caller != null ? entry.caller.getPackageName() : null;
    }

    /**
     * The component of the activity of token.
     */
    public synchronized ComponentName getActivityClassForToken(IBinder token) {
        ActivityEntry entry = find(token);
        return entry != null ? entry.component : null;
    }

    /**
     * The component of the activity that started the one of token.
     */
    public synchronized ComponentName getCallingActivity(IBinder token) {
        ActivityEntry entry = find(token);
        return entry != null ? entry.caller : null;
    }

    public synchronized String getPackageForToken(IBinder token) {
        ActivityEntry entry = find(token);
        return entry != null && entry.component != null ? entry.component.getPackageName() : null;
    }

    /**
     * Forgets the activities of a process that died or was killed.
     */
    public synchronized void removeProcessActivities(ProcessRecord process) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).process == process) {
                activities.remove(i);
            }
        }
    }

    private ActivityEntry find(IBinder token) {
        for (ActivityEntry entry : activities) {
            if (entry.token == token) {
                return entry;
            }
        }
        return null;
    }

    static class ActivityEntry {
        ProcessRecord process;
        ComponentName caller;
        ComponentName component;
        IBinder token;
        Intent intent;
        int taskId;
    }
}
