/*
 * References LocationRequest's boolean mHideFromAppOps field and its mWorkSource field, typed as
 * Object.
 */
package app.hook;

public class LocationRequestHolder {
    public static final Class<?> TYPE = ClassLookup.resolve(LocationRequestHolder.class, "android.location.LocationRequest");

    public static BooleanFieldRef mHideFromAppOps;
    public static FieldRef<Object> mWorkSource;
}
