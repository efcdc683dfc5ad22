/*
 * Intercepts a clone's notification calls. Posting asks NotificationProxy whether the package may
 * post and records the notification under a key built from the package, tag and current virtual
 * user. If the package's preference flag is set, the notification is broadcast through
 * NotificationBroadcaster. Otherwise the hook rewrites the package and tag and posts it to the
 * system as the host. Cancels are handled by NotificationProxy and never forwarded from here.
 * Channel calls have the host package put in their package slots.
 */
package app.hook;

import android.app.Notification;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

import app.net.BitmapUtils;

/**
 * Wraps the notification service binder. A clone's notification is posted as the host's under a
 * key of its package (NotificationProxy.buildKey), once the engine's notification service let it
 * and unless notification storage keeps it instead; its channels are the host's.
 */
public class NotificationManagerHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new NotificationManagerHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        return NotificationManagerStub.asInterface.call(baseBinder);
    }

    class NotificationManagerHandler extends HookInvocationHandler {

        private NotificationManagerHandler() {}

        @Override
        public IBinder asBinder(Method method, Object... args) {
            return NotificationManagerHook.this;
        }

        public Object enqueueNotificationWithTag(Method method, Object... args) {
            String packageName = (String) args[0];
            // Arguments by position: 0 is the package, 2 the tag, 3 the id and 4 the notification;
            // args[1] is overwritten with the host package before posting.
            int id = (int) args[3];
            Notification notification = (Notification) args[4];
            int userId = VirtualUids.getCurrentUserId();
            // The key takes the place of the tag when posting. Two clones, or two users, that post
            // with the same tag and id then stay apart under the host's package.
            String key = NotificationProxy.buildKey(packageName, (String) args[2], userId);
            // If the package is not allowed, the || stops before checkAndRecord, so nothing is
            // recorded; either way 0 is returned and nothing is posted.
            if (!NotificationProxy.isNotificationAllowed(id, notification, packageName)
                    || !NotificationProxy.checkAndRecord(id, key, packageName, userId)) {
                return 0;
            }
            // checkAndRecord has already recorded this notification, so the broadcast path leaves
            // a record just as posting does.
            if (NotificationSettings.readPreferenceFlag(context, packageName)) {
                NotificationBroadcaster.sendNotificationBroadcast(context, id, key, packageName, notification);
                return 0;
            }
            Icon icon = notification.getSmallIcon();
            // Only a resource icon from the clone's own package is converted; bitmap icons and
            // resources of other packages are posted as they are.
            if (icon != null && icon.getType() == Icon.TYPE_RESOURCE && packageName.equals(icon.getResPackage())) {
                // The host has no such resource: the clone's icon goes as a bitmap.
                Drawable drawable = icon.loadDrawable(context);
                if (drawable != null) {
                    // When the drawable cannot be loaded, the original icon is left in place.
                    notification.setSmallIcon(Icon.createWithBitmap(BitmapUtils.toBitmap(drawable)));
                }
            }
            args[0] = args[1] = getHostPackageName();
            // Posting under the key as tag is what lets the cancel calls find this notification
            // again by key and id.
            args[2] = key;
            return invokeOriginal(method, args);
        }

        public Object cancelNotificationWithTag(Method method, Object... args) {
            String packageName = (String) args[0];
            int userId = VirtualUids.getCurrentUserId();
            // The key is built the same way as when posting, from the package, tag and current
            // user, so a cancel matches the notification that was posted.
            NotificationProxy.cancelNotification(packageName, NotificationProxy.buildKey(packageName, (String) args[2], userId),
                    (int) args[3], userId);
            return 0;
        }

        public Object cancelAllNotifications(Method method, Object... args) {
            // Cancels all notifications recorded for this package under the current virtual user.
            NotificationProxy.cancelNotification((String) args[0], VirtualUids.getCurrentUserId());
            return 0;
        }

        public Object areNotificationsEnabled(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object createNotificationChannels(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object createNotificationChannelGroups(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object deleteNotificationChannel(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object getNotificationChannels(Method method, Object... args) {
            // This call carries the package at slots 0 and 1; getNotificationChannel below uses
            // slots 0 and 2, so the positions differ by call.
            args[0] = args[1] = getHostPackageName();
            return invokeOriginal(method, args);
        }

        public Object getNotificationChannel(Method method, Object... args) {
            args[0] = args[2] = getHostPackageName();
            return invokeOriginal(method, args);
        }
    }

    static class NotificationManagerStub {
        static final Class<?> TYPE = ClassLookup.resolve(NotificationManagerStub.class, "android.app.INotificationManager$Stub");

        @ParamTypes(IBinder.class)
        static StaticMethodRef<IInterface> asInterface;
    }
}
