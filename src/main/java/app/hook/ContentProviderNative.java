/*
 * References the static asInterface(IBinder) of android.content.ContentProviderNative, which
 * yields a content provider as an IInterface.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

public class ContentProviderNative {
    public static final Class<?> TYPE = ClassLookup.resolve(ContentProviderNative.class, "android.content.ContentProviderNative");

    @ParamTypes(IBinder.class)
    public static StaticMethodRef<IInterface> asInterface;
}
