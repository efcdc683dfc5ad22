package app.hook;

import android.content.Intent;
import android.os.IBinder;

import java.util.WeakHashMap;

/**
 * The original intents of the intent senders clones created, kept while their sender's binder is
 * in use.
 */
public class PendingIntentStore {
    private static final PendingIntentStore sInstance = new PendingIntentStore();

    private final WeakHashMap<IBinder, Intent> intents = new WeakHashMap<IBinder, Intent>();

    public static PendingIntentStore getInstance() {
        return sInstance;
    }

    public synchronized void putIntent(IBinder token, Intent intent) {
        intents.put(token, intent);
    }

    /**
     * The intent stays: a sender may be asked for it again.
     */
    public synchronized Intent getIntent(IBinder token) {
        return intents.get(token);
    }
}
