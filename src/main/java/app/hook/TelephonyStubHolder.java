/*
 * Reflective handle on the internal ITelephony Stub class, exposing its static
 * asInterface(IBinder) for the phone binder.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

public class TelephonyStubHolder {

    public static class TelephonyStub {

        public static final Class<?> TYPE = ClassLookup.load(TelephonyStub.class, "com.android.internal.telephony.ITelephony$Stub");

        @ParamTypes(IBinder.class)
        public static StaticMethodRef<IInterface> asInterface;

    }

}
