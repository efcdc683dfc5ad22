/*
 * References the static asInterface(IBinder) of android.content.IRestrictionsManager$Stub, which
 * returns the restrictions manager service as an IInterface.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

public class RestrictionsManagerHolder {
    public static class RestrictionsManagerStub {
        public static final Class<?> TYPE = ClassLookup.resolve(RestrictionsManagerStub.class, "android.content.IRestrictionsManager$Stub");

        @ParamTypes(IBinder.class)
        public static StaticMethodRef<IInterface> asInterface;
    }
}
