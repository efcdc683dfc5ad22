/*
 * References the static asInterface(IBinder) of android.media.IMediaRouterService$Stub, which
 * returns the media router service as an IInterface.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

public class MediaRouterServiceHolder {
    public static class MediaRouterServiceStub {
        public static final Class<?> TYPE = ClassLookup.resolve(MediaRouterServiceStub.class, "android.media.IMediaRouterService$Stub");

        @ParamTypes(IBinder.class)
        public static StaticMethodRef<IInterface> asInterface;
    }
}
