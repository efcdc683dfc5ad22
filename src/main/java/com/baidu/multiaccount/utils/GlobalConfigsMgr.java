/*
 * Each public getter and setter pairs one fixed key with its default, so callers never handle raw
 * key strings. Every access goes to SharedPrefsManager with PREFS_FILE. The private boolean and
 * int helpers fix the file name, while long values call SharedPrefsManager directly. Per-package
 * keys are built by appending the package name to a prefix. This class caches nothing and holds no
 * state of its own.
 */
package com.baidu.multiaccount.utils;

import android.content.Context;

/**
 * App-wide flags and counters, kept in one preferences file. Per-app values are keyed by
 * package name.
 */
public class GlobalConfigsMgr {
    /**
     * Any value already written under this name would no longer be read if the name changed.
     */
    private static final String PREFS_FILE = "global_configs";

    /**
     * The package name is appended to these prefixes; for example, install_time_ plus
     * com.example.app gives the key install_time_com.example.app.
     */
    private static final String KEY_INSTALL_TIME_PREFIX = "install_time_";
    private static final String KEY_UNREAD_COUNT_PREFIX = "unread_count_";
    /**
     * The key strings are what is stored, so changing one makes the getter fall back to its
     * default for existing users.
     */
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_WIZARD_RUN = "wizard_run";
    private static final String KEY_WIZARD_VERSION = "wizard_version";
    private static final String KEY_LAST_SPLASH_TIME = "last_splash_time";
    private static final String KEY_LAST_UPDATE_VERSION_CODE = "last_update_version_code";
    private static final String KEY_FEEDBACK_RESPONSE = "feedback_response";
    private static final String KEY_UPDATE_BUBBLE_LAST_VERSION_CODE = "update_bubble_last_vc";
    private static final String KEY_UPDATE_BUBBLE_SHOW_TIMES = "update_bubble_show_times";
    private static final String KEY_FIRST_LAUNCH_GUIDE_BUBBLE = "first_launch_guide_bubble";
    private static final String KEY_SHORTCUT_CARD_EXIST = "shortcut_card_exist";
    private static final String KEY_WEIXIN_QQ_CARD_EXIST = "weixin_qq_card_exist";
    private static final String KEY_SHORTCUT_CARD_AGAIN_ADAPT = "shortcut_card_again_adapt";
    private static final String KEY_SHORTCUT_CARD_AGAIN_NO_ADAPT = "shortcut_card_again_no_adapt";
    private static final String KEY_WEIXIN_QQ_CARD_AGAIN = "weixin_qq_card_again";
    private static final String KEY_CLICK_OPEN_PERMISSION = "click_open_permission";

    /**
     * The four helpers only supply PREFS_FILE; each default is chosen by the public method that
     * calls them.
     */
    private static boolean getBoolean(Context context, String key, boolean defValue) {
        return SharedPrefsManager.getBoolean(context, PREFS_FILE, key, defValue);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        SharedPrefsManager.putBoolean(context, PREFS_FILE, key, value);
    }

    private static int getInt(Context context, String key, int defValue) {
        return SharedPrefsManager.getInt(context, PREFS_FILE, key, defValue);
    }

    private static void putInt(Context context, String key, int value) {
        SharedPrefsManager.putInt(context, PREFS_FILE, key, value);
    }

    /**
     * Returns 0 when nothing was stored for pkg, so an absent time and a stored 0 look the same.
     */
    public static long getInstallTime(Context context, String pkg) {
        return SharedPrefsManager.getLong(context, PREFS_FILE, KEY_INSTALL_TIME_PREFIX + pkg, 0);
    }

    public static void setInstallTime(Context context, String pkg, long time) {
        SharedPrefsManager.putLong(context, PREFS_FILE, KEY_INSTALL_TIME_PREFIX + pkg, time);
    }

    /**
     * Defaults to 0. The count is stored as given, with no clamping of negative values.
     */
    public static int getUnreadCount(Context context, String pkg) {
        return getInt(context, KEY_UNREAD_COUNT_PREFIX + pkg, 0);
    }

    public static void setUnreadCount(Context context, String pkg, int count) {
        putInt(context, KEY_UNREAD_COUNT_PREFIX + pkg, count);
    }

    /**
     * Defaults to true, so a fresh install reads as a first launch until setFirstLaunch(false) is
     * stored.
     */
    public static boolean isFirstLaunch(Context context) {
        return getBoolean(context, KEY_FIRST_LAUNCH, true);
    }

    public static void setFirstLaunch(Context context, boolean firstLaunch) {
        putBoolean(context, KEY_FIRST_LAUNCH, firstLaunch);
    }

    public static boolean hasWizardRun(Context context) {
        return getBoolean(context, KEY_WIZARD_RUN, false);
    }

    /**
     * Only ever writes true; no method here clears the flag.
     */
    public static void setWizardRun(Context context) {
        putBoolean(context, KEY_WIZARD_RUN, true);
    }

    /**
     * The default comes from the caller, and a read writes nothing back.
     */
    public static int getWizardVersion(Context context, int defValue) {
        return getInt(context, KEY_WIZARD_VERSION, defValue);
    }

    public static void setWizardVersion(Context context, int version) {
        putInt(context, KEY_WIZARD_VERSION, version);
    }

    /**
     * Like getWizardVersion, the caller chooses the default and nothing is stored on read.
     */
    public static long getLastSplashTime(Context context, long defValue) {
        return SharedPrefsManager.getLong(context, PREFS_FILE, KEY_LAST_SPLASH_TIME, defValue);
    }

    public static void setLastSplashTime(Context context, long time) {
        SharedPrefsManager.putLong(context, PREFS_FILE, KEY_LAST_SPLASH_TIME, time);
    }

    /**
     * Reads 0 until a version code has been stored.
     */
    public static int getLastUpdateVersionCode(Context context) {
        return getInt(context, KEY_LAST_UPDATE_VERSION_CODE, 0);
    }

    public static void setLastUpdateVersionCode(Context context, int versionCode) {
        putInt(context, KEY_LAST_UPDATE_VERSION_CODE, versionCode);
    }

    public static boolean hasFeedbackResponse(Context context) {
        return getBoolean(context, KEY_FEEDBACK_RESPONSE, false);
    }

    public static void setFeedbackResponse(Context context, boolean hasResponse) {
        putBoolean(context, KEY_FEEDBACK_RESPONSE, hasResponse);
    }

    /**
     * Returns the caller's default until a version code is stored.
     */
    public static int getUpdateBubbleLastVersionCode(Context context, int defValue) {
        return getInt(context, KEY_UPDATE_BUBBLE_LAST_VERSION_CODE, defValue);
    }

    public static void setUpdateBubbleLastVersionCode(Context context, int versionCode) {
        putInt(context, KEY_UPDATE_BUBBLE_LAST_VERSION_CODE, versionCode);
    }

    /**
     * The count is replaced whole, never incremented here; it reads 0 until first set.
     */
    public static int getUpdateBubbleShowTimes(Context context) {
        return getInt(context, KEY_UPDATE_BUBBLE_SHOW_TIMES, 0);
    }

    public static void setUpdateBubbleShowTimes(Context context, int times) {
        putInt(context, KEY_UPDATE_BUBBLE_SHOW_TIMES, times);
    }

    /**
     * Defaults to true, so the guide bubble counts as pending until it is turned off.
     */
    public static boolean isFirstLaunchGuideBubble(Context context) {
        return getBoolean(context, KEY_FIRST_LAUNCH_GUIDE_BUBBLE, true);
    }

    public static void setFirstLaunchGuideBubble(Context context, boolean show) {
        putBoolean(context, KEY_FIRST_LAUNCH_GUIDE_BUBBLE, show);
    }

    /**
     * Both card-exists flags default to false until set.
     */
    public static boolean isShortcutCardExist(Context context) {
        return getBoolean(context, KEY_SHORTCUT_CARD_EXIST, false);
    }

    public static void setShortcutCardExist(Context context, boolean exist) {
        putBoolean(context, KEY_SHORTCUT_CARD_EXIST, exist);
    }

    public static boolean isWeixinQQCardExist(Context context) {
        return getBoolean(context, KEY_WEIXIN_QQ_CARD_EXIST, false);
    }

    public static void setWeixinQQCardExist(Context context, boolean exist) {
        putBoolean(context, KEY_WEIXIN_QQ_CARD_EXIST, exist);
    }

    /**
     * The three appear-again flags default to true, unlike the exists flags above them.
     */
    public static boolean isShortcutCardAppearAgainAdapt(Context context) {
        return getBoolean(context, KEY_SHORTCUT_CARD_AGAIN_ADAPT, true);
    }

    public static void setShortcutCardAppearAgainAdapt(Context context, boolean again) {
        putBoolean(context, KEY_SHORTCUT_CARD_AGAIN_ADAPT, again);
    }

    public static boolean isShortcutCardAppearAgainNoAdapt(Context context) {
        return getBoolean(context, KEY_SHORTCUT_CARD_AGAIN_NO_ADAPT, true);
    }

    public static void setShortcutCardAppearAgainNoAdapt(Context context, boolean again) {
        putBoolean(context, KEY_SHORTCUT_CARD_AGAIN_NO_ADAPT, again);
    }

    public static boolean isWeixinQQCardAppearAgain(Context context) {
        return getBoolean(context, KEY_WEIXIN_QQ_CARD_AGAIN, true);
    }

    public static void setWeixinQQCardAppearAgain(Context context, boolean again) {
        putBoolean(context, KEY_WEIXIN_QQ_CARD_AGAIN, again);
    }

    /**
     * Defaults to false until a click is recorded.
     */
    public static boolean isClickOpenPermission(Context context) {
        return getBoolean(context, KEY_CLICK_OPEN_PERMISSION, false);
    }

    public static void setClickOpenPermission(Context context, boolean clicked) {
        putBoolean(context, KEY_CLICK_OPEN_PERMISSION, clicked);
    }
}
