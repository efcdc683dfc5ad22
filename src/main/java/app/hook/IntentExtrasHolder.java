/*
 * Sets an intent's extras class loader and, on older releases, unparcels the extras Bundle right
 * away through BundleHelper.
 */
package app.hook;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class IntentExtrasHolder {
    public static Class TYPE = ClassLookup.resolve(IntentExtrasHolder.class, Intent.class);

    public static FieldRef<Bundle> mExtras;

    public static void applyExtrasClassLoader(Intent intent, ClassLoader loader) {
        intent.setExtrasClassLoader(loader);
        // This runs on API 19 and below, except on API 19 when Build.MODEL equals "2013022".
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT || !"2013022".equals(Build.MODEL))) {
            BundleHelper.unparcelBundle(mExtras.access(intent), loader);
        }
    }
}
