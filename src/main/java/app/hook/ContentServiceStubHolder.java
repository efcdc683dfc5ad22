/*
 * References the static asInterface(IBinder) of android.content.IContentService$Stub, which
 * returns the content service as an IInterface.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

public class ContentServiceStubHolder {
    public static class ContentServiceStub {
        public static final Class<?> TYPE = ClassLookup.resolve(ContentServiceStub.class, "android.content.IContentService$Stub");

        @ParamTypes(IBinder.class)
        public static StaticMethodRef<IInterface> asInterface;
    }
}
