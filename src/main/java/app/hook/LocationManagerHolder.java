/*
 * References the static asInterface(IBinder) of android.location.ILocationManager$Stub, which
 * returns the location service as an IInterface.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

public class LocationManagerHolder {
    public static class LocationManagerStub {
        public static final Class<?> TYPE = ClassLookup.resolve(LocationManagerStub.class, "android.location.ILocationManager$Stub");

        @ParamTypes(IBinder.class)
        public static StaticMethodRef<IInterface> asInterface;
    }
}
