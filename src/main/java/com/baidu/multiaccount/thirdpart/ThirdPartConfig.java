/*
 * Stores per-SDK on/off flags for push initialization in a private preferences file, with one
 * boolean key per push library plus a one-time force-open marker. Every getter defaults to true
 * when its key was never written, so a fresh install starts every channel and still has the
 * force-open step pending. ThirdPartyUtils reads these flags to decide whether to start or stop
 * each SDK.
 */
package com.baidu.multiaccount.thirdpart;

import android.content.Context;

import com.baidu.multiaccount.utils.SharedPrefsManager;

/**
 * @Description: 推送相关配置管理类
 */
public class ThirdPartConfig {

    public static final String LOG_TAG = "ThirdPartConfig";

    /**
     * All flags share this one file. The key strings are built by concatenation and must keep the
     * same value, or stored choices stop being found and the defaults of true return.
     */
    private static final String PREFS_FILE = "com.baidu.multiaccount_preferences" + "th_con";
    public static final String PREFS_KEY_TECHAIN_CONFIG = "th" + "_con";
    public static final String PREFS_KEY_BAIDUPUSH_CONFIG = "bd" + "_con";
    public static final String PREFS_KEY_UMENG_CONFIG = "um" + "_con";
    public static final String PREFS_KEY_TPUSH_CONFIG = "tp" + "_con";

    public static void setTechainConfig(Context context, boolean shouldInit) {
        SharedPrefsManager.putBoolean(context, PREFS_FILE, PREFS_KEY_TECHAIN_CONFIG, shouldInit);
    }

    public static boolean isTechainShouldInit(Context context) {
        // don't disable th by default
        return SharedPrefsManager.getBoolean(context, PREFS_FILE, PREFS_KEY_TECHAIN_CONFIG, true);
    }

    public static void setBaiduPushConfig(Context context, boolean shouldInit) {
        SharedPrefsManager.putBoolean(context, PREFS_FILE, PREFS_KEY_BAIDUPUSH_CONFIG, shouldInit);
    }

    public static boolean isBaiduPushShouldInit(Context context) {
        // don't disable baidu push by default
        return SharedPrefsManager.getBoolean(context, PREFS_FILE, PREFS_KEY_BAIDUPUSH_CONFIG, true);
    }


    // 强制设定推送开关的标记
    public static final String PREFS_KEY_PUSH_FORCE_OPEN = "pu" + "_for_op_174";

    /**
     * The argument is stored as the pending marker, so passing false records that the forced open
     * is done. forceOpenPush does this before it sets the two channel flags.
     */
    public static void setPushForceOpen(Context context, boolean shouldInit) {
        SharedPrefsManager.putBoolean(context, PREFS_FILE, PREFS_KEY_PUSH_FORCE_OPEN, shouldInit);
    }

    public static boolean isPushForceOpen(Context context) {
        // force open is pending by default
        return SharedPrefsManager.getBoolean(context, PREFS_FILE, PREFS_KEY_PUSH_FORCE_OPEN, true);
    }


    public static boolean isUmengShouldInit(Context context) {
        // don't disable umeng by default
        return SharedPrefsManager.getBoolean(context, PREFS_FILE, PREFS_KEY_UMENG_CONFIG, true);
    }

    public static void setUmengConfig(Context context, boolean shouldInit) {
        SharedPrefsManager.putBoolean(context, PREFS_FILE, PREFS_KEY_UMENG_CONFIG, shouldInit);
    }

    // tpush
    public static boolean isTpushShouldInit(Context context) {
        // don't disable TPUSH by default
        return SharedPrefsManager.getBoolean(context, PREFS_FILE, PREFS_KEY_TPUSH_CONFIG, true);
    }

    public static void setTpushConfig(Context context, boolean shouldInit) {
        SharedPrefsManager.putBoolean(context, PREFS_FILE, PREFS_KEY_TPUSH_CONFIG, shouldInit);
    }

}
