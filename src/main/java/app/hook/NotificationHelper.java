package app.hook;

import android.app.Notification;

/**
 * Which notifications of a clone the engine can show.
 */
public class NotificationHelper {
    private static final NotificationHelper sInstance = new NotificationHelper();

    public static NotificationHelper getInstance() {
        return sInstance;
    }

    /**
     * The system refuses a notification without a small icon, so one without is not posted.
     */
    public boolean isNotificationAllowed(int id, Notification notification, String packageName) {
        return notification != null && (notification.getSmallIcon() != null || notification.icon != 0);
    }
}
