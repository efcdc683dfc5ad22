package app.hook;

public final class WifiScannerConstants {
    public static final Class<?> TYPE = ClassLookup.resolve(WifiScannerConstants.class, "android.net.wifi.WifiScanner");

    /**
     * A String constant read through LegacyFieldRef without an instance.
     */
    public static LegacyFieldRef<String> GET_AVAILABLE_CHANNELS_EXTRA;
}
