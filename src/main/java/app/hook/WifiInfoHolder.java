/*
 * References WifiInfo's mMacAddress field, typed as a String.
 */
package app.hook;

import android.net.wifi.WifiInfo;

public class WifiInfoHolder {
    public static final Class<?> TYPE = ClassLookup.resolve(WifiInfoHolder.class, WifiInfo.class);

    public static FieldRef<String> mMacAddress;
}
