/*
 * Sets the app name reported through android.ddm.DdmHandleAppName, choosing between two declared
 * setAppName signatures by API level.
 */
package app.hook;

import android.os.Build;

/**
 * Helper class for {@code android.ddm.DdmHandleAppName}
 */
public class DdmHandleAppNameHelper {

    static class DdmHandleAppNameModern {
        static Class TYPE = ClassLookup.resolve(DdmHandleAppNameModern.class, "android.ddm.DdmHandleAppName");

        @ParamTypes({
                String.class,
                int.class})
        static StaticMethodRef<Void> setAppName;

        private DdmHandleAppNameModern() {}
    }

    static class DdmHandleAppNameLegacy {

        static Class TYPE = ClassLookup.resolve(DdmHandleAppNameLegacy.class, "android.ddm.DdmHandleAppName");

        @ParamTypes(String.class)
        static StaticMethodRef<Void> setAppName;

        private DdmHandleAppNameLegacy() {}
    }

    public static void setAppName(String pkgName) {
        // From API 17 the two-argument form is used, with 0 as its int argument; below that the
        // one-argument String form is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DdmHandleAppNameModern.setAppName.access(pkgName, 0);
        } else {
            DdmHandleAppNameLegacy.setAppName.access(pkgName);
        }
    }
}
