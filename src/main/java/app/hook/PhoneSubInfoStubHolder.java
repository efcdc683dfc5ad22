/*
 * Reflective handle on the internal IPhoneSubInfo Stub class, exposing its static
 * asInterface(IBinder) for the service binder.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

public class PhoneSubInfoStubHolder {

    public static class PhoneSubInfoStub {

        public static final Class<?> TYPE = ClassLookup.load(PhoneSubInfoStub.class, "com.android.internal.telephony.IPhoneSubInfo$Stub");

        @ParamTypes(IBinder.class)
        public static StaticMethodRef<IInterface> asInterface;

    }

}
