package ma.net;

import app.hook.LocalServiceRegistry;

/**
 * The services of this process: startAll creates every registered one now instead of on first
 * use.
 */
public class ServiceRegistry {
    private static final ServiceRegistry sInstance = new ServiceRegistry();

    public static ServiceRegistry getInstance() {
        return sInstance;
    }

    public void startAll() {
        for (String name : LocalServiceRegistry.getNames()) {
            LocalServiceRegistry.get(name);
        }
    }
}
