package com.baidu.multiaccount.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.net.AppContextHolder;

/**
 * The context argument is never used: every method reads AppContextHolder.get(), so preferences
 * always resolve against that context. Each file is opened with MODE_PRIVATE, private to this app.
 */
public class SharedPrefsManager {
    private static final String TAG = "SharedPrefsManager";
    private static final boolean DEBUG = false;


    /**
     * Set SharedPreferences Integer preferences
     *
     * @param spName name of the sp file
     * @param key name of the sharedPreference
     * @param value value of the sharedPreference
     */
    public static void putInt(Context context, String spName, String key, int value) {
        // A null or empty key makes every write a silent no-op. apply() updates memory at once and
        // writes to disk in the background, reporting no failure.
        if (!TextUtils.isEmpty(key)) {
            AppContextHolder.get().
                getSharedPreferences(spName, Context.MODE_PRIVATE)
                .edit()
                .putInt(key, value)
                .apply();
        }
    }

    /**
     * Set SharedPreferences Long preferences
     *
     * @param spName name of the sp file
     * @param key name of the sharedPreference
     * @param value value of the sharedPreference
     */
    public static void putLong(Context context, String spName, String key, long value) {
        if (!TextUtils.isEmpty(key)) {
            AppContextHolder.get().
                getSharedPreferences(spName, Context.MODE_PRIVATE)
                .edit()
                .putLong(key, value)
                .apply();
        }
    }

    /**
     * Set SharedPreferences String preferences
     *
     * @param spName name of the sp file
     * @param key name of the sharedPreference
     * @param value value of the sharedPreference
     */
    public static void putString(Context context, String spName, String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            AppContextHolder.get().
                getSharedPreferences(spName, Context.MODE_PRIVATE)
                .edit()
                .putString(key, value)
                .apply();
        }
    }

    /**
     * Set SharedPreferences boolean preferences
     *
     * @param spName name of the sp file
     * @param key name of the sharedPreference
     * @param value value of the sharedPreference
     */
    public static void putBoolean(Context context, String spName, String key, boolean value) {
        if (!TextUtils.isEmpty(key)) {
            AppContextHolder.get().
                getSharedPreferences(spName, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(key, value)
                .apply();
        }
    }

    /**
     * Set SharedPreferences float preferences
     *
     * @param spName name of the sp file
     * @param key name of the sharedPreference
     * @param value value of the sharedPreference
     */
    public static void putFloat(Context context, String spName, String key, float value) {
        if (!TextUtils.isEmpty(key)) {
            AppContextHolder.get().
                getSharedPreferences(spName, Context.MODE_PRIVATE)
                .edit()
                .putFloat(key, value)
                .apply();
        }
    }

    /**
     * Get SharedPreferences Integer preferences
     *
     * @param spName name of the sp file
     * @param key name of the sharedPreference
     * @param defValue default value of the sharedPreference if not found
     * @return value of the sharedPreference
     */
    public static int getInt(Context context, String spName, String key, int defValue) {
        // A null or empty key returns defValue without opening the file.
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences pref =
                AppContextHolder.get().getSharedPreferences(spName, Context.MODE_PRIVATE);
            // The getters throw ClassCastException if the key holds a different type, for example
            // a value stored with putLong but read with getInt.
            return pref.getInt(key, defValue);
        }
        return defValue;
    }

    /**
     * Get SharedPreferences Long preferences
     *
     * @param spName name of the sp file
     * @param key name of the sharedPreference
     * @param defValue default value of the sharedPreference if not found
     * @return value of the sharedPreference
     */
    public static long getLong(Context context, String spName, String key, long defValue) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences pref =
                AppContextHolder.get().getSharedPreferences(spName, Context.MODE_PRIVATE);
            return pref.getLong(key, defValue);
        }
        return defValue;
    }

    /**
     * Get SharedPreferences String preferences
     *
     * @param spName name of the sp file
     * @param key name of the sharedPreference
     * @param defValue default value of the sharedPreference if not found
     * @return value of the sharedPreference
     */
    public static String getString(Context context, String spName, String key,
            String defValue) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences pref =
                AppContextHolder.get().getSharedPreferences(spName, Context.MODE_PRIVATE);
            // defValue may be null. It is returned as given when the key is absent.
            return pref.getString(key, defValue);
        }
        return defValue;
    }

    /**
     * Get SharedPreferences boolean preferences
     *
     * @param spName name of the sp file
     * @param key name of the sharedPreference
     * @param defValue default value of the sharedPreference if not found
     * @return value of the sharedPreference
     */
    public static boolean getBoolean(Context context, String spName, String key,
            boolean defValue) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences pref =
                AppContextHolder.get().getSharedPreferences(spName, Context.MODE_PRIVATE);
            return pref.getBoolean(key, defValue);
        }
        return defValue;
    }

    /**
     * Get SharedPreferences float preferences
     *
     * @param spName name of the sp file
     * @param key name of the sharedPreference
     * @param defValue default value of the sharedPreference if not found
     * @return value of the sharedPreference
     */
    public static float getFloat(Context context, String spName, String key,
            float defValue) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences pref =
                AppContextHolder.get().getSharedPreferences(spName, Context.MODE_PRIVATE);
            return pref.getFloat(key, defValue);
        }
        return defValue;
    }

    /**
     * Query SharedPreferences contains preferences
     *
     * @param spName name of the sp file
     * @param key name of the sharedPreference
     * @return whether the sharedPreference exists
     */
    public static boolean contains(Context context, String spName, String key) {
        // Unlike the other methods, the key goes to SharedPreferences without the empty-key check.
        SharedPreferences pref =
            AppContextHolder.get().getSharedPreferences(spName, Context.MODE_PRIVATE);
        return pref.contains(key);
    }

    /**
     * Remove SharedPreferences preference
     *
     * @param spName name of the sp file
     * @param key name of the sharedPreference
     */
    public static void remove(Context context, String spName, String key) {
        // Removing a key that is not present changes nothing.
        if (!TextUtils.isEmpty(key)) {
            AppContextHolder.get().
                getSharedPreferences(spName, Context.MODE_PRIVATE)
                .edit()
                .remove(key)
                .apply();
        }
    }

    /**
     * Clear SharedPreferences preferences
     *
     * @param spName name of the sp file
     */
    public static void clear(Context context, String spName) {
        // Removes every key in the spName file, not just the ones written through this class. The
        // write is asynchronous, like apply() elsewhere.
        AppContextHolder.get().
            getSharedPreferences(spName, Context.MODE_PRIVATE)
            .edit()
            .clear()
            .apply();
    }

}
