/*
 * Routes notification operations to a remote notification service and applies local rules before
 * they reach it. getService keeps a cached proxy and looks it up again when its binder is dead. A
 * lazily created NotificationHelper decides whether a notification from another package may be
 * shown, while the host's own package always passes. buildKey folds package and user into tags so
 * entries from different packages and users do not collide. Failures fall back to fixed answers:
 * isAllowed gives true, checkAndRecord gives false, getActiveNotifications gives an empty list,
 * and the void calls do nothing.
 */
package app.hook;

import android.annotation.TargetApi;
import android.app.Notification;
import android.os.Build;
import android.os.RemoteException;

import com.baidu.multiaccount.engine.helper.MASDKHelper;

import java.util.ArrayList;
import java.util.List;

import app.net.EventReporter2;
import app.net.RuntimeConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationProxy {
    /**
     * Cached remote proxy, replaced by getService when its binder is missing or fails a ping.
     */
    private static INotificationService sService;

    /**
     * volatile so the double-checked locking in getHelper never hands out a half-published helper.
     */
    private volatile static NotificationHelper sHelper;

    /**
     * Reuses the proxy while its binder responds; otherwise fetches a new one and caches it. The
     * result may be null, which every caller checks.
     */
    private static INotificationService getService(INotificationService service) {
        if (service == null || service.asBinder()==null||!service.asBinder().pingBinder()) {
            service = INotificationService.Stub.asInterface(RuntimeConfig.getServiceBinder(1, NotificationManagerService.SERVICE_NAME));
            sService = service;
        }
        return service;
    }

    /**
     * Double-checked locking: the unsynchronized read skips the lock once the helper exists, and
     * the second check inside the lock stops two threads from both assigning it.
     */
    private static NotificationHelper getHelper(){
        if(sHelper==null){
            synchronized (NotificationProxy.class){
                if(sHelper==null){
                    sHelper=NotificationHelper.getInstance();
                }
            }
        }
        return sHelper;
    }



    /**
     * The host's own package bypasses the helper and is always allowed; every other package is
     * judged by NotificationHelper.
     */
    public static boolean isNotificationAllowed(int id, Notification notification, String packageName){
        if(MASDKHelper.REAL_PACKAGE_NAME.equals(packageName)){
            return true;
        }
        NotificationHelper helper=getHelper();
        return helper.isNotificationAllowed(id, notification,packageName);
    }

    /**
     * Other packages get their own package and user folded into the key. For example, "p", null, 5
     * gives "p@5", and "p", "t", 5 gives "t:p@5". The host package returns the tag unchanged,
     * which may be null.
     */
    public static String buildKey(String pkg, String tag, int userId){
        if(!MASDKHelper.REAL_PACKAGE_NAME.equals(pkg)){
            String bundKey = pkg + "@" + userId;
            tag = tag==null?bundKey:tag+":"+bundKey;
        }
        return tag;
    }

    /**
     * Defaults to true when the service is unreachable or the call fails, so a missing service
     * never blocks a package's notifications.
     */
    public static boolean isAllowed(String pkg, int uid){
        INotificationService mServ=getService(sService);
        if(null!=mServ) {
            try {
                return mServ.isAllowed(pkg,uid);
            } catch (RemoteException e) {

            }
        }
        return true;
    }

    public static void setAllowed(String pkg,boolean allowed, int uid){
        INotificationService mServ=getService(sService);
        if(null!=mServ) {
            try {
                mServ.setAllowed(pkg,allowed,uid);
            } catch (RemoteException e) {

            }
        }
    }

    /**
     * The event is reported only when the service returns true. The package name is sent under the
     * "packageName" key. Failures return false.
     */
    public static boolean checkAndRecord(int id, String key, String packageName, int userId){
        // Only a true answer from the service triggers the "a_r_no" event; false, a missing
        // service or a RemoteException all return false without reporting.
        INotificationService mServ=getService(sService);
        if(null!=mServ) {
            try {
                if (mServ.checkAndRecord(id, key, packageName, userId)) {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("packageName", packageName);
                    } catch (JSONException e) {

                    }
                    EventReporter2.report("a_r_no", params);

                    return true;
                }

            } catch (RemoteException e) {

            }
        }
        return false;
    }
    public static void enqueueNotification(String pkg, String tag, int id, int userId){
        INotificationService mServ=getService(sService);
        if(null!=mServ) {
            try {
                mServ.enqueueNotification(pkg,tag,id,userId);
            } catch (RemoteException e) {

            }
        }
    }

    /**
     * This overload cancels by package and user alone; the four-argument form below targets one
     * notification by tag and id.
     */
    public static void cancelNotification(String pkg, int userId){
        INotificationService mServ=getService(sService);
        if(null!=mServ) {
            try {
                mServ.cancelNotification(pkg,userId);
            } catch (RemoteException e) {
            }
        }
    }

    public static void cancelNotification(String pkg, String tag, int id, int userId){
        INotificationService mServ=getService(sService);
        if(null!=mServ) {
            try {
                mServ.cancelNotification(pkg,tag,id,userId);
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * TargetApi only silences lint for API 23 calls; it adds no runtime version check.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static List getActiveNotifications(String pkg, int userId){
        INotificationService mServ=getService(sService);
        if(null!=mServ) {
            try {
                return mServ.getActiveNotifications(pkg,userId);
            } catch (RemoteException e) {
            }
        }
        // An untyped empty ArrayList is returned on any failure, so callers never receive null.
        return new ArrayList();
    }

}
