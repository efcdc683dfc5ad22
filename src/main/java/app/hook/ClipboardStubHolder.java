/*
 * References the static asInterface(IBinder) of android.content.IClipboard$Stub, which returns the
 * clipboard service as an IInterface.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

public class ClipboardStubHolder {
    public static class ClipboardStub {
        public static final Class<?> TYPE = ClassLookup.resolve(ClipboardStub.class, "android.content.IClipboard$Stub");

        @ParamTypes(IBinder.class)
        public static StaticMethodRef<IInterface> asInterface;
    }
}
