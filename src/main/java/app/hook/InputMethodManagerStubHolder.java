/*
 * Reflective handle on the input-method manager's internal Stub class, whose static
 * asInterface(IBinder) gives the service interface for a raw binder.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

public class InputMethodManagerStubHolder {
    public static class InputMethodManagerStub {
        public static final Class<?> TYPE = ClassLookup.load(InputMethodManagerStub.class, "com.android.internal.view.IInputMethodManager$Stub");

        @ParamTypes(IBinder.class)
        public static StaticMethodRef<IInterface> asInterface;
    }
}
