/*
 * Reflective handle on the internal ISub Stub class, exposing its static asInterface(IBinder) for
 * the subscription binder.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

public class SubStubHolder {

    public static class SubStub {

        public static final Class<?> TYPE = ClassLookup.load(SubStub.class, "com.android.internal.telephony.ISub$Stub");

        @ParamTypes(IBinder.class)
        public static StaticMethodRef<IInterface> asInterface;

    }

}
