package ma.net;

import android.os.Binder;
import android.os.IBinder;

/**
 * Registers and finds the engine's named services, by the role of the process hosting them.
 */
public interface ServiceBridge {
    void registerService(int role, String name, Class<? extends Binder> creator);

    IBinder getService(int role, String name);
}
