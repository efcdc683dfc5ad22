/*
 * One shared instance whose boolean reads and writes pass straight to SharedPrefsProvider,
 * addressed by the preferences file name and key.
 */
package ma.common;

import android.content.Context;

import com.daldato.optimizer.shareprefs.SharedPrefsProvider;

/**
 * Preferences shared by all processes of the app, kept by SharedPrefsProvider.
 */
public class PrefsHelper {
    /**
     * Created eagerly with the class, so getInstance needs no locking and always gives this one
     * object.
     */
    private static final PrefsHelper sInstance = new PrefsHelper();

    public static PrefsHelper getInstance() {
        return sInstance;
    }

    public boolean getBoolean(Context context, String prefsFile, String key, boolean defValue) {
        return SharedPrefsProvider.getBoolean(context, prefsFile, key, defValue);
    }

    public void putBoolean(Context context, String prefsFile, String key, boolean value) {
        SharedPrefsProvider.putBoolean(context, prefsFile, key, value);
    }
}
