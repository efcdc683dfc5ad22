/*
 * Reads and writes the app-lock settings as key/value entries in one shared-preferences file
 * through SharedPrefsManager, with each setter paired with a getter on the same key. A getter
 * falls back to a default when its key was never written: false for the two flags, an empty string
 * for the password, question and answer, and LOCK_TYPE_COMMON_MODE for the lock type. Every method
 * is static and takes a Context, so the class keeps no state of its own and all callers see the
 * same stored values.
 */
package com.baidu.multiaccount.applocks.utils;

import android.content.Context;

import com.baidu.multiaccount.utils.SharedPrefsManager;

public class AppLocksConfig {
    
    public static final long COMMON_VIBORATE_TIME = 400;
    
    /**
     * All six keys below live in this one preferences file, which every SharedPrefsManager call in
     * this class is given.
     */
    private static final String PREFS_FILE = "applocks_prefs";

    private static final String PREFS_KEY_SET_PASSWORD_FINISH = "applocks_set_password_finish";
    private static final String PREFS_KEY_LOCK_PASSWORD = "applocks_lock_password";
    private static final String PREFS_KEY_LOCK_TYPE = "applocks_lock_type";
    private static final String PREFS_KEY_SAFE_QUESTION = "applocks_safe_question";
    private static final String PREFS_KEY_SAFE_QUESTION_ANSWER = "applocks_safe_question_answer";
    private static final String PREFS_KEY_HIDE_PASSWORD_TRACE = "applocks_hide_trace";
    
    /**
     * The two values stored under PREFS_KEY_LOCK_TYPE; getLockType returns LOCK_TYPE_COMMON_MODE
     * when nothing has been stored yet.
     */
    public static final int LOCK_TYPE_COMMON_MODE = 0x0001;
    public static final int LOCK_TYPE_SAFE_MODE = 0x0002;

    public static final int SAFE_QUESTION_MAX_LENGTH = 14;
    
    /**
     * 设置设置密码完成状态
     * 
     * @param context
     * @param finished
     */
    public static void setPasswordFinish(Context context, boolean finished) {
        SharedPrefsManager.putBoolean(context, PREFS_FILE, PREFS_KEY_SET_PASSWORD_FINISH, finished);
    }
    
    /**
     * 密码设置流程是否已经完成
     * 
     * @param context
     * @return
     */
    public static boolean isSetPasswordFinish(Context context) {
        // Defaults to false, so the setup flow counts as unfinished until
        // setPasswordFinish(context, true) has been called.
        return SharedPrefsManager.getBoolean(context, PREFS_FILE, PREFS_KEY_SET_PASSWORD_FINISH, false);
    }

    /**
     * 设置密码
     * 
     * @param context
     * @param password
     */
    public static void setLockPassword(Context context, String password) {
        // Stores the string exactly as given; checkGesturePassword in AppLocksUtils compares it
        // with encodeMD5Data of the entered gesture, so callers are expected to pass that encoded
        // form.
        SharedPrefsManager.putString(context, PREFS_FILE, PREFS_KEY_LOCK_PASSWORD, password);
    }

    /**
     * 获取密码
     * 
     * @param context
     * @return
     */
    public static String getLockPassword(Context context) {
        // Returns an empty string when unset, which checkGesturePassword treats as having no
        // password, so every check fails.
        return SharedPrefsManager.getString(context, PREFS_FILE, PREFS_KEY_LOCK_PASSWORD, "");
    }
    
    /**
     * 设置锁密类型
     * 
     * @param context
     * @param type
     */
    public static void setLockType(Context context, int type) {
        SharedPrefsManager.putInt(context, PREFS_FILE, PREFS_KEY_LOCK_TYPE, type);
    }

    /**
     * 获取锁密类型
     * 
     * @param context
     * @return
     */
    public static int getLockType(Context context) {
        // A value never written reads as LOCK_TYPE_COMMON_MODE (1), not 0.
        return SharedPrefsManager.getInt(context, PREFS_FILE, PREFS_KEY_LOCK_TYPE,
                LOCK_TYPE_COMMON_MODE);
    }
    
    /**
     * 设置安全问题
     * 
     * @param context
     * @param question
     */
    public static void setSafeQuestion(Context context, String question) {
        SharedPrefsManager.putString(context, PREFS_FILE, PREFS_KEY_SAFE_QUESTION, question);
    }
    
    /**
     * 获取安全问题
     * 
     * @param context
     * @return
     */
    public static String getSafeQuestion(Context context) {
        // An empty string means no question has been stored.
        return SharedPrefsManager.getString(context, PREFS_FILE, PREFS_KEY_SAFE_QUESTION, "");
    }
    
    /**
     * 设置安全问题的答案
     * 
     * @param context
     * @param answer
     */
    public static void setSafeQuestionAnswer(Context context, String answer) {
        SharedPrefsManager.putString(context, PREFS_FILE, PREFS_KEY_SAFE_QUESTION_ANSWER, answer);
    }
    
    /**
     * 获取安全问题的答案
     * 
     * @param context
     * @return
     */
    public static String getSafeQuestionAnswer(Context context) {
        // An empty string means no answer has been stored.
        return SharedPrefsManager.getString(context, PREFS_FILE, PREFS_KEY_SAFE_QUESTION_ANSWER, "");
    }
    
    /**
     * 是否隐藏密码轨迹
     * 
     * @param context
     * @return
     */
    public static boolean isHidePasswordTrace(Context context) {
        // Defaults to false, so the trace is shown until setHidePasswordTrace(context, true) is
        // called.
        return SharedPrefsManager.getBoolean(context, PREFS_FILE, PREFS_KEY_HIDE_PASSWORD_TRACE, false);
    }

    /**
     * 设置是否隐藏密码轨迹
     * 
     * @param context
     * @param hide
     */
    public static void setHidePasswordTrace(Context context, boolean hide) {
        SharedPrefsManager.putBoolean(context, PREFS_FILE, PREFS_KEY_HIDE_PASSWORD_TRACE, hide);
    }
}
