package com.baidu.multiaccount.server;

import android.content.Context;

import com.baidu.multiaccount.utils.SharedPrefsManager;

/**
 * The app's own switches beside the push switches of ThirdPartConfig, and the switch state
 * NetSwitchMgr last reported.
 */
public class NetSwitchConfigs {

    private static final String PREFS_FILE = "com.baidu.multiaccount_preferences" + "net_sw";
    public static final String PREFS_KEY_PULL_NET_SWITCH = "pu" + "_net";
    private static final String PREFS_KEY_REPORTED_STATE = "rp" + "_st";

    public static void setPullNetSwitchState(Context context, boolean on) {
        SharedPrefsManager.putBoolean(context, PREFS_FILE, PREFS_KEY_PULL_NET_SWITCH, on);
    }

    /**
     * On until an available update turns it off.
     */
    public static boolean getPullNetSwitchState(Context context) {
        return SharedPrefsManager.getBoolean(context, PREFS_FILE, PREFS_KEY_PULL_NET_SWITCH, true);
    }

    static String getReportedState(Context context) {
        return SharedPrefsManager.getString(context, PREFS_FILE, PREFS_KEY_REPORTED_STATE, null);
    }

    static void setReportedState(Context context, String state) {
        SharedPrefsManager.putString(context, PREFS_FILE, PREFS_KEY_REPORTED_STATE, state);
    }
}
