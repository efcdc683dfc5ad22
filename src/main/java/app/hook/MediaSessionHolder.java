/*
 * References the static asInterface(IBinder) of android.media.session.ISessionManager$Stub, which
 * returns the session manager service as an IInterface.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

public class MediaSessionHolder {
    public static class SessionManagerStub {
        public static final Class<?> TYPE = ClassLookup.resolve(SessionManagerStub.class, "android.media.session.ISessionManager$Stub");

        @ParamTypes(IBinder.class)
        public static StaticMethodRef<IInterface> asInterface;
    }
}
