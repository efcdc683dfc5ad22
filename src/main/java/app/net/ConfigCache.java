/*
 * Lazily creates one process-wide instance bound to the application context; later calls return it
 * and ignore the context they pass.
 */
package app.net;

import android.content.Context;

import java.util.Set;

public class ConfigCache {
	private Context context;
	private static ConfigCache instance = null;
	private final Object lock = new Object();
	private Set<String> keys = null;

	private ConfigCache(Context context) {
		this.context = context;
	}

	public static synchronized ConfigCache getInstance (
			Context context) {
		if (instance == null) {
			instance = new ConfigCache(context.getApplicationContext());
		}

		return instance;
	}
}
