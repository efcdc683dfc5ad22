package app.hook;

import android.app.IServiceConnection;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Binder;

import java.util.ArrayList;
import java.util.List;

/**
 * A clone's service; the record itself is the token its process knows the service by.
 */
public class ServiceRecord extends Binder {
    public int userId;
    public int lastStartId;
    public boolean startRequested;
    public ServiceInfo serviceInfo;
    public ProcessRecord process;
    /**
     * When the service was created (elapsed realtime) and last started or bound (uptime).
     */
    public long createTime;
    public long lastActivityTime;
    public boolean destroyed;
    public final List<BindingRecord> bindings = new ArrayList<BindingRecord>();
    public boolean foreground;
    public int foregroundId;
    public Notification foregroundNotification;

    /**
     * Adds the connection to the binding of an equal intent, made when there is none.
     */
    public void bindConnection(Intent intent, IServiceConnection connection, int flags) {
        BindingRecord binding = findBinding(intent);
        if (binding == null) {
            binding = new BindingRecord(intent);
            bindings.add(binding);
        }
        if (binding.findConnection(connection) == null) {
            binding.connectionRecords.add(new ConnectionRecord(connection, (flags & Context.BIND_AUTO_CREATE) != 0));
        }
    }

    public BindingRecord findBinding(Intent intent) {
        for (BindingRecord binding : bindings) {
            if (binding.intent.filterEquals(intent)) {
                return binding;
            }
        }
        return null;
    }
}
