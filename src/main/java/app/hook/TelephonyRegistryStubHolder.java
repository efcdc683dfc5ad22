/*
 * Reflective handle on the internal ITelephonyRegistry Stub class, exposing its static
 * asInterface(IBinder) for the registry binder.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

public class TelephonyRegistryStubHolder {

    public static class TelephonyRegistryStub {

        public static final Class<?> TYPE = ClassLookup.load(TelephonyRegistryStub.class, "com.android.internal.telephony.ITelephonyRegistry$Stub" );

        @ParamTypes(IBinder.class)
        public static StaticMethodRef<IInterface> asInterface;

    }

}
