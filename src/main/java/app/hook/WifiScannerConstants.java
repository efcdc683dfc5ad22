package app.hook;

public final class WifiScannerConstants {
    public static final Class<?> TYPE = ClassLookup.resolve(WifiScannerConstants.class, "android.net.wifi.WifiScanner");

    /**
     * A String constant read through StaticFieldRef without an instance.
     */
    public static StaticFieldRef<String> GET_AVAILABLE_CHANNELS_EXTRA;
}
