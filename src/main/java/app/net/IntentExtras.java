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
        return getBundle(intent).getString(name);
    }

    public static String getStringExtra(Intent intent, String name) {
        return getString(intent, name);
    }

    public static int getInt(Intent intent, String name, int defaultValue) {
        return getBundle(intent).getInt(name, defaultValue);
    }

    public static int getIntExtra(Intent intent, String name, int defaultValue) {
        return getInt(intent, name, defaultValue);
    }

    public static long getLong(Intent intent, String name, long defaultValue) {
        return getBundle(intent).getLong(name, defaultValue);
    }

    public static boolean getBoolean(Intent intent, String name, boolean defaultValue) {
        return getBundle(intent).getBoolean(name, defaultValue);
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
                // Unparcels here, so a bad parcel fails inside the try.
                extras.size();
                return extras;
            }
        } catch (Throwable e) {
            Logger.error("bad extras " + intent, e);
        }
        return new Bundle();
    }

    public static Bundle getExtras(Intent intent) {
        return getBundle(intent);
    }
}
