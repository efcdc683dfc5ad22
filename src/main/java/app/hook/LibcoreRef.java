/*
 * Reflective handle on libcore's Libcore class and its static os field.
 */
package app.hook;

public class LibcoreRef {
    public static final Class<?> TYPE = ClassLookup.load(LibcoreRef.class, "libcore.io.Libcore");
    public static StaticFieldRef<Object> os;
}
