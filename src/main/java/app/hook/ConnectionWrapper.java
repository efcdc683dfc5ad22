package app.hook;

import android.content.ComponentName;
import android.os.IBinder;

/**
 * What a clone's service connection receives: the service's component and binder, which the
 * client side unwraps.
 */
public class ConnectionWrapper extends IBinderDelegateService.Stub {
    private final ComponentName component;
    private final IBinder service;

    public ConnectionWrapper(ComponentName component, IBinder service) {
        this.component = component;
        this.service = service;
    }

    @Override
    public ComponentName getComponentName() {
        return component;
    }

    @Override
    public IBinder getBinder() {
        return service;
    }
}
