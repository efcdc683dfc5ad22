package app.hook;

import android.os.IBinder;

import java.util.Map;

/**
 * The service manager's binder cache, which ServiceManager.getService reads before asking the
 * service manager itself: a binder put here is what the process gets for that name from then on.
 */
public class ServiceCache {
    public static final Class<?> TYPE = ClassLookup.resolve(ServiceCache.class, "android.os.ServiceManager");

    static StaticFieldRef<Map<String, IBinder>> sCache;

    @ParamTypes(String.class)
    static StaticMethodRef<IBinder> getService;

    /**
     * The cached binder, else the service manager's; null when the service does not exist.
     */
    public static IBinder getService(String name) {
        Map<String, IBinder> cache = sCache.access();
        IBinder binder = cache != null ? cache.get(name) : null;
        return binder != null ? binder : getService.call(name);
    }

    public static void addService(String name, IBinder binder) {
        Map<String, IBinder> cache = sCache.access();
        if (cache != null) {
            cache.put(name, binder);
        }
    }
}
