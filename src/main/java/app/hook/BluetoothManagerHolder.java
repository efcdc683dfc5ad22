/*
 * Turns a Bluetooth manager binder into its interface through the stub's static asInterface, which
 * ClassLookup binds by name when BluetoothManagerStub loads.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

/**
 * The Bluetooth manager's interface ("bluetooth_manager").
 */
public class BluetoothManagerHolder {

    public static IInterface asInterface(IBinder binder) {
        return BluetoothManagerStub.asInterface.call(binder);
    }

    static class BluetoothManagerStub {
        static final Class<?> TYPE = ClassLookup.resolve(BluetoothManagerStub.class, "android.bluetooth.IBluetoothManager$Stub");

        @ParamTypes(IBinder.class)
        static StaticMethodRef<IInterface> asInterface;
    }
}
