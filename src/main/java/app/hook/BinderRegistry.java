package app.hook;

import android.os.IBinder;

import java.util.HashMap;

/**
 * The records of the intent senders clones created, by the sender's binder.
 */
public class BinderRegistry {
    private final HashMap<IBinder, BinderRecord> records = new HashMap<IBinder, BinderRecord>();

    public synchronized BinderRecord getRecord(IBinder token) {
        return records.get(token);
    }

    public synchronized void addRecord(IBinder token, String name) {
        records.put(token, new BinderRecord(name));
    }

    public synchronized void removeRecord(IBinder token) {
        records.remove(token);
    }
}
