package ma.engine;

import app.hook.ServiceHookRegistrar;

/**
 * Puts the engine's hooks in place in this process, as its role asks (ServiceHookRegistrar); a
 * second call leaves the hooks that are in place as they are.
 */
public class HookInstaller {

    public static void install() {
        ServiceHookRegistrar.hookAllServices();
    }
}
