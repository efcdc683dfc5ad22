/*
 * Holds typed references to three String fields of ApplicationInfo, with TYPE from
 * ClassLookup.resolve on this holder and ApplicationInfo.
 */
package app.hook;

import android.content.pm.ApplicationInfo;

public class ApplicationInfoAbi {
    public static final Class<?> TYPE = ClassLookup.resolve(ApplicationInfoAbi.class, ApplicationInfo.class);

    public static FieldRef<String> primaryCpuAbi;
    public static FieldRef<String> scanPublicSourceDir;
    public static FieldRef<String> scanSourceDir;
}
