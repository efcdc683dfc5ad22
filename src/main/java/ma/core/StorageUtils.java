/*
 * Gives the free space of the data partition and a package's code size from the library helpers.
 */
package ma.core;

import android.content.Context;

import ma.util.AppSizeUtils;

/**
 * Other names of ma.lib.StorageUtils.getAvailableDataSize and AppSizeUtils.getCodeSize.
 */
public class StorageUtils {

    public static long getInternalAvailableSize() {
        // The full name is needed because this class's own simple name is also StorageUtils.
        return ma.lib.StorageUtils.getAvailableDataSize();
    }

    public static long getAppSize(Context context, String pkgName) {
        return AppSizeUtils.getCodeSize(context, pkgName);
    }
}
