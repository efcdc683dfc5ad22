package app.net;

import android.content.Intent;
import android.os.Bundle;

/**
 * Extra readers that give the default for a null intent or extras that cannot be unparcelled
 * (BadParcelableException, ClassNotFound and the like).
 */
public class IntentExtras {
    private final Intent intent;

    private IntentExtras(Intent intent) {
        this.intent = intent;
    }

    public static IntentExtras from(Intent intent) {
        return new IntentExtras(intent);
    }

    public String getString(String name) {
        return getString(intent, name);
    }

    public static String getString(Intent intent, String name) {
        try {
            return intent.getStringExtra(name);
        } catch (Throwable e) {
            return null;
        }
    }

    public static String getStringExtra(Intent intent, String name) {
        return getString(intent, name);
    }

    public static int getInt(Intent intent, String name, int defaultValue) {
        try {
            return intent.getIntExtra(name, defaultValue);
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    public static int getIntExtra(Intent intent, String name, int defaultValue) {
        return getInt(intent, name, defaultValue);
    }

    public static long getLong(Intent intent, String name, long defaultValue) {
        try {
            return intent.getLongExtra(name, defaultValue);
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    public static boolean getBoolean(Intent intent, String name, boolean defaultValue) {
        try {
            return intent.getBooleanExtra(name, defaultValue);
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    public static boolean getBooleanExtra(Intent intent, String name, boolean defaultValue) {
        return getBoolean(intent, name, defaultValue);
    }

    /**
     * The extras, or an empty Bundle when there are none or they cannot be read.
     */
    public static Bundle getBundle(Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                extras.size();
                return extras;
            }
        } catch (Throwable e) {
            if (ServerConfig.debug) {
                e.printStackTrace();
            }
        }
        return new Bundle();
    }

    public static Bundle getExtras(Intent intent) {
        return getBundle(intent);
    }
}
