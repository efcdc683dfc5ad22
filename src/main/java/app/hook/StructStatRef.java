/*
 * Resolves the stat struct class by the android.system name first. If that load yields null, it
 * falls back to the libcore.io name. Exposes the st_uid field.
 */
package app.hook;

public class StructStatRef {

    public static Class<?> TYPE;

    public static IntFieldRef st_uid;

    static {
        TYPE = ClassLookup.load(StructStatRef.class, "android.system.StructStat");
        if (TYPE == null) {
            TYPE = ClassLookup.load(StructStatRef.class, "libcore.io.StructStat");
        }
    }

}
