/*
 * Reflective handle on libcore's Os type, exposing its two-string symlink method.
 */
package app.hook;

public class OsRef {
    public static final Class<?> TYPE = ClassLookup.load(OsRef.class, "libcore.io.Os");
    @ParamTypes({String.class, String.class})
    public static MethodRef<Void> symlink;
}
