/*
 * Builds JSON event payloads about app-lock use and sends each one through EventReporter2.report
 * under a short event name. reportLockedApps reads locked-app records from AppLocksDbHelper and
 * reports their package names as an array. reportLockType reports the lock type stored in
 * AppLocksConfig.
 */
package com.baidu.multiaccount.applocks.utils;

import android.content.Context;

import com.baidu.multiaccount.applocks.db.AppLocksDbHelper;
import com.baidu.multiaccount.applocks.models.LockedAppInfo;

import java.util.List;

import app.net.EventReporter2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLocksReport {
    
    private static final String TAG = "AL_Report";
    
    private static final boolean DEBUG = false;
    
    public static void reportLockedApps(Context context) {
        
        List<LockedAppInfo> lockedApps = AppLocksDbHelper.getLockedApps(context);
        
        JSONArray jsonArray = null;
        
        try {
            jsonArray = new JSONArray();
            
            for (LockedAppInfo lockedApp : lockedApps) {
                if (!lockedApp.isLocked())
                    break;
                
                JSONObject item = new JSONObject();
                item.put("pkg_name", lockedApp.getPkgName());
                
                jsonArray.put(item);
            }
            
            // Payload shape is {"locked_apps": [{"pkg_name": ...}, ...]}; when no entry qualifies,
            // the array is empty and the event is still sent.
            JSONObject report = new JSONObject();
            report.put("locked_apps", jsonArray);
            
            EventReporter2.report("al_la", report);
        } catch (JSONException e) {
        }
    }
    
    
    public static void reportLockType(Context context) {

        JSONObject report = null;

        try {

            report = new JSONObject();
            // Sends the raw int constant, for example 1 for LOCK_TYPE_COMMON_MODE or 2 for
            // LOCK_TYPE_SAFE_MODE, and 1 when no type was ever stored.
            report.put("lock_type", AppLocksConfig.getLockType(context));

            EventReporter2.report("al_lt", report);
        } catch (JSONException e) {
        }
    }
}
