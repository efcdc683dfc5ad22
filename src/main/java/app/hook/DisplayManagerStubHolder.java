/*
 * References the static asInterface(IBinder) of android.hardware.display.IDisplayManager$Stub,
 * which returns the display manager as an IInterface.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

public class DisplayManagerStubHolder {
    public static class DisplayManagerStub {
        public static final Class<?> TYPE = ClassLookup.resolve(DisplayManagerStub.class, "android.hardware.display.IDisplayManager$Stub");

        @ParamTypes(IBinder.class)
        public static StaticMethodRef<IInterface> asInterface;
    }
}
