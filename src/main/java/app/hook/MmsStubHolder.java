/*
 * Reflective handle on the internal IMms Stub class, exposing its static asInterface(IBinder) for
 * wrapping the MMS binder.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

public class MmsStubHolder {

    public static class MmsStub {

        public static final Class<?> TYPE = ClassLookup.load(MmsStub.class, "com.android.internal.telephony.IMms$Stub");

        @ParamTypes(IBinder.class)
        public static StaticMethodRef<IInterface> asInterface;

    }

}
