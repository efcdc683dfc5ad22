/*
 * Resolves the ucred struct class by the android.system name first. If that load yields null, it
 * falls back to the libcore.io name. Exposes its uid field.
 */
package app.hook;

public class StructUcredRef {

    public static Class<?> TYPE;

    public static IntFieldRef uid;

    static {
        TYPE = ClassLookup.load(StructUcredRef.class, "android.system.StructUcred");
        if (TYPE == null) {
            TYPE = ClassLookup.load(StructUcredRef.class, "libcore.io.StructUcred");
        }
    }
}
