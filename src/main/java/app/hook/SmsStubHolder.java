/*
 * Reflective handle on the internal ISms Stub class, exposing its static asInterface(IBinder) for
 * the SMS binder.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

public class SmsStubHolder {

    public static class SmsStub {

        public static final Class<?> TYPE = ClassLookup.load(SmsStub.class, "com.android.internal.telephony.ISms$Stub");

        @ParamTypes(IBinder.class)
        public static StaticMethodRef<IInterface> asInterface;

    }

}
