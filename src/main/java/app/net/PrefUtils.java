/*
 * Reads and writes longs in the app's default shared preferences and swallows every error: a
 * failed read returns the caller's default, and a failed write is lost.
 */
package app.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefUtils {
	public static long getLong(Context context, String key, long defaultVale) {
		long longInfo = defaultVale;
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			longInfo = sp.getLong(key, defaultVale);
		} catch (Throwable e) {
			if (ServerConfig.debug) {
				e.printStackTrace();
			}
		}
		return longInfo;
	}

	public static void putLong(Context context, String key, long value) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			editor.putLong(key, value);
			// commit writes synchronously, so the value is stored before this method returns.
			editor.commit();
		} catch (Throwable e) {
			if (ServerConfig.debug) {
				e.printStackTrace();
			}
		}
	}
}
