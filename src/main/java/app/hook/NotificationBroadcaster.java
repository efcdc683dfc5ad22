/*
 * Packs one posted notification into a Bundle and starts a service in the real host package with
 * it. sendNotificationBroadcast gets the list from buildNotificationBundles. That method stores
 * three JSON strings: identity and post data under "sbn", category, priority, time and ticker
 * under "no", and title and text under "noe". It adds the content PendingIntent when one exists.
 * The Intent names its target service by explicit package and class.
 */
package app.hook;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.baidu.multiaccount.engine.helper.MASDKHelper;
import com.baidu.multiaccount.notificationstorage.utils.NotifyConstant;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationBroadcaster {

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void sendNotificationBroadcast(Context context, int id
            , String tag, String pkg, Notification notification) {
        // A null notification sends nothing; so does an empty list, which buildNotificationBundles
        // returns only for a null notification.
        if (null != notification) {
            Intent intent = new Intent(NotifyConstant.ACTION_NOTI_MGR_SAVE_DATA);

            ArrayList<Bundle> bnds = buildNotificationBundles(context, id, tag, pkg, notification);
            if (null == bnds || bnds.isEmpty()) return;

            intent.putParcelableArrayListExtra(NotifyConstant.KEY_SBN, bnds);

            // Setting both package and class makes the Intent reach exactly one service, in the
            // package given by MASDKHelper.REAL_PACKAGE_NAME.
            final String CIS_CLS = "com.baidu.multiaccount.utils.CommonIntentService";
            intent.setClassName(MASDKHelper.REAL_PACKAGE_NAME, CIS_CLS);
            context.startService(intent);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static ArrayList<Bundle> buildNotificationBundles(Context context
            , int id, String tag, String pkg, Notification notification) {
        ArrayList<Bundle> bndList = new ArrayList<>();
        if (null != notification) {
            try {
                Bundle b = new Bundle();
                JSONObject o = new JSONObject();
                o.put("id", id);
                o.put("pkg", pkg);
                o.put("tag", tag);
                // postTime is taken from notification.when, so it carries the same value as "when"
                // in the "no" string.
                o.put("postTime", notification.when);
                o.put("is_clear", isClearable(notification));
                b.putString("sbn", o.toString());
                b.putString("no", buildNotificationInfo(notification));
                b.putString("noe", buildNotificationText(context, notification));
                if (notification.contentIntent != null)
                    b.putParcelable("cpi", notification.contentIntent);

                bndList.add(b);
            } catch (JSONException e) {
                throw new SecurityException("Cannot create notification information.");
            }

        }
        return bndList;
    }

    private static String buildNotificationInfo(Notification notification) throws JSONException {
        JSONObject notificationInfo = new JSONObject();
        // category needs Lollipop and priority needs Jelly Bean, so older devices get a JSON
        // object with only when and tickerText.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            notificationInfo.put("category", notification.category);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            notificationInfo.put("priority", notification.priority);
        notificationInfo.put("when", notification.when);
        notificationInfo.put("tickerText", notification.tickerText);
        return notificationInfo.toString();
    }

    private static String buildNotificationText(Context context, Notification notification) throws JSONException {
        JSONObject notificationText = new JSONObject();
        // Below KitKat the extras are never read, so the object stays empty there and the fallback
        // below always applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Bundle extras = notification.extras;
            if (extras.containsKey(Notification.EXTRA_TITLE)) {
                notificationText.put("title", extras.getCharSequence(Notification.EXTRA_TITLE));
            }

            if (extras.containsKey(Notification.EXTRA_TEXT)) {
                notificationText.put("text", extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        // Fall back to text extracted from the notification when no title or text was found
        if (!notificationText.has("title") && !notificationText.has("text")) {
            notificationText.put("text", NotificationTextHelper.buildText(notification, context, "\n"));
            // is_custom records which path filled "text": true when NotificationTextHelper
            // extracted it, false when it came from the title or text extras.
            notificationText.put("is_custom", true);
        } else {
            notificationText.put("is_custom", false);
        }
        return notificationText.toString();
    }


    /**
     * A notification counts as clearable only if neither FLAG_ONGOING_EVENT nor FLAG_NO_CLEAR is
     * set. For example, flags holding only FLAG_AUTO_CANCEL give true, while adding FLAG_NO_CLEAR
     * gives false.
     */
    private static boolean isClearable(Notification notification) {
        return (notification.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR)) == 0;
    }
}
