package app.hook;

import android.app.IServiceConnection;

/**
 * A client's connection to a service; autoCreate when it was bound with BIND_AUTO_CREATE.
 */
public class ConnectionRecord {
    public final IServiceConnection connection;
    public final boolean autoCreate;

    public ConnectionRecord(IServiceConnection connection, boolean autoCreate) {
        this.connection = connection;
        this.autoCreate = autoCreate;
    }
}
