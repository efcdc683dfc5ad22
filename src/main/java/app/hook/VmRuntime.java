/*
 * Reflective access to the VMRuntime class. Each helper first fetches the runtime instance with
 * the static getRuntime and then calls an instance method on it. setTargetSdk is synchronized, so
 * concurrent callers set the target SDK one at a time.
 */
package app.hook;

public class VmRuntime {

    public static final Class<?> TYPE = ClassLookup.load(VmRuntime.class, "dalvik.system.VMRuntime");

    private static StaticMethodRef<Object> getRuntime;

    private static MethodRef<Boolean> is64Bit;

    @ParamTypes(int.class)
    private static MethodRef<Void> setTargetSdkVersion;

    public static boolean isRuntime64Bit() {
        return is64Bit.call(getRuntime.call());
    }

    public static synchronized void setTargetSdk(int sdk) {
        setTargetSdkVersion.call(getRuntime.call(), sdk);
    }

}
