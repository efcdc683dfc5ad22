/*
 * References the static asInterface(IBinder) of android.media.IAudioService$Stub, typed to return
 * the audio service as an IInterface.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

public class AudioServiceHolder {
    public static class AudioServiceStub {
        public static final Class<?> TYPE = ClassLookup.resolve(AudioServiceStub.class, "android.media.IAudioService$Stub");

        @ParamTypes(IBinder.class)
        public static StaticMethodRef<IInterface> asInterface;
    }
}
