/*
 * Keeps two records in memory, each keyed by "userId/package": the packages barred from posting,
 * and the key and id pairs each package posted. All methods lock the service object.
 * checkAndRecord is the check made before a post. The cancel methods drop records and cancel on
 * this process's NotificationManager, using the key as tag together with the id.
 * getActiveNotifications matches the records against what the system still shows. Nothing is
 * saved, so both records start empty whenever a service object is created.
 */
package app.hook;

import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.net.AppContextHolder;

/**
 * The engine service "VNotification": which clones may post notifications, and the ones they
 * posted, which the engine core shows under their key and id.
 */
public class NotificationManagerService extends INotificationService.Stub {
    public static final String SERVICE_NAME = "VNotification";

    /**
     * Holds only the barred entries, so any package not listed is allowed.
     */
    private final HashSet<String> disallowed = new HashSet<String>();
    /**
     * The posted notifications, by "userId/package".
     */
    private final HashMap<String, ArrayList<Posted>> posted = new HashMap<String, ArrayList<Posted>>();

    @Override
    public synchronized boolean isAllowed(String packageName, int userId) {
        // Allowed by default; only setAllowed(false) bars a package.
        return !disallowed.contains(userId + "/" + packageName);
    }

    /**
     * A package that may no longer post loses the notifications it shows.
     */
    @Override
    public synchronized void setAllowed(String packageName, boolean allowed, int userId) {
        if (allowed) {
            disallowed.remove(userId + "/" + packageName);
        } else {
            disallowed.add(userId + "/" + packageName);
            // Barring a package also removes its whole record list and cancels each notification
            // in it.
            cancelNotification(packageName, userId);
        }
    }

    @Override
    public synchronized boolean checkAndRecord(int id, String key, String packageName, int userId) {
        if (!isAllowed(packageName, userId)) {
            return false;
        }
        // Both steps run under one lock hold, and the synchronized methods it calls re-enter it,
        // so no setAllowed can come between the check and the record.
        enqueueNotification(packageName, key, id, userId);
        return true;
    }

    @Override
    public synchronized void enqueueNotification(String packageName, String key, int id, int userId) {
        ArrayList<Posted> list = posted.get(userId + "/" + packageName);
        if (list == null) {
            list = new ArrayList<Posted>();
            posted.put(userId + "/" + packageName, list);
        }
        // A repost with the same key and id is recorded once, so the list does not grow.
        if (find(list, key, id) == null) {
            list.add(new Posted(key, id));
        }
    }

    @Override
    public synchronized void cancelNotification(String packageName, int userId) {
        ArrayList<Posted> list = posted.remove(userId + "/" + packageName);
        if (list != null) {
            for (Posted notification : list) {
                // Cancels with the key as tag, matching the hook posting with args[2] = key.
                getNotificationManager().cancel(notification.key, notification.id);
            }
        }
    }

    @Override
    public synchronized void cancelNotification(String packageName, String key, int id, int userId) {
        ArrayList<Posted> list = posted.get(userId + "/" + packageName);
        Posted notification = list != null ? find(list, key, id) : null;
        if (notification != null) {
            list.remove(notification);
        }
        // The system cancel runs even when no record matched.
        getNotificationManager().cancel(key, id);
    }

    /**
     * The package's notifications still shown.
     */
    @Override
    public synchronized List<StatusBarNotification> getActiveNotifications(String packageName, int userId) {
        ArrayList<StatusBarNotification> result = new ArrayList<StatusBarNotification>();
        ArrayList<Posted> list = posted.get(userId + "/" + packageName);
        if (list == null) {
            return result;
        }
        StatusBarNotification[] active = getNotificationManager().getActiveNotifications();
        for (Iterator<Posted> it = list.iterator(); it.hasNext(); ) {
            Posted notification = it.next();
            StatusBarNotification shown = null;
            for (StatusBarNotification sbn : active) {
                // Matches on id and tag; with no break, the last match in the array is kept.
                if (sbn.getId() == notification.id && TextUtils.equals(sbn.getTag(), notification.key)) {
                    shown = sbn;
                }
            }
            if (shown != null) {
                result.add(shown);
            } else {
                // Records the system no longer shows are dropped, so each query prunes the list.
                it.remove();
            }
        }
        return result;
    }

    private static NotificationManager getNotificationManager() {
        // The NotificationManager of the app-wide context can cancel only this process's own
        // notifications, which is the package the hook posts under.
        return (NotificationManager) AppContextHolder.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Posted find(List<Posted> list, String key, int id) {
        for (Posted notification : list) {
            // TextUtils.equals treats two null keys as equal.
            if (notification.id == id && TextUtils.equals(notification.key, key)) {
                return notification;
            }
        }
        return null;
    }

    private static class Posted {
        final String key;
        final int id;

        Posted(String key, int id) {
            this.key = key;
            this.id = id;
        }
    }
}
