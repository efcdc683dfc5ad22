package ma.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageManagers {

    /**
     * Null when the context has no package manager.
     */
    public static PackageManager get(Context context) {
        try {
            return context.getPackageManager();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
