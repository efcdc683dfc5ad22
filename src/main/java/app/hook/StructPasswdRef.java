/*
 * Resolves the passwd struct class by the android.system name first. If that load yields null, it
 * falls back to the libcore.io name. Exposes the pw_uid field.
 */
package app.hook;

public class StructPasswdRef {

    public static Class<?> TYPE;

    public static IntFieldRef pw_uid;

    static {
        TYPE = ClassLookup.load(StructPasswdRef.class, "android.system.StructPasswd");
        if (TYPE == null) {
            TYPE = ClassLookup.load(StructPasswdRef.class, "libcore.io.StructPasswd");
        }
    }

}
