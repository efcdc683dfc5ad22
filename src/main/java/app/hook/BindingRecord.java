package app.hook;

import android.app.IServiceConnection;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * The bindings of a service with one intent. requested: the service was asked to bind; hasBound:
 * it holds the binding; doRebind: it wants onRebind; received: its binder was published and is in
 * service.
 */
public class BindingRecord {
    public final Intent intent;
    public IBinder service;
    public boolean requested;
    public boolean hasBound;
    public boolean doRebind;
    public boolean received;
    public final List<ConnectionRecord> connectionRecords = new ArrayList<ConnectionRecord>();

    public BindingRecord(Intent intent) {
        this.intent = intent;
    }

    ConnectionRecord findConnection(IServiceConnection connection) {
        for (ConnectionRecord record : connectionRecords) {
            if (record.connection.asBinder() == connection.asBinder()) {
                return record;
            }
        }
        return null;
    }

    public ConnectionRecord removeConnection(IServiceConnection connection) {
        ConnectionRecord record = findConnection(connection);
        if (record != null) {
            connectionRecords.remove(record);
        }
        return record;
    }
}
