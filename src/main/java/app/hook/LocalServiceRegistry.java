package app.hook;

import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The named services hosted by this process. A service is created with its no-argument
 * constructor on first use; registering a name again drops the instance made before.
 */
public class LocalServiceRegistry {
    private static final LinkedHashMap<String, Class<? extends Binder>> creators = new LinkedHashMap<>();
    private static final LinkedHashMap<String, IBinder> services = new LinkedHashMap<>();

    public static synchronized void register(String name, Class<? extends Binder> creator) {
        creators.put(name, creator);
        services.remove(name);
    }

    /**
     * Null when the name is not registered or its service cannot be created.
     */
    public static synchronized IBinder get(String name) {
        IBinder binder = services.get(name);
        Class<? extends Binder> creator = creators.get(name);
        if (binder == null && creator != null) {
            try {
                binder = creator.newInstance();
                services.put(name, binder);
            } catch (Exception ignored) {
            }
        }
        return binder;
    }

    public static synchronized void remove(String name) {
        creators.remove(name);
        services.remove(name);
    }

    /**
     * In registration order.
     */
    public static synchronized List<String> getNames() {
        return new ArrayList<>(creators.keySet());
    }
}
