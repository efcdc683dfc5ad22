/*
 * Forwards package-info lookups with their flags unchanged to PackageQueryHelper, so callers in
 * ma.lib can reach it by this name.
 */
package ma.lib;

import android.content.Context;
import android.content.pm.PackageInfo;

import ma.common.PackageQueryHelper;

/**
 * Other name of PackageQueryHelper.getPackageInfo.
 */
public class PackageUtils {

    public static PackageInfo getPackageInfo(Context context, String pkgName, int flags) {
        return PackageQueryHelper.getPackageInfo(context, pkgName, flags);
    }
}
