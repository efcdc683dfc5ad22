/*
 * Builds report events as JSON, hands them to the Techain Report service, and keeps per-channel
 * last-report timestamps in a private preferences file. Each event pairs a fixed common section
 * (the current time, the Techain app key, fixed flags and the log id) with a module section copied
 * from the caller's map. reportPushInit and reportPushSwitch send their event and then store the
 * current time under the jp key. TechainPushReceiver reads and writes the ta key to limit
 * connection reports to one a day.
 */
package com.baidu.multiaccount.thirdpart;

import android.content.Context;

import com.baidu.multiaccount.utils.Constants;
import com.baidu.multiaccount.utils.SharedPrefsManager;
import com.baidu.techain.rp.Report;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description: techain推送之数据上报
 */
public class TechainReportUtils {

    private static final String TAG = "TechainReportUtils";
    private static final boolean DEBUG = false;

    static final String KEY_BAIDU_PUSH_BINDED = "0";
    /**
     * KEY_TYPE and KEY_CONTENT are used as keys of the module section. Every other constant used
     * in the code shown appears as the value stored under KEY_TYPE.
     */
    public static final String KEY_TYPE = "0";
    static final String KEY_BAIDU_PUSH_CONTENT = "1";
    public static final String KEY_CONTENT = "1";
    static final String KEY_CHANNELID = "2";
    public static final String KEY_BAIDU_PUSH_INIT = "101";
    static final String KEY_TECHAIN_BINDED = "6";
    static final String KEY_TECHAIN_CONTENT = "7";
    static final String KEY_UMENG_BINDED = "8";
    public static final String KEY_UMENG_CONTENT= "9";
    static final String KEY_XINGE_BINDED = "10";
    static final String KEY_XINGE_CONTENT = "11";
    public static final String KEY_TECHAIN_INIT = "104";
    public static final String KEY_UMENG_INIT = "105";
    public static final String KEY_XINGE_INIT = "106";
    private static final String KEY_SWITCH_CHANGED = "201";

    private static final String LOGID = "1025115";

    /**
     * Any Throwable, whether from building the JSON or from the Report call, is caught and
     * printed. Callers therefore never see a failure, and a dropped event leaves no other trace.
     */
    public static void sendEventUDC(Context context, Map<String, Object> params) {
        try {
            JSONObject udcObj = new JSONObject();
            // udc params
            JSONObject commonObj = new JSONObject();
            // The common section's keys are numeric strings. Only the first value, the current
            // time, changes between calls.
            commonObj.put("0", System.currentTimeMillis());
            commonObj.put("1", "");
            commonObj.put("2", "");
            commonObj.put("3", Constants.TECHAIN_APPKEY);
            commonObj.put("4", 0);
            commonObj.put("5", 0);
            commonObj.put("6", 1);
            commonObj.put("7", 0);
            commonObj.put("8", "techain");
            commonObj.put("9", "3.1.9");
            commonObj.put("10", LOGID);
            udcObj.put("Common_section", commonObj);

            // module params
            if (params != null && params.size() > 0) {
                // A null or empty map still sends an event, with an empty module section.
                udcObj.put("Module_section", new JSONObject(params));
            } else {
                udcObj.put("Module_section", new JSONObject());
            }

            // The whole event is serialized and passed as one string, using the Report instance
            // fetched for this context on each call.
            Report.getInstance(context).s(udcObj.toString());

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // 推送初始化
    public static void reportPushInit(Context context, String type) {
        Map<String, Object> params = new HashMap<>();
        params.put(TechainReportUtils.KEY_TYPE, type);
        TechainReportUtils.sendEventUDC(context, params);
        // The time is stored even if the send failed, because sendEventUDC swallows its own
        // errors.
        TechainReportUtils.setLastJpushReportTime(context, System.currentTimeMillis());   // 记录上报时间
    }

    // 推送开关
    public static void reportPushSwitch(Context context, String state) {
        Map<String, Object> params = new HashMap<>();
        params.put(TechainReportUtils.KEY_TYPE, KEY_SWITCH_CHANGED);
        params.put(TechainReportUtils.KEY_CONTENT, state);
        TechainReportUtils.sendEventUDC(context, params);
        TechainReportUtils.setLastJpushReportTime(context, System.currentTimeMillis());   // 记录上报时间
    }

    /**
     * 记录上次上报的时间戳
     */
    private static final String PREFS_FILE = "com.baidu.multiaccount_preferences"+ "th_rp";
    private static final String PREFS_KEY_JPUSH_LAST_REPORT_TIME = "jp" + "_rp_ti";

    static long getLastJpushReportTime(Context context) {
        return SharedPrefsManager.getLong(context, PREFS_FILE, PREFS_KEY_JPUSH_LAST_REPORT_TIME, 0L);
    }

    static void setLastJpushReportTime(Context context, long time) {
        SharedPrefsManager.putLong(context, PREFS_FILE, PREFS_KEY_JPUSH_LAST_REPORT_TIME, time);
    }


    private static final String PREFS_KEY_GTPUSH_LAST_REPORT_TIME = "gt" + "_rp_ti";

    static long getLastGTpushReportTime(Context context) {
        return SharedPrefsManager.getLong(context, PREFS_FILE, PREFS_KEY_GTPUSH_LAST_REPORT_TIME, 0L);
    }

    static void setLastGTpushReportTime(Context context, long time) {
        SharedPrefsManager.putLong(context, PREFS_FILE, PREFS_KEY_GTPUSH_LAST_REPORT_TIME, time);
    }


    private static final String PREFS_KEY_TECHAIN_LAST_REPORT_TIME = "ta" + "_rp_ti";

    static long getLastTechainReportTime(Context context) {
        return SharedPrefsManager.getLong(context, PREFS_FILE, PREFS_KEY_TECHAIN_LAST_REPORT_TIME, 0L);
    }

    static void setLastTechainReportTime(Context context, long time) {
        SharedPrefsManager.putLong(context, PREFS_FILE, PREFS_KEY_TECHAIN_LAST_REPORT_TIME, time);
    }
}
