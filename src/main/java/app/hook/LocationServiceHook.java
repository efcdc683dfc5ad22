/*
 * Supplies a location service proxy whose handler rewrites the package argument before forwarding.
 * getLastLocation uses index 2 and the request-based calls use index 3, while the geofence and
 * GNSS callback calls use replaceStringArg with no index. For getCurrentLocation and both register
 * calls, clearPrivileged first strips the request at index 1.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Wraps the location service binder: the calling package becomes the host's, and a location
 * request asks for nothing only the system may (app-op hiding, a work source).
 */
public class LocationServiceHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new LocationServiceHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        return LocationManagerHolder.LocationManagerStub.asInterface.call(baseBinder);
    }

    class LocationServiceHandler extends HookInvocationHandler {

        private LocationServiceHandler() {}

        @Override
        public IBinder asBinder(Method method, Object... args) {
            return LocationServiceHook.this;
        }

        public Object getLastLocation(Method method, Object... args) {
            return replaceStringArgAt(method, 2, args);
        }

        public Object getCurrentLocation(Method method, Object... args) {
            // clearPrivileged must run before forwarding so that the service receives the altered
            // request; args[1] is read directly, so an argument array shorter than two throws.
            clearPrivileged(args[1]);
            return replaceStringArgAt(method, 3, args);
        }

        public Object registerLocationListener(Method method, Object... args) {
            clearPrivileged(args[1]);
            return replaceStringArgAt(method, 3, args);
        }

        public Object registerLocationPendingIntent(Method method, Object... args) {
            clearPrivileged(args[1]);
            return replaceStringArgAt(method, 3, args);
        }

        /**
         * These three calls take no request object, so nothing is cleared and the package argument
         * is located without an explicit index.
         */
        public Object requestGeofence(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object registerGnssStatusCallback(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object registerGnssNmeaCallback(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        /**
         * A null request is left alone, so a call without one still reaches replaceStringArgAt
         * with its other arguments intact.
         */
        private void clearPrivileged(Object request) {
            if (request != null) {
                LocationRequestHolder.mHideFromAppOps.set(request, false);
                LocationRequestHolder.mWorkSource.access(request, null);
            }
        }
    }
}
