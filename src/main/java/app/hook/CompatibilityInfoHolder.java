/*
 * References the static DEFAULT_COMPATIBILITY_INFO field of the
 * android.content.res.CompatibilityInfo class.
 */
package app.hook;

public class CompatibilityInfoHolder {
    public static final Class<?> TYPE = ClassLookup.resolve(CompatibilityInfoHolder.class, "android.content.res.CompatibilityInfo");

    public static StaticFieldRef<Object> DEFAULT_COMPATIBILITY_INFO;
}
