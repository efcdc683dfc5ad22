/*
 * References the static asInterface(IBinder) of android.hardware.ICameraService$Stub, which gives
 * back the camera service as an IInterface.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

public class CameraServiceHolder {
    public static class CameraServiceStub {
        public static final Class<?> TYPE = ClassLookup.resolve(CameraServiceStub.class, "android.hardware.ICameraService$Stub");

        @ParamTypes(IBinder.class)
        public static StaticMethodRef<IInterface> asInterface;
    }
}
